/*
 * Binds one custom notification from the messaging SDK into a list row. inflate looks up the
 * avatar, name, message, time and divider views. refresh stores the item and then sets the
 * dividers, avatar, nickname and content in that order, each reading the stored notification. The
 * message text comes from the notification's JSON payload: an "id" of "1" shows a typing
 * placeholder, and any other case shows the payload's "content" field.
 */
package com.dallavan.hcn.jieyi.main.viewholder;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.main.helper.MessageHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public class CustomNotificationViewHolder extends TViewHolder {

    // container
    public HeadImageView avatarView;
    public TextView nickNameText;
    public TextView messageText;
    public TextView timeText;

    public View topLine;
    public View bottomLine;

    public CustomNotification notification;

    @Override
    public void inflate() {
        avatarView = (HeadImageView) view.findViewById(R.id.img_head);
        nickNameText = (TextView) view.findViewById(R.id.tv_nick_name);
        messageText = (TextView) view.findViewById(R.id.tv_message);
        timeText = (TextView) view.findViewById(R.id.tv_date_time);

        topLine = view.findViewById(R.id.top_line);
        bottomLine = view.findViewById(R.id.bottom_line);
    }

    @Override
    public void refresh(Object item) {
        // The cast assumes the adapter passes only CustomNotification items. inflate must already
        // have run, because the update calls below use the views it found.
        notification = (CustomNotification) item;
        // update
        updateDividers();
        updateAvatar();
        setNickName(MessageHelper.getName(notification.getFromAccount(), notification.getSessionType()));
        updateContent();
    }

    public void setNickName(String nickName) {
        // The cap is the screen width minus 120dp converted to pixels. For example, a 1080px
        // screen at density 3 gives 1080 - 360 = 720. A zero or negative result leaves the view's
        // current max width unchanged.
        int maxWidth = ScreenUtil.screenWidth - ScreenUtil.dip2px(120);
        if (maxWidth > 0) {
            nickNameText.setMaxWidth(maxWidth);
        }
        nickNameText.setText(nickName);
    }

    /**
     * 更新头像
     */
    public void updateAvatar() {
        // Only P2P and Team sessions set an image. Any other session type leaves whatever image
        // the view already shows.
        if (notification.getSessionType() == SessionTypeEnum.P2P) {
            avatarView.loadBuddyAvatar(notification.getFromAccount());
        } else if (notification.getSessionType() == SessionTypeEnum.Team) {
            avatarView.setImageResource(R.drawable.nim_avatar_group);
        }

    }

    /**
     * 更新分割线位置
     */
    public final void updateDividers() {
        // The top line is hidden on the first row and the bottom line is shown only on the last
        // row, so neighbouring rows never draw two lines between them.
        topLine.setVisibility(isFirstItem() ? View.GONE : View.VISIBLE);
        bottomLine.setVisibility(isLastItem() ? View.VISIBLE : View.GONE);
        view.setBackgroundResource(R.drawable.nim_list_item_bg_selecter);
    }

    /**
     * 更新消息内容
     */
    public final void updateContent() {
        String content;

        JSONObject jsonObject = JSON.parseObject(notification.getContent());

        String id = jsonObject.getString("id");
        // Checking for null first keeps a payload without "id" from throwing. Such a payload falls
        // through to the "content" field.
        if ((id != null) && id.equals("1")) {
            content = "正在输入...";
        } else {
            content = jsonObject
                    .getString("content");
        }

        messageText.setText(content);
        String time = TimeUtil.getTimeShowString(notification.getTime(), true);
        timeText.setText(time);
    }

    @Override
    public int getResId() {
        // Layout whose ids inflate() looks up; changing it means keeping those ids.
        return R.layout.item_custom_notification;
    }
}
