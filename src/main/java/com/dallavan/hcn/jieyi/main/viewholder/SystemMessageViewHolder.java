/*
 * Shows one system message as a list row: sender avatar and name, text and time, plus agree/reject
 * buttons when the message still needs a decision. refresh binds the message and chooses between
 * the buttons and a result text. setListener wires the two buttons and must run after inflate,
 * because it touches them. The long-press handler set in refresh reads the listener field only
 * when pressed, so refresh and setListener may run in either order. Tapping agree or reject
 * switches the row to a sending state before the listener is told. updateMessage rebinds a changed
 * message.
 */
package com.dallavan.hcn.jieyi.main.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.main.helper.MessageHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageViewHolder extends TViewHolder {

    public SystemMessage message;
    public SystemMessageListener listener;

    // container
    public HeadImageView headImageView;
    public TextView fromAccountText;
    public TextView contentText;
    public TextView timeText;

    public View operatorLayout;
    public Button agreeButton;
    public Button rejectButton;
    public TextView operatorResult;

    @Override
    public void inflate() {
        headImageView = (HeadImageView) view.findViewById(R.id.from_account_head_image);
        fromAccountText = (TextView) view.findViewById(R.id.from_account_text);
        contentText = (TextView) view.findViewById(R.id.content_text);
        timeText = (TextView) view.findViewById(R.id.notification_time);
        operatorLayout = view.findViewById(R.id.operator_layout);
        agreeButton = (Button) view.findViewById(R.id.agree);
        rejectButton = (Button) view.findViewById(R.id.reject);
        operatorResult = (TextView) view.findViewById(R.id.operator_result);
        // Set once here rather than in refresh, since it does not depend on the message.
        view.setBackgroundResource(R.drawable.nim_list_item_bg_selecter);
    }

    @Override
    public void refresh(Object item) {
        message = (SystemMessage) item;

        // A new handler is installed on each refresh, and it reads the message and listener fields
        // at press time. Returning true consumes the long press, so no ordinary click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onDelete(message);
                }
                return true;
            }
        });

        headImageView.loadBuddyAvatar(message.getFromAccount());
        fromAccountText.setText(UserInfoHelper.getUserDisplayNameEx(message.getFromAccount(), "我"));

        contentText.setText(MessageHelper.getVerifyNotificationText(message));

        timeText.setText(TimeUtil.getTimeShowString(message.getTime(), false));

        // Messages that need no decision hide the whole operator area. Otherwise, init status
        // shows the buttons, and every other status shows the outcome text from MessageHelper.
        if (!MessageHelper.isVerifyMessageNeedDeal(message)) {
            operatorLayout.setVisibility(View.GONE);
        } else {
            // 未处理的
            if (message.getStatus() == SystemMessageStatus.init) {
                // All visibilities are set explicitly, because a rebound row may still show an
                // earlier state such as the sending text.
                operatorResult.setVisibility(View.GONE);
                operatorLayout.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.VISIBLE);
                rejectButton.setVisibility(View.VISIBLE);
            } else {
                agreeButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                operatorResult.setVisibility(View.VISIBLE);
                operatorResult.setText(MessageHelper.getVerifyNotificationDealResult(message));
            }
        }
    }

    public void updateMessage(SystemMessage message) {
        // A null message is ignored and the current binding stays as it is.
        if (message == null) {
            return;
        }

        refresh(message);
    }

    public void setListener(SystemMessageListener listener) {
        // A null listener is ignored, so this method never clears an existing listener or its
        // button handlers.
        if (listener == null) {
            return;
        }

        this.listener = listener;

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are hidden and the sending text is shown before the callback runs.
                // The callback receives whichever message is bound at click time.
                showSendingState();
                listener.onAgree(message);
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSendingState();
                listener.onReject(message);
            }
        });
    }

    public final void showSendingState() {
        agreeButton.setVisibility(View.GONE);
        rejectButton.setVisibility(View.GONE);
        operatorResult.setVisibility(View.VISIBLE);
        operatorResult.setText(R.string.team_apply_sending);
    }

    /**
     * onAgree and onReject fire from the buttons wired in setListener; onDelete fires from the
     * long press set in refresh.
     */
    public interface SystemMessageListener {
        void onAgree(SystemMessage message);

        void onDelete(SystemMessage message);

        void onReject(SystemMessage message);
    }

    @Override
    public int getResId() {
        return R.layout.message_system_notification_view_item;
    }
}
