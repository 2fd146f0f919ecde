/*
 * Shows the user's cards and handles setting a default card and deleting cards. The host
 * JieyiCardActivity supplies the data through loadCards, which also records defaultCardNo for
 * CardListAdapter to mark the default row. Pull-down refresh is passed back to the activity. A
 * confirmed delete or default change runs an AsyncTask that posts to the server, toggles the
 * activity's loading dialog, and on success updates the list or defaultCardNo. onDestroy cancels
 * both task fields.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.QRCodeDialog;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.eventbus.NewAndBindCardEvent;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JieyiCardsFragment extends BaseJieyiFragment {
    /**
     * Card number of the current default. It is set by loadCards and after a successful default
     * change, and read by CardListAdapter on each bind.
     */
    public String defaultCardNo;
    /**
     * Both task fields are kept so that onDestroy can cancel a running request.
     */
    public DelTask delTask;
    public DefaultCardTask defaultCardTask;
    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    public SelectSmallProgramDialog smallProgramDialog;
    public QRCodeDialog qrCodeDialog;

    @Override
    public BaseAdapter initAdapter() {
        return new CardListAdapter(this, attachedContext);
    }

    @Override
    public void onItemClick(View view, Object item, int pos) {
        JieyiCard jieyiCard = (JieyiCard) item;
        // Tapping the current default only shows a toast. Type "20" cards are refused with an
        // explanation, and any other card asks for confirmation first.
        if (!TextUtils.equals(jieyiCard.cardNo, defaultCardNo)) {
            if (TextUtils.equals(jieyiCard.cardType, "20")) {
                showAlertDialog("", "示例医疗电子就诊卡不能设置为默认卡。\n请到相应医院替换/领取实体卡", "确定", "", null, null, null);
            } else {
                String cardType = CardUtil.getCardTypeName(jieyiCard);
                showAlertDialog("提示", "将" + jieyiCard.patientName + cardType + jieyiCard.cardNo + "设置为默认卡", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any earlier default-card task is cancelled before a new one replaces it
                        // in the field.
                        AsyncTaskUtil.cancelTask(defaultCardTask);
                        defaultCardTask = new DefaultCardTask(jieyiCard);
                        defaultCardTask.execute();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }, null);
            }
        } else {
            showToast("已是默认就诊卡！");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        ((JieyiCardActivity) getActivity()).onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initUI() {
        // Hides the fragment's own title bar.
        View layout = findView(R.id.title_bar_layout);
        hideView(layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(delTask);
        AsyncTaskUtil.cancelTask(defaultCardTask);
    }

    @Override
    public View showEmptyView(String hint) {
        // The hint argument is ignored, so the card-list empty text is always used.
        return super.showEmptyView("暂无卡信息");
    }

    /**
     * 调整listview的高度
     *
     * @param listView
     */
    public final void adjustListViewHeight(ListView listView) {
        // Sums each item's measured height and adds one divider per gap. For example, three 40px
        // rows with a 2px divider give 120 + 2*2 = 124.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps an empty list from getting a negative divider total.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public void showDeleteCardDialog(JieyiCard card, int position) {
        String cardType = CardUtil.getCardTypeName(card);
        // Uses the same masking rule as CardListAdapter, so the dialog shows the number the way
        // the row does.
        String cardNumV = card.cardNo;
        if (TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType)) {
            cardNumV = JieyiTextUtil.maskSegment(cardNumV, 3, 3);
        } else if (cardNumV.length() == 15) {
            cardNumV = JieyiTextUtil.maskSegment(cardNumV, 6, 4);
        }
        String msg;
        // A cancelled card (status "0") gets a warning that it cannot be bound again; any other
        // card shows patient, card type and number.
        if (!TextUtils.isEmpty(card.status) && TextUtils.equals("0", card.status)) {
            msg = "注销的卡删除后将无法再绑定，确定删除" + cardNumV + "吗？";
        } else {
            msg = "确定删除" + card.patientName + cardType + cardNumV + "吗？";
        }
        showAlertDialog("", msg, "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPreExecute shows the activity's loading dialog while this confirmation dialog
                // is dismissed.
                delTask = new DelTask(card);
                delTask.execute();
                alertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        }, null);
    }

    private class DelTask extends AsyncTask<Void, Void, ResultModel<JieyiCard>> {
        public JieyiCard card;

        public DelTask(JieyiCard card) {
            this.card = card;
        }

        @Override
        public ResultModel<JieyiCard> doInBackground(Void... params) {
            // The request identifies the card by the current user's identity number together with
            // the card number and type.
            HashMap<String, Object> map = new HashMap<>();
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            map.put("cardNo", card.cardNo);
            map.put("cardType", card.cardType);
            ResultModel<JieyiCard> rm = HttpApiJieyi.postMapList(getContext(), JieyiCard.class, "person/removeCard", map);
            return rm;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ((JieyiCardActivity) getActivity()).showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiCard> rm) {
            super.onPostExecute(rm);
            ((JieyiCardActivity) getActivity()).dismissLoadingDialog();
            // A null result gives a generic failure toast. statue 1 removes the card locally
            // without reloading and shows the empty view when it was the last card. Any other
            // statue shows the result's own message.
            if (rm != null) {
                if (rm.statue == 1) {
                    Toast.makeText(attachedContext, "删除成功", Toast.LENGTH_SHORT).show();
                    getRecyclerAdapter().remove(card);
                    if (getRecyclerAdapter().getItemCount() == 0) {
                        getRefreshView().setEmptyView(showEmptyView("暂无卡信息"));
                    }
                } else {
                    rm.showToast(attachedContext);
                }
            } else {
                Toast.makeText(attachedContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loadCards(String defaultCardNo, List<JieyiCard> list) {
        // Ends the refresh animation and clears old rows before adding new ones, so repeated calls
        // never duplicate cards.
        getRefreshView().onRefreshComplete();
        getRefreshView().hideEmptyView();
        getRecyclerAdapter().clear();
        // Stored before the rows are added, so the adapter reads the new default when it binds
        // them.
        this.defaultCardNo = defaultCardNo;
        if (list != null && list.size() > 0) {
            getRecyclerAdapter().addAll(list);
        } else {
            getRefreshView().setEmptyView(showEmptyView("暂无卡信息"));
        }
    }

    public final void showQRCodeDialog(JieyiCard card) {
        // Created once and reused, with the tapped card bound after show on each call.
        if (qrCodeDialog == null) {
            qrCodeDialog = new QRCodeDialog(getContext());
        }
        qrCodeDialog.show();
        qrCodeDialog.bindCard(card);
    }

    private class DefaultCardTask extends AsyncTask<Void, Void, ResultModel<JieyiUser>> {
        public JieyiCard card;

        public DefaultCardTask(JieyiCard card) {
            this.card = card;
        }

        @Override
        public ResultModel<JieyiUser> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // Sends the login name and the chosen card number, with checkValidCode set to false.
            map.put("loginName", AppApplication.currentUser.loginName);
            map.put("defaultCard", card.cardNo);
            map.put("checkValidCode", false);
            ResultModel<JieyiUser> rm = HttpApiJieyi.postMapList(getContext(), JieyiUser.class, "person/update", map);
            return rm;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ((JieyiCardActivity) getActivity()).showLoadingDialog();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiUser> rm) {
            super.onPostExecute(rm);
            ((JieyiCardActivity) getActivity()).dismissLoadingDialog();
            // isOk stays false for a null result, or for a failure that has an empty message.
            // Both of these get the generic retry toast. A failure with a non-empty message shows
            // only the result's own toast.
            boolean isOk = false;
            if (rm != null) {
                if (rm.statue == 1) {
                    isOk = true;
                    Toast.makeText(attachedContext, "设置成功", Toast.LENGTH_SHORT).show();
                    // Only the local field changes here, and NewAndBindCardEvent is posted on the
                    // default EventBus to announce the change.
                    defaultCardNo = card.cardNo;
                    EventBus.getDefault().post(new NewAndBindCardEvent());
                } else if (!TextUtils.isEmpty(rm.message)) {
                    isOk = true;
                    rm.showToast(attachedContext);
                }
            }
            if (!isOk) {
                Toast.makeText(attachedContext, "设置失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
