/*
 * Lets the user pick a visit card for a nursing appointment. onCreate starts GetCardsDataTask,
 * which fetches the current user's cards from "person/listCard" and fills the pull-to-refresh
 * list. A pull-down, the error retry button or an OK return from BindCardActivity (request 120)
 * each cancel the running task and start a new one. Tapping a card runs checkCard, which filters
 * by card kind and owner, then validateAndUseCard, which checks the registered ID data. An
 * accepted card goes to NursingLogic and the screen finishes with RESULT_OK; rejections show
 * alerts, some offering to apply for a card.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointCardAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.logic.NursingLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * 护理预约选卡
 */

public class NursingChooseCardActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    public LayoutInflater inflater;
    public WaterDropListView listView;
    public AppointCardAdapter cardAdapter;
    public List<JieyiCard> cards;
    /**
     * Only one fetch is referenced at a time; every restart cancels the previous task through
     * AsyncTaskUtil before replacing this field.
     */
    public GetCardsDataTask cardsTask;
    /**
     * Lets onPostExecute tell the first empty card list apart from later ones.
     */
    public boolean emptyShown = false;
    /**
     * Retry from the EmptyLayout error button. It uses the default constructor, so the progress
     * dialog is shown.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AsyncTaskUtil.cancelTask(cardsTask);
            cardsTask = new GetCardsDataTask();
            cardsTask.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_nodriver);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        findView();
        cardsTask = new GetCardsDataTask();
        cardsTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running fetch when the activity is destroyed.
        AsyncTaskUtil.cancelTask(cardsTask);
    }

    private class GetCardsDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiCard>>> {
        /**
         * True for the first load, retry and the return from binding, which show a modal progress
         * dialog. False for pull-to-refresh, which stops the list's own refresh header instead.
         */
        public boolean showLoading = true;
        public String errorMessage = "";

        public GetCardsDataTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        public GetCardsDataTask() {
        }

        @Override
        public ResultModel<ArrayList<JieyiCard>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            return HttpApiJieyi.requestMapModelWithCls(baseContext, JieyiCard.class, "person/listCard", map);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clears any load or empty view left from an earlier attempt.
            hideLoadView();
            if (showLoading) {
                showProgressDialog();
            }
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiCard>> arrayListResultModel) {
            super.onPostExecute(arrayListResultModel);
            if (showLoading) {
                dismissProgressDialog();
            } else {
                listView.stopRefresh();
            }
            boolean showList = true;
            if (arrayListResultModel != null) {
                if (arrayListResultModel.statue == 1) {
                    if (arrayListResultModel.list != null && arrayListResultModel.list.size() > 0) {
                        cardAdapter.setData(arrayListResultModel.list);
                    } else {
                        if (!emptyShown) {
                            emptyShown = true;
                            showEmptyView("暂无记录，下拉刷新！");
                        } else {
                            showList = false;
                        }
                    }
                } else {
                    showList = false;
                }
            } else {
                if (!TextUtils.isEmpty(errorMessage)) {
                    showAlertDialog("错误", errorMessage, "", "", null, null);
                }
                showList = false;
            }
            if (!showList) {
                showEmptyView("暂无记录，下拉刷新！");
            }
        }
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("就诊卡选择");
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
        actionBar.addAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(baseContext, BindCardActivity.class);
                // Request code 120 is what onActivityResult uses to reload the cards after a new
                // card is bound.
                startActivityForResult(intent, 120);
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_add;
            }
        });
        cards = new ArrayList<>();
        cardAdapter = new AppointCardAdapter(baseContext, cards);
        cardAdapter.setOnItemClickListener(new AppointCardAdapter.ItemClickListener() {
            @Override
            public void onItemClick(JieyiCard card) {
                NursingChooseCardActivity.this.checkCard(card);
            }
        });
        listView = (WaterDropListView) findViewById(R.id.waterDropListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(cardAdapter);
        listView.setWaterDropListViewListener(this);
        // Only refresh is used; load-more is off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        // Wraps the list so empty and error states replace it, with the error button wired to
        // retryClickListener.
        emptyLayout = new EmptyLayout(baseContext, listView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);
        emptyLayout.setEmptyMessage("暂无卡信息");
    }

    @Override
    public void onRefresh() {
        AsyncTaskUtil.cancelTask(cardsTask);
        cardsTask = new GetCardsDataTask(false);
        cardsTask.execute();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 110 is accepted but does nothing.
            case 110:
                break;
            case 120:
                AsyncTaskUtil.cancelTask(cardsTask);
                cardsTask = new GetCardsDataTask();
                cardsTask.execute();
                break;
        }
    }

    public final void checkCard(JieyiCard card) {
        // A card for which CardUtil.isStatusValid returns true is treated as cancelled and
        // refused, with an offer to apply for a new one.
        if (CardUtil.isStatusValid(card)) {
            showBindDialog("该卡已注销，请重新申领");
            return;
        }
        // Medical cards that CardUtil also classes as medical or social cards can be used only by
        // their owner. Both ID numbers pass through CommonUtil.formatIdentifyNo before they are
        // compared. Other medical cards and Shanghai cards go on to validation; every other card
        // is refused with the bind offer.
        if (CardUtil.isMedicalCard(card)) {//医保卡
            if (CardUtil.isMedicalOrSocialCard(card)) {
                if (TextUtils.equals(CommonUtil.formatIdentifyNo(AppApplication.currentUser.identifyNo), CommonUtil.formatIdentifyNo(card.identifyNo))) {
                    validateAndUseCard(card);
                } else {
                    showAlertDialog("提示", "非本人账号，无法使用医保卡预约护理服务", "确定", "", null, null, null);
                }
            } else {
                validateAndUseCard(card);
            }
        } else if (CardUtil.isShanghaiCard(card)) {
            validateAndUseCard(card);
        } else {
            showBindDialog("非上海市统一自费卡不支持此业务");
        }
    }

    /**
     * Two-button alert. "申领" opens BindCardActivity with request 120, so a newly bound card
     * triggers a reload; the cancel button has no listener.
     */
    public final void showBindDialog(String message) {
        showAlertDialog(this, "提示", message, "申领", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseContext, BindCardActivity.class);
                startActivityForResult(intent, 120);
            }
        }, null);
    }

    public final void validateAndUseCard(final JieyiCard card) {
        // Built before the empty check because both the validator test and NursingLogic use it.
        final IdcardInfoExtractor extractor = new IdcardInfoExtractor(card.identifyNo);
        if (JieyiTextUtil.isEmptyValue(card.identifyNo)) {
            showAlertDialog("提示", "该就诊卡没有查询到登记证件信息!", "", "", null, null);
        } else {
            // When the extractor has no validator, the card itself must carry gender 1 or 2 and a
            // birthday that parses as yyyy-MM-dd. For example, gender 3 or a birthday of
            // "1990/01/01" stops here with a message naming cardNo.
            if (extractor.validator == null) {
                if (card.gender == null || (card.gender != 1 && card.gender != 2) || TextUtils.isEmpty(card.birthday) || !DateUtil.isValidDate(card.birthday, "yyyy-MM-dd")) {
                    showAlertDialog("提示", "该卡（" + card.cardNo + "）登记证件信息缺失或格式错误!", "", "", null, null);
                    return;
                }
            }
            if (TextUtils.equals(card.cardType, "20")) {//虚拟卡不支持就诊
                showAlertDialog("提示", "暂不支持虚拟卡就诊！", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }, null);
            } else {
                // Passes the card and the extractor to NursingLogic, then returns RESULT_OK and
                // closes.
                NursingLogic.getInstance().notifyPatientInfo(card, extractor);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
