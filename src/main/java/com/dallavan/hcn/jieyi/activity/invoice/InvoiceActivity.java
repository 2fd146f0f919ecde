/*
 * Lists the hospitals that offer invoices and opens an H5 invoice page for the hospital tapped, on
 * behalf of a chosen bound card. findView starts two AsyncTasks at once: GetOpenOrgTask fills
 * invoiceAdapter, or an empty or failure view, and GetListCardTask fetches the person's default
 * card number and then their card list, and picks selectedCard. Each task sets its done flag and
 * calls finishLoadIfReady, so the progress dialog closes only after both finish. The card popup
 * opened from switchLayout changes selectedCard, and a hospital tap then builds the page URL from
 * the hospital code and the selected card's identity number, or the current user's. The refresh
 * button in the empty view cancels and restarts both tasks.
 */
package com.dallavan.hcn.jieyi.activity.invoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.adapter.InvoiceAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.InvoiceHospitalsModel;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.List;

public class InvoiceActivity extends BaseActivity {

    public RecyclerView hospitalList;
    public InvoiceAdapter invoiceAdapter;
    public RelativeLayout switchLayout;
    public ImageView switchIcon;
    public GetOpenOrgTask openOrgTask;
    public View layoutView;
    public TextView patientText;
    public GetListCardTask listCardTask;
    /**
     * Set by each task's onPostExecute, and reset to false together by finishLoadIfReady once both
     * are true.
     */
    public boolean orgTaskDone;
    public boolean cardTaskDone;
    /**
     * The default card number from person/info; written on the background thread and read in
     * GetListCardTask.onPostExecute.
     */
    public String selectedCardNo;
    public PopupWindow cardPopup;
    public CardSelectAdpter cardSelectAdapter;
    /**
     * Null until the card task or the popup picks a card; read by the hospital click handler for
     * the identity number.
     */
    public JieyiCard selectedCard;
    public ListView cardListView;

    /**
     * cardPopup, and through it cardSelectAdapter, are built before the tasks start, because
     * GetListCardTask.onPostExecute calls cardSelectAdapter.setCards.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("我的票据");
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


        hospitalList = findViewById(R.id.rv_hospitals);
        patientText = findViewById(R.id.tv_patient);
        switchLayout = findViewById(R.id.rl_layout_switch);
        switchIcon = findViewById(R.id.iv_switch);
        layoutView = findViewById(R.id.layoutView);
        invoiceAdapter = new InvoiceAdapter(R.layout.item_invoice, null);
        hospitalList.setAdapter(invoiceAdapter);
        hospitalList.setLayoutManager(new LinearLayoutManager(this));
        cardPopup = createCardPopup();
        openOrgTask = new GetOpenOrgTask();
        openOrgTask.execute();
        listCardTask = new GetListCardTask();
        listCardTask.execute();
        // A placeholder that stays if no card list arrives, because only a successful card load
        // replaces it.
        patientText.setText("获取中...");
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when the adapter has at least one card; otherwise a toast
                // says no card is bound.
                if (cardSelectAdapter != null && cardSelectAdapter.getCount() > 0) {
                    showCardPopup();
                } else {
                    showToast("没有绑定卡！");
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        findView();
        // Needs the invoiceAdapter created in findView, so it must run after findView.
        bindHospitalClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(listCardTask);
        AsyncTaskUtil.cancelTask(openOrgTask);
    }

    /**
     * Whichever task finishes second closes the dialog; for example, if the hospital task ends
     * first, nothing happens until the card task ends, and then the dialog closes and both flags
     * reset so a refresh again waits for both.
     */
    public final void finishLoadIfReady() {
        if (cardTaskDone && orgTaskDone) {
            dismissProgressDialog();
            cardTaskDone = false;
            orgTaskDone = false;
        }
    }

