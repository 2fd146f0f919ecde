/*
 * Lists the messages handed over through DataHolder under "msg" and titles the screen with the
 * first message's business name. On creation, SetReadTask posts the ids of unread messages to
 * "app/read" and broadcasts on success. A long press on a row opens a popup with copy, delete and
 * multi-select actions. Multi-select puts the adapter into edit mode and reveals the delete button
 * and the cancel text, and cancel reverses this. The popupWindow and dialog fields hold the latest
 * instances so later handlers can dismiss them.
 */
package com.dallavan.hcn.jieyi.activity.message;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.message.MessageDetailAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.util.DataHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Taken from DataHolder and shared with the adapter; it must be non-null and non-empty,
     * because findView reads the first element for the title.
     */
    public ArrayList<JieyiMsg> msgs;
    public ListView listView;
    public MessageDetailAdapter adapter;
    /**
     * Paging state; the retry listener resets pageIndex to 1.
     */
    public int pageIndex = 1;

    public int pageSize = 10;


    public Button deleteButton;

    /**
     * Rebuilt on every long press; showDialog and the popup's own handlers dismiss the most recent
     * one.
     */
    public PopupWindow popupWindow;

    public Dialog dialog;
    public View dialogView;
    public TextView cancelView;
    public String messageId;

    /**
     * 15 dp in pixels, computed in findView and used as the horizontal padding of a row that is
     * not highlighted.
     */
    public int paddingPx;
    public int[] location = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_nodriver_dele);
        // Unchecked cast: whatever was stored under "msg" must be an ArrayList of JieyiMsg, or
        // this line throws.
        msgs = (ArrayList<JieyiMsg>) DataHolder.getInstance().get("msg");
        findView();
        // The read report runs in the background while the list is already shown from the held
        // messages.
        new SetReadTask(msgs).execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void findView() {
        findActionBar();
        // Only the first message sets the title, so an empty list throws here.
        actionBar.setTitle(msgs.get(0).businessName);
        // 处理左事件
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        adapter = new MessageDetailAdapter(msgs, this);
        listView = (ListView) findViewById(R.id.waterDropListView);
        listView.setAdapter(adapter);
        deleteButton = (Button) findViewById(R.id.btn_dele);


        // 异常界面控件初始化
        emptyLayout = new EmptyLayout(context, listView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        // Converts 15 dp with the display metrics and rounds to whole pixels; for example, a
        // density of 2.0 gives 30 px.
        paddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getCheckedIds() != null) {
                    adapter.getCheckedIds().size();
                }

            }
        });
        // Leaves edit mode, clears every selection in the adapter and hides the two controls that
        // the popup's multi-select action revealed.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.exitEditMode();
                adapter.clearSelection();
                adapter.setSelectAll(false);
                deleteButton.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
            }
        });
        // The callback passes the message id, its notify type, the pressed row view and the screen
        // coordinates where the popup opens.
        adapter.setLongClickListener(new MessageDetailAdapter.LongClick() {
            @Override
            public void longClick(final String id, final int notifyType, final View anchorView, int x, int y, boolean isRead) {

                View view = LayoutInflater.from(MessageDetailActivity.this).inflate(R.layout.item_message_popup_window, null);
                TextView deleteText = (TextView) view.findViewById(R.id.tv_delete);
                TextView markReadMoreAndDeleText = (TextView) view.findViewById(R.id.tv_mark_more_read);
                TextView copyText = (TextView) view.findViewById(R.id.tv_copy);
                ImageView pointView = (ImageView) view.findViewById(R.id.v_pointer);
                // The width is two thirds of the screen width, with integer division done first:
                // 1080 gives 1080/3*2 = 720, and 1000 gives 333*2 = 666.
                popupWindow = new PopupWindow(view, BaseApplication.getWidthPixels() / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_popup_window));
                // Focusable and outside-touchable, so a tap outside closes the popup and fires the
                // dismiss listener that restores the row.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);

                // For y below 87 the pointer points up and the row gets 20 px padding on every
                // side. Otherwise the pointer points down and the row keeps the 15 dp horizontal
                // padding.
                if (y < 87 && anchorView != null) {
                    anchorView.setPadding(20, 20, 20, 20);
                    pointView.setImageResource(R.drawable.bg_pointer_up);
                } else {
                    anchorView.setPadding(paddingPx, 0, paddingPx, 0);
                    pointView.setImageResource(R.drawable.bg_pointer_down);
                }
                // Highlights the pressed row while the popup is open.
                anchorView.setBackgroundResource(R.drawable.item_lv_longclick);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);


                // Restores the row's default background and padding whenever the popup closes, by
                // any action or by an outside tap.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        anchorView.setBackgroundResource(R.drawable.default_message);
                        anchorView.setPadding(paddingPx, 0, paddingPx, 0);

                    }
                });
                copyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Casts the pressed view to TextView, so copying requires the anchor to be
                        // a TextView; its displayed text goes to the clipboard.
                        cmb.setText(((TextView) anchorView).getText().toString());
                        popupWindow.dismiss();
                        Toast.makeText(MessageDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });

                markReadMoreAndDeleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reveals the delete and cancel controls, selects every row and switches
                        // the adapter into edit mode.
                        deleteButton.setVisibility(View.VISIBLE);
                        adapter.setSelectAll(true);
                        cancelView.setVisibility(View.VISIBLE);
                        popupWindow.dismiss();
                        adapter.enterEditMode();

                    }
                });
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for confirmation first; showDialog closes the popup before opening
                        // the dialog.
                        showDialog("是否删除该条信息", id);
                    }
                });
            }

            @Override
            public void onClick(String id, int notifyType, int isRead) {
            }
        });


    }
    /**
     * Closes the popup, then builds a full-screen-styled dialog from the dialog_photo layout. The
     * title button shows the question, the camera button is hidden, and the photo button is
     * relabelled "确定" in green. The dialog is shown before its content view is set.
     */
    public final void showDialog(String title, final String id) {
        popupWindow.dismiss();
        dialog = new Dialog(MessageDetailActivity.this, R.style.dialog_fullscreen);
        dialog.show();
        dialogView = LayoutInflater.from(MessageDetailActivity.this).inflate(R.layout.dialog_photo, null);
        // The dialog content spans the full screen width and wraps its height.
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(BaseApplication.getWidthPixels(),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, params);

        Button tvTitle = (Button) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        dialogView.findViewById(R.id.btn_camera).setVisibility(View.GONE);
        Button btnLocalCamera = (Button) dialogView.findViewById(R.id.btn_photo);
        btnLocalCamera.setTextColor(getResources().getColor(R.color.green20));
        btnLocalCamera.setText("确定");

        btnLocalCamera.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Goes back to the first page and empties the shared message list in place, then hands
            // that empty list back to the adapter.
            pageIndex = 1;
            msgs.clear();
            adapter.setMessages(msgs);
        }
    };

    private class SetReadTask extends AsyncTask<Void, Void, ResultModel<List<JieyiMsgActivity>>> {
        public List<String> unreadMessageIds;

        /**
         * Collects the ids of messages whose readStatus equals "0". TextUtils.equals tolerates
         * null, so a null status is simply skipped, and a null or empty list yields an empty id
         * list.
         */
        public SetReadTask(List<JieyiMsg> msgs) {
            unreadMessageIds = new ArrayList<>();
            if (msgs != null && msgs.size() > 0) {
                for (JieyiMsg msg : msgs) {
                    if (TextUtils.equals(msg.readStatus, "0")) {
                        unreadMessageIds.add(msg.messageID);
                    }
                }
            }
        }

        @Override
        public ResultModel<List<JieyiMsgActivity>> doInBackground(Void... voids) {
            // Posts the collected ids as a list body to "app/read", even when the list is empty.
            return HttpApiJieyi.postObjectList(context, JieyiMsg.class, "app/read", unreadMessageIds);
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiMsgActivity>> result) {
            super.onPostExecute(result);
            // On statue 1, notifies any receiver registered for this action; a failure or null
            // result sends nothing.
            if (result != null && result.statue == 1) {
                sendBroadcast(new Intent("com.dallavan.mhealthp.message.home"));
            }
        }
    }
}