    /**
     * The popup is focusable (last argument true), closes on an outside touch, and has a fully
     * transparent background; on dismiss the arrow rotates back and the dimming overlay is hidden.
     */
    public PopupWindow createCardPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        bindCardList(view);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popAnims);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false);
                layoutView.setVisibility(View.GONE);
            }
        });
        return popupWindow;
    }

    public final void bindHospitalClick() {
        invoiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                InvoiceHospitalsModel item = invoiceAdapter.getData().get(position);
                Intent intent = new Intent(context, WebViewActivity.class);
                String identifyNo = null;
                // A non-empty identity number on the selected card wins; otherwise the logged-in
                // user's number is used.
                if (selectedCard != null && !TextUtils.isEmpty(selectedCard.identifyNo)) {
                    identifyNo = selectedCard.identifyNo;
                } else {
                    identifyNo = AppApplication.currentUser.identifyNo;
                }
                // With code H001 and identity number 123 the extra is base URL +
                // "invoice-h5/#/invoice?orgCode=H001&identifyNo=123".
                intent.putExtra("url", URLUtil.getBaseUrl() + "invoice-h5/#/invoice?orgCode=" + item.getCode() + "&identifyNo=" + identifyNo);
                intent.putExtra("title", "我的票据");
                startActivity(intent);
            }
        });
    }

    public final void showCardPopup() {
        // The soft keyboard is hidden first so it does not cover the dropdown.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The arrow turns 0 to 180 degrees, and the dimming overlay appears at alpha 0.5 only when
        // that animation ends.
        animateArrow(true);
        cardPopup.showAsDropDown(switchLayout);
    }

    public final void showEmptyView(int errorLevel) {
        // A new empty view is inflated and set on the adapter on each call; errorLevel 0 shows the
        // no-data panel and any other value shows the failure panel.
        View view = LayoutInflater.from(this).inflate(R.layout.empty_invoice_page, ((ViewGroup) hospitalList.getParent()), false);
        invoiceAdapter.setEmptyView(view);
        LinearLayout linLayNoData = view.findViewById(R.id.ll_no_data);
        LinearLayout linLayFail = view.findViewById(R.id.ll_fail);
        if (errorLevel == 0){
            linLayNoData.setVisibility(View.VISIBLE);
            linLayFail.setVisibility(View.GONE);
        }else {
            linLayNoData.setVisibility(View.GONE);
            linLayFail.setVisibility(View.VISIBLE);
        }
        Button button = view.findViewById(R.id.btn_refresh);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh cancels and recreates both tasks; the flags were reset after the last
                // load, so the dialog shown by GetOpenOrgTask closes only when both new tasks
                // finish.
                AsyncTaskUtil.cancelTask(openOrgTask);
                openOrgTask = null;
                openOrgTask = new GetOpenOrgTask();
                openOrgTask.execute();
                AsyncTaskUtil.cancelTask(listCardTask);
                listCardTask = null;
                listCardTask = new GetListCardTask();
                listCardTask.execute();
            }
        });
    }

    public final void animateArrow(boolean on) {
        if (on) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchIcon, "rotation", 0, 180);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewHelper.setAlpha(layoutView, .5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            // Closing rotates the arrow back from 180 to 0 with no listener; the overlay is hidden
            // by the popup's dismiss listener.
            ObjectAnimator.ofFloat(switchIcon, "rotation", 180, 0).start();
        }
    }

    public final void bindCardList(View view) {
        cardListView = (ListView) view.findViewById(R.id.report_card_list);
        cardSelectAdapter = new CardSelectAdpter(this);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is updated before dismiss, whose listener resets the arrow and
                // overlay; then the tapped card becomes selectedCard and is marked in the adapter.
                patientText.setText("就诊人：" + JieyiTextUtil.maskName(cardSelectAdapter.getItem(position).patientName) + "-"
                        + JieyiTextUtil.maskCardNo(cardSelectAdapter.getItem(position)));
                cardPopup.dismiss();
                selectedCard = cardSelectAdapter.getItem(position);
                cardSelectAdapter.setSelectedCard(selectedCard);
            }
        });
        cardListView.setAdapter(cardSelectAdapter);
    }

    class GetOpenOrgTask extends AsyncTask<Void, Void, ResultModel<List<InvoiceHospitalsModel>>> {

        @Override
        public ResultModel<List<InvoiceHospitalsModel>> doInBackground(Void... voids) {
            String baseUrl = URLUtil.getBaseUrl();
            return HttpApiJieyi.requestListModel(InvoiceHospitalsModel.class, baseUrl + "invoice/other/getOpenOrg", 4);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<List<InvoiceHospitalsModel>> invoiceHospitalsModelResultModel) {
            super.onPostExecute(invoiceHospitalsModelResultModel);
            // The flag is set before the result is examined, so the dialog closes on success and
            // on failure alike.
            orgTaskDone = true;
            finishLoadIfReady();
            // statue 1 with a list means success: a non-empty list replaces the adapter data, an
            // empty one shows the no-data view, and any other result shows the failure view.
            if (invoiceHospitalsModelResultModel.statue == 1
                    && invoiceHospitalsModelResultModel.list != null) {
                if (invoiceHospitalsModelResultModel.list.size() > 0) {
                    invoiceAdapter.setNewData(invoiceHospitalsModelResultModel.list);
                } else {
                    showEmptyView(0);
                }
            } else {
                showEmptyView(1);
            }
        }
    }

    class GetListCardTask extends AsyncTask<Void, Void, ResultModel<List<JieyiCard>>> {

        @Override
        public ResultModel<List<JieyiCard>> doInBackground(Void... voids) {
            // Returned unchanged when person/info fails or has no entries, so no card list is
            // requested.
            ResultModel<List<JieyiCard>> temp = new ResultModel<>();
            ResultModel<List<JieyiUser>> list = null;
            HashMap reqs = new HashMap<>();
            reqs.put("identifyNo", AppApplication.currentUser.identifyNo);

            String params = HttpApiJieyi.mapToJson(reqs);
            HashMap<String, Object> res = new HashMap<>();
            // The request JSON goes through DesUtil.encryptToBase64String and is sent under the
            // single key "params".
            res.put("params", DesUtil.encryptToBase64String(params));
            list = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", res);
            if (list != null && list.statue == 1 && list.list != null
                && !list.list.isEmpty()) {
                // Only the first returned person's defaultCard is kept.
                selectedCardNo = list.list.get(0).defaultCard;
                HashMap<String, Object> map = new HashMap<>();
                map.put("identifyNo", AppApplication.currentUser.identifyNo);
                // The card-list request sends the identity number directly, without the encrypted
                // "params" wrapper.
                ResultModel<List<JieyiCard>> resultModel = HttpApiJieyi
                    .requestMapModelWithCls(context, JieyiCard.class, "person/listCard", map);
                return resultModel;
            } else {
                return temp;

            }
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiCard>> resultModel) {
            super.onPostExecute(resultModel);
            cardTaskDone = true;
            finishLoadIfReady();
            if (resultModel != null && resultModel.statue == 1 && resultModel.list != null
                && resultModel.list.size() > 0) {
                // The card whose cardNo equals the default number is chosen; with default "B" and
                // cards [A, B], B is chosen.
                for (JieyiCard card : resultModel.list) {
                    if (TextUtils.equals(card.cardNo, selectedCardNo)) {
                        selectedCard = card;
                        break;
                    }
                }
                // The first card is the fallback only while selectedCard is still null, so on a
                // refresh with no match an earlier selection is kept.
                if (selectedCard == null) {
                    selectedCard = resultModel.list.get(0);
                }
                // The label shows the masked patient name and the masked card number of the chosen
                // card.
                patientText.setText("就诊人：" + JieyiTextUtil.maskName(selectedCard.patientName) + "-"
                        + JieyiTextUtil.maskCardNo(selectedCard));
                cardSelectAdapter.setCards(resultModel.list,selectedCard);
            }
        }
    }
}
