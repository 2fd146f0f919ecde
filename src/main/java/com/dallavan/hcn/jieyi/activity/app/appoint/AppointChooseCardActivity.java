/*
 * Lets the user pick one of their bound cards for a booked appointment or a same-day registration,
 * then checks and submits it. GetCardsDataTask first loads the department's standard rules into
 * standardDept and then the user's cards, which fill the list adapter. Tapping a card leads either
 * to an archive lookup (QueryArchivesTask) or straight to validation. Registration runs
 * validateCardForRegister, whose gender, card-type and age checks use standardDept, and ends in
 * SubmitRegisterTask or a mini-program dialog. Appointments run ApplyValidateTask and then
 * SubmitTask, and binding a new card under request code 120 reloads the list.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.archives.NewArchivesActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointCardAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.model.jieyi.QueryArchivesModel;
import com.dallavan.hcn.jieyi.model.jieyi.YBRegisteredModel;
import com.dallavan.hcn.jieyi.parser.DateRange;
import com.dallavan.hcn.jieyi.parser.RangeLangLexer;
import com.dallavan.hcn.jieyi.parser.RangeLangParser;
import com.dallavan.hcn.jieyi.parser.TreeListener;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * 预约选择就诊卡
 */
public class AppointChooseCardActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    public WaterDropListView waterDropListView;
    public AppointCardAdapter cardAdapter;
    public List<JieyiCard> cardList;
    public GetCardsDataTask getCardsDataTask;
    public QueryArchivesTask queryArchivesTask;
    public LayoutInflater inflater;
    /**
     * Both come from the launching intent. A fromSource equal to "register" selects the same-day
     * registration titles, checks and submission; any other value, including null, selects the
     * appointment path.
     */
    public String hospitalCode, fromSource;
    /**
     * Shared by SubmitTask and SubmitRegisterTask. It is created lazily in onPreExecute and set
     * back to null after it is dismissed, so each submission builds a fresh dialog.
     */
    public ProgressDialog progressDialog3;
    public SubmitTask submitTask;
    public SubmitRegisterTask submitRegisterTask;
    /**
     * The department code sent in requests comes from doctor, else department, else arrangement,
     * so arrangement must be non-null whenever doctor and department are both missing. Arrangement
     * also supplies the arrangement code, date, price and hospital code used at submission.
     */
    public JieyiArrangement arrangement;
    public JieyiDepartment department;
    public JieyiDoctor doctor;
    /**
     * Compared with "1stDept3" and "3" for two hospital codes in validateCardForRegister, where a
     * match restricts the choice to card types "1" and "4".
     */
    public String firstDeptCode;
    /**
     * Filled by GetCardsDataTask before the cards are loaded. It stays null when the lookup
     * reports the department as not found, and the gender, pay-card and age rules that depend on
     * it are then skipped.
     */
    public JieyiStandardDept standardDept;
    public SelectSmallProgramDialog smallProgramDialog;
    public ApplyValidateTask applyValidateTask;

    /**
     * Lets the automatic jump to BindCardActivity on an empty card list happen only once per
     * activity instance. Later empty results only show the empty view.
     */
    public boolean emptyViewShown = false;

    /**
     * Error-button handler of the empty layout. It cancels any running load and starts a new one
     * that shows the loading dialog.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AsyncTaskUtil.cancelTask(getCardsDataTask);
            getCardsDataTask = new GetCardsDataTask();
            getCardsDataTask.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_nodriver);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("from");
            hospitalCode = intent.getStringExtra("hospitalCode");
            department = (JieyiDepartment) intent.getSerializableExtra("dept");
            doctor = (JieyiDoctor) intent.getSerializableExtra("doctor");
            arrangement = (JieyiArrangement) intent.getSerializableExtra("arrangement");
            firstDeptCode = getIntent().getStringExtra("firstDeptCode");
        }

        // findView must run before the load task starts, because the task's onPostExecute writes
        // into cardAdapter and waterDropListView.
        findView();
        getCardsDataTask = new GetCardsDataTask();
        getCardsDataTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each task this screen may have started is passed to AsyncTaskUtil.cancelTask when the
        // activity goes away, including tasks that were never created and are still null.
        AsyncTaskUtil.cancelTask(getCardsDataTask);
        AsyncTaskUtil.cancelTask(submitTask);
        AsyncTaskUtil.cancelTask(submitRegisterTask);
        AsyncTaskUtil.cancelTask(queryArchivesTask);
        AsyncTaskUtil.cancelTask(applyValidateTask);
    }

    public void findView() {
        findActionBar();
        // Only the exact value "register" gives the registration title; a missing extra falls
        // through to the appointment title.
        if (TextUtils.equals(fromSource, "register")) {
            actionBar.setTitle("挂号卡选择");
        } else {
            actionBar.setTitle("预约卡选择");
        }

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

        // The add action, showApplyCardDialog and openBindCard all open BindCardActivity with
        // request code 120, which onActivityResult answers by reloading the cards.
        actionBar.addAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(context, BindCardActivity.class);
                startActivityForResult(intent, 120);
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_add;
            }
        });

        cardList = new ArrayList<>();
        cardAdapter = new AppointCardAdapter(context, cardList);
        cardAdapter.setItemClickListener(new AppointCardAdapter.ItemClickListener() {
            @Override
            public void onItemClick(JieyiCard card) {
                // When LocalDataUtil reports the hospital as archived, the card goes through
                // handleCardSelection and its archive lookup first. Otherwise the lookup is
                // skipped and the card goes straight to registration or appointment validation.
                if (LocalDataUtil.getInstance().isHospitalArchived(hospitalCode)) {
                    handleCardSelection(card);
                } else {
                    if (TextUtils.equals("register", fromSource)) {
                        validateCardForRegister(card);
                    } else {
                        validateAppointment(card);
                    }
                }
            }
        });
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(cardAdapter);

        waterDropListView.setWaterDropListViewListener(this);
        // Only pull-to-refresh is used. Loading more pages is switched off, so onLoadMore has
        // nothing to do.
        waterDropListView.setPullLoadEnable(false);
        // The empty layout wraps the list. Its error button reuses retryClickListener, and its
        // default message is replaced by showEmptyView calls after each load.
        emptyLayout = new EmptyLayout(context, waterDropListView);
        emptyLayout.setErrorButtonClickListener(retryClickListener);
        emptyLayout.setEmptyMessage("暂无卡信息");
    }

    /**
     * Routes a tapped card either to the archive lookup or to a dialog. A true
     * CardUtil.isStatusValid result is shown as a cancelled card with an offer to apply again. A
     * medical card that is also a medical-or-social card, used for registration, must belong to
     * the logged-in user. Other medical cards and Shanghai cards go to queryArchives, and any
     * remaining card gets the unsupported-card dialog.
     */
    public final void handleCardSelection(JieyiCard card) {
        if (CardUtil.isStatusValid(card)) {
            showApplyCardDialog("该卡已注销，请重新申领");
        } else {
            if (CardUtil.isMedicalCard(card)) {
                if (CardUtil.isMedicalOrSocialCard(card)) {
                    if (TextUtils.equals("register", fromSource)) {
                        // Both identity numbers pass through CommonUtil.normalizeIdNo before
                        // comparing, so differences that normalization removes do not block the
                        // card's owner.
                        if (TextUtils.equals(CommonUtil.normalizeIdNo(AppApplication.currentUser.identifyNo), CommonUtil.normalizeIdNo(card.identifyNo))) {
                            //查询档案
                            queryArchives(hospitalCode, card);
                        } else {
                            showAlertDialog("提示", "非本人账号，无法使用医保卡挂号", "确定", "",
                                    null, null, null);
                        }
                    } else {
                        //查询档案
                        queryArchives(hospitalCode, card);
                    }

                } else {
                    queryArchives(hospitalCode, card);
                }


            } else if (CardUtil.isShanghaiCard(card)) {
                //查询档案
                queryArchives(hospitalCode, card);
            } else {
                showApplyCardDialog("非上海市统一自费卡不支持此业务");
            }
        }
    }

    /**
     * Offers to apply for a card. Accepting opens BindCardActivity under request 120, so the list
     * reloads when binding succeeds.
     */
    public final void showApplyCardDialog(String msg) {
        showAlertDialog(this, "提示", msg, "申领", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindCardActivity.class);
                startActivityForResult(intent, 120);
            }
        }, null);
    }

    /**
     * Resolves the organization code for the hospital and starts a new QueryArchivesTask with it.
     * Any earlier lookup is cancelled before the new one starts.
     */
    public final void queryArchives(String hospitalCode, JieyiCard card) {
        String orgCode = LocalDataUtil.getInstance().getOrgCodeByHospitalCode(hospitalCode);
        AsyncTaskUtil.cancelTask(queryArchivesTask);
        queryArchivesTask = null;
        queryArchivesTask = new QueryArchivesTask(orgCode, card);
        queryArchivesTask.execute();
    }

    /**
     * Asks the server whether the card has an archive at the organization. Its hospitalCode field
     * receives the organization code from queryArchives, and showArchiveDialog later passes that
     * same value on as orgCode.
     */
    private class QueryArchivesTask extends AsyncTask<Void, Void, ResultModel<QueryArchivesModel>> {
        public String hospitalCode;
        public JieyiCard card;

        public QueryArchivesTask(String hospitalCode, JieyiCard card) {
            this.hospitalCode = hospitalCode;
            this.card = card;
        }

        @Override
        public ResultModel<QueryArchivesModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            map.put("cardNo", card.cardNo);
            map.put("identityNo", card.identifyNo);
            // Unlike the other requests on this screen, this path is prefixed with
            // URLUtil.getBaseUrl().
            return HttpApiJieyi.postMapList(context, QueryArchivesModel.class, URLUtil.getBaseUrl() + "manageCard/archives/query", map, 4);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // On the appointment path with an existing archive, this dialog is left up. It stays
            // visible through ApplyValidateTask until that task's onPostExecute, or an early exit
            // in validateAppointment, dismisses it.
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<QueryArchivesModel> resultModel) {
            super.onPostExecute(resultModel);
            // Code "00001" leads to archive creation and "00000" (already archived) leads to
            // validation. Any other code toasts the server message. A null result, a status other
            // than 1 or null data falls through to the generic failure toast.
            if (resultModel != null && resultModel.statue == 1) {
                if (resultModel.data != null) {
                    if (TextUtils.equals("00001", resultModel.data.getCode())) {
                        if (CardUtil.isMedicalOrSocialCard(card)) {
                            // Compares the card's identity number with the logged-in user's as
                            // stored. A match opens the mini program with type 3 to create the
                            // archive online; any other card holder gets the refusal dialog.
                            if (TextUtils.equals(card.identifyNo, user.identifyNo)) {
                                openSmallProgramRecord(3, card);
                            } else {
                                showAlertDialog("提示", "查询无档案，仅支持自己的医保卡在线建档", "确定", "",
                                        null, null);
                            }
                        } else {
                            //弹出提示窗口
                            showArchiveDialog(hospitalCode, card, resultModel.data.getMsg());
                        }
                        dismissProgressDialog();
                    } else if (TextUtils.equals("00000", resultModel.data.getCode())) {
                        //已经建档
                        if (TextUtils.equals("register", fromSource)) {
                            dismissProgressDialog();
                            validateCardForRegister(card);
                        } else {
                            validateAppointment(card);
                        }
                    } else {
                        dismissProgressDialog();
                        showToast("档案信息查询失败:" + resultModel.data.getMsg());
                    }

                    // Returning here skips the generic failure toast, which only covers a failed
                    // request or missing data.
                    return;
                }
            }

            dismissProgressDialog();
            showToast("查询档案信息失败");
        }
    }

    public final void showArchiveDialog(String hospitalCode, JieyiCard card, String msg) {
        // Accepting opens the archive creation screen for this card. The msg shown is the server's
        // message from the lookup.
        showAlertDialog(this, "提示", msg, "建档", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openArchivesActivity(hospitalCode, card);
            }
        }, null);
    }

    /**
     * Opens NewArchivesActivity with startActivity rather than for a result, so the card list is
     * not reloaded when archive creation finishes.
     */
    public final void openArchivesActivity(String orgCode, JieyiCard card) {
        Intent intent = new Intent();
        intent.putExtra("cardVo", card);
        intent.putExtra("orgCode", orgCode);
        intent.setClass(this, NewArchivesActivity.class);
        startActivity(intent);
    }

    public final void openSmallProgramRecord(int type, JieyiCard card) {
        smallProgramDialog = new SelectSmallProgramDialog(context, type);
        smallProgramDialog.show();
        // The parameters form a query string of create-record values taken from the card and from
        // LocalDataUtil's org code and title for the current hospital.
        smallProgramDialog.setParams("type=createRecord" +
                "&identityNo=" + card.identifyNo + "&patientName=" + card.patientName +
                "&mobileNumber=" + card.phone + "&orgCode=" +
                LocalDataUtil.getInstance().getOrgCodeByHospitalCode(hospitalCode) + "&hospitalName=" + LocalDataUtil.getInstance().getTitleByCode(hospitalCode) + "&cardNo=" + card.cardNo
        );
        // updateExplanation is called after show and setParams, with the same type that built the
        // dialog.
        smallProgramDialog.updateExplanation(type);
    }

    @Override
    public void onRefresh() {
        AsyncTaskUtil.cancelTask(getCardsDataTask);
        getCardsDataTask = new GetCardsDataTask(false);
        getCardsDataTask.execute();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results matter. Request 110 (the appointment detail screen) needs
        // nothing, while 120 (card binding) reloads the list with the loading dialog.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    break;
                case 120:
                    AsyncTaskUtil.cancelTask(getCardsDataTask);
                    getCardsDataTask = new GetCardsDataTask();
                    getCardsDataTask.execute();
                    break;
            }
        }
    }

    /**
     * 获取卡片数据
     */
    private class GetCardsDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiCard>>> {
        /**
         * The no-argument constructor keeps this true and shows the progress dialog; onRefresh
         * passes false.
         */
        public boolean showLoading = true;
        /**
         * Set on the background thread when the department lookup fails with a message, and read
         * in onPostExecute to show an error dialog. When it is left empty, no dialog appears.
         */
        public String errorMessage = "";

        public GetCardsDataTask() {

        }

        public GetCardsDataTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            hideLoadView();
            if (showLoading)
                showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiCard>> doInBackground(Void... params) {
            HashMap<String, Object> deptParams = new HashMap<>();
            deptParams.put("hospitalCode", hospitalCode);
            // Department code chosen from doctor, then department, then arrangement. For example,
            // with no doctor and a department whose code is "75", "75" is sent.
            String deptCode = doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode);
            deptParams.put("deptCode", deptCode);
            // The department rule lookup must succeed, or report a not-found department, before
            // the cards are requested. Any other outcome returns null without loading cards.
            ResultModel<JieyiStandardDept> deptModel = HttpApiJieyi.postMapList(context, JieyiStandardDept.class, "standardDept/strategy", deptParams);
            if (deptModel != null) {
                if (deptModel.statue == 1) {
                    standardDept = deptModel.data;
                    HashMap<String, Object> cardParams = new HashMap<>();
                    cardParams.put("identifyNo", AppApplication.currentUser.identifyNo);
                    return HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", cardParams);
                } else if (!TextUtils.isEmpty(deptModel.message)) {
                    // A message containing the not-found text clears standardDept and still loads
                    // the cards, so the screen works without department rules. Any other message
                    // is kept for the error dialog.
                    if (TextUtils.isEmpty(deptModel.message) || !deptModel.message.contains("没有找到科室")) {
                        errorMessage = deptModel.message;
                        return null;
                    } else {
                        standardDept = null;
                        HashMap<String, Object> cardParams = new HashMap<>();
                        cardParams.put("identifyNo", AppApplication.currentUser.identifyNo);
                        return HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", cardParams);
                    }
                }
            }

            // Reached when the lookup returned null or failed with an empty message. errorMessage
            // stays empty, so onPostExecute shows only the empty view.
            return null;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiCard>> result) {
            super.onPostExecute(result);
            boolean isFetchDataSuccess = false;
            // Closes whichever indicator onPreExecute or the pull gesture started.
            if (showLoading)
                dismissProgressDialog();
            else
                waterDropListView.stopRefresh();
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        List<JieyiCard> cardList = new ArrayList<>();
                        // Cards are filtered to the hospital only when LocalDataUtil does not
                        // report it as archived; otherwise the full list is used.
                        List<JieyiCard> tempList = LocalDataUtil.getInstance().isHospitalArchived(hospitalCode) ? result.list : LocalDataUtil.getInstance().filterCardsByHospital(result.list, hospitalCode);
                        if (tempList != null && tempList.size() > 0) {
                            cardList.addAll(tempList);
                        }
                        if (cardList.size() > 0) {
                            cardAdapter.setData(cardList);
                            isFetchDataSuccess = true;
                        } else {
                            // If filtering leaves nothing, the first time opens the bind screen.
                            // Later times leave isFetchDataSuccess false, so the empty view is
                            // shown again afterwards.
                            if (!emptyViewShown) {
                                emptyViewShown = true;
                                showEmptyView("暂无记录，下拉刷新！");
                                openBindCard(true);
                                isFetchDataSuccess = true;
                            }
                        }
                    } else {
                        if (!emptyViewShown) {
                            emptyViewShown = true;
                            showEmptyView("暂无记录，下拉刷新！");
                            openBindCard(false);
                            isFetchDataSuccess = true;
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(errorMessage)) {
                    showAlertDialog("错误", errorMessage, "", "", null, null);
                }
            }

            // Covers every path that did not fill the adapter: a null result, a status other than
            // 1, or a repeated empty list.
            if (!isFetchDataSuccess) {
                showEmptyView("暂无记录，下拉刷新！");
            }
        }
    }

    /**
     * True only when standardDept has a standard code exactly equal to "5.02" or "05.02". A null
     * standardDept or an empty code gives false.
     */
    public final boolean isDeptStandardCode0502() {
        if (null != standardDept && !TextUtils.isEmpty(standardDept.standardCode)) {
            List<String> deptStandardCode0502List = Arrays.asList("5.02", "05.02");
            for (String code : deptStandardCode0502List) {
                if (TextUtils.equals(code, standardDept.standardCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isSpecialClinicDept() {
        // True when the derived department code is exactly "75". validateCardForRegister consults
        // it for one hospital code only.
        List<String> deptCodeList = Arrays.asList("75");
        String deptCode = doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode);
        for (String code : deptCodeList) {
            if (TextUtils.equals(deptCode, code)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isRestrictedStandardDept() {
        // True for standard codes "12.04" or "50.04", or when the part before the first dot is 7,
        // 8 or 9, with or without a leading zero. For example, "08.3" splits to "08" and "3" and
        // matches, while "18.1" does not.
        if (null != standardDept && !TextUtils.isEmpty(standardDept.standardCode)) {
            List<String> standardCodeList = Arrays.asList("12.04", "50.04");
            for (String code : standardCodeList) {
                if (TextUtils.equals(code, standardDept.standardCode)) {
                    return true;
                }
            }

            // The dot is escaped because String.split takes a regular expression.
            String[] codes = standardDept.standardCode.split("\\.");
            List<String> prefixList = Arrays.asList("7", "07", "8", "08", "9", "09");
            if (null != codes && codes.length > 0) {
                for (String prefix : prefixList) {
                    if (TextUtils.equals(prefix, codes[0])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按科室返回限制类型：1 或 0，无限制时返回 -1
     */
    public final int getDeptLimitType() {
        // The checks run in order: the first list returns 1, then a 5.02 standard code returns 1,
        // then the second list returns 0. For example, code "236" with standard code "05.02" gives
        // 1, not 0.
        List<String> deptCodeList = Arrays.asList("445", "634", "599", "675", "442", "530");
        List<String> deptCodeList1 = Arrays.asList("236", "237", "751", "752", "390");
        String deptCode = doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode);
        for (String code : deptCodeList) {
            if (TextUtils.equals(deptCode, code)) {
                return 1;
            }
        }
        if (isDeptStandardCode0502()) {
            return 1;
        }

        for (String code : deptCodeList1) {
            if (TextUtils.equals(deptCode, code)) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Runs the registration checks in order and stops at the first failure with a dialog: identity
     * number present, usable identity data, department gender limit, hospital-specific card-type
     * rules, RegisterLogic card-type denial, then the department age range. In the register flow,
     * further same-day checks decide whether the confirm dialog appears. Confirming opens a
     * mini-program dialog for medical or social cards and runs SubmitRegisterTask for other cards.
     */
    public final void validateCardForRegister(final JieyiCard card) {
        if (card == null) {
            openBindCard(false);
        } else {
            final IdcardInfoExtractor infoExtractor = new IdcardInfoExtractor(card);
            getDeptLimitType();
            isRestrictedStandardDept();
            if (JieyiTextUtil.isEmptyValue(card.identifyNo)) {
                showAlertDialog("提示", "该就诊卡没有查询到登记证件信息!", "", "", null, null);
            } else {
                // Identity data counts as usable when IdcardInfoExtractor built a validator.
                // Without one, the card itself needs gender 1 or 2 and a birthday that parses as
                // yyyy-MM-dd.
                if (!(infoExtractor.validator != null || (card.gender != null && (card.gender == 1 || card.gender == 2) && !TextUtils.isEmpty(card.birthday) && DateUtil.isValidDate(card.birthday, "yyyy-MM-dd")))) {
                    showAlertDialog("提示", "该卡（" + card.cardNo + "）登记证件信息缺失或格式错误!", "", "", null, null);
                    return;
                }

                // Applies only when the extractor has a validator. Extracted gender 1 with
                // genderLimit "2" is refused with the female-only message, and the next check does
                // the same for gender 2 with limit "1".
                if (infoExtractor.validator != null ? ((infoExtractor.getGender() == 1 || (infoExtractor.validator == null && card.gender != null && card.gender == 1)) && standardDept != null && standardDept.genderLimit != null && TextUtils.equals("2", standardDept.genderLimit)) : false) {
                    showAlertDialog("提示", "该科室只支持女性就诊", "", "", null, null);
                    return;
                }

                if (infoExtractor.validator != null ? ((infoExtractor.getGender() == 2 || (infoExtractor.validator == null && card.gender != null && card.gender == 2)) && standardDept != null && standardDept.genderLimit != null && TextUtils.equals("1", standardDept.genderLimit)) : false) {
                    showAlertDialog("提示", "该科室只支持男性就诊", "", "", null, null);
                    return;
                }

                // One hospital code limits the department matched by isSpecialClinicDept to card
                // types "1" and "4". Two other hospital codes apply the same limit when
                // firstDeptCode is "1stDept3" or "3".
                if (TextUtils.equals("310112450", hospitalCode)) {
                    if (isSpecialClinicDept() && (!TextUtils.equals(card.cardType, "1") && !TextUtils.equals(card.cardType, "4"))) {
                        showAlertDialog("提示", "该科室只能选择自费卡就诊！", "", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }, null);
                        return;
                    }
                } else if ((TextUtils.equals(hospitalCode, "42504704X00") || TextUtils.equals(hospitalCode, "425047103"))
                        && ((TextUtils.equals(firstDeptCode, "1stDept3") || TextUtils.equals(firstDeptCode, "3")))) {//特需门诊 仅可自费预约
                    if (!TextUtils.equals(card.cardType, "1") && !TextUtils.equals(card.cardType, "4")) {
                        showAlertDialog("提示", "特需门诊只能选择自费卡就诊！", "", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        }, null);
                        return;
                    }
                }

                // RegisterLogic decides, from the card and the department rules, whether this card
                // type is barred; the dialog names the type through CardUtil.
                if (RegisterLogic.getInstance().isCardTypeDenied(card, standardDept)) {
                    showAlertDialog("提示", "该科室不能使用" + CardUtil.getCardTypeName(card) + "预约挂号！", "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }, null);
                    return;
                }

                // An empty message means the age fits, or that no age rule could be applied.
                String errorMessage = getAgeLimitMessage(infoExtractor);
                if (!TextUtils.isEmpty(errorMessage)) {
                    showAlertDialog("提示", errorMessage, "", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    }, null);
                } else {
                    //走可挂号流程,给出确认提示
                    boolean isRegisterAllowed = false;
                    final String confirmMsg;
                    if (TextUtils.equals("register", fromSource)) {//挂号
                        // A payable value of 0 blocks same-day registration outright and leaves
                        // isRegisterAllowed false, so no confirm dialog follows.
                        if (standardDept != null && standardDept.payable != null && standardDept.payable == 0) {
                            showAlertDialog("提示", "该科室暂不支持当日挂号，如有疑问请电话咨询或意见反馈!", "", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            }, null);
                        } else if (standardDept != null && standardDept.denyPayCard != null && !TextUtils.isEmpty(standardDept.denyPayCard)) {
                            //科室限制了部分就诊卡当日挂号
                            isRegisterAllowed = RegisterLogic.getInstance().isPayCardDenied(card.cardType, standardDept);

                            // With a non-empty denyPayCard, registration goes ahead when
                            // RegisterLogic.isPayCardDenied returns true; false shows the
                            // card-type refusal.
                            if (!isRegisterAllowed) {
                                showAlertDialog("提示", "该科室暂不支持使用" + CardUtil.getCardTypeName(card) + "当日挂号，如有疑问请电话咨询或意见反馈!", "", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                }, null);
                            }
                        } else if (TextUtils.equals("42504704X00", hospitalCode) || TextUtils.equals("425047103", hospitalCode) || TextUtils.equals("747272143", hospitalCode)) {
                            // At these three hospital codes, only card types "1" and "4" may
                            // register for the same day.
                            isRegisterAllowed = TextUtils.equals(card.cardType, "1") || TextUtils.equals(card.cardType, "4");
                            if (!isRegisterAllowed) {
                                showAlertDialog("提示", "只能使用自费卡挂号！", "", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                }, null);
                            }
                        } else if (TextUtils.equals(card.cardType, "20")) {
                            // Card type "20" is refused for same-day registration, and
                            // isRegisterAllowed stays false.
                            showAlertDialog("提示", "不能使用虚拟卡挂号！", "", "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            }, null);
                        } else {
                            isRegisterAllowed = true;
                        }

                        if (isRegisterAllowed) {
                            // Card type "7" shows the identity number masked by
                            // JieyiTextUtil.maskSegment in place of the card number. Other types
                            // show the patient name, the card name from ModelCache and the card
                            // number.
                            confirmMsg = (TextUtils.equals(card.cardType, "7") ? (card.patientName + "-" + (ModelCache.getInstance().getCardName(card.cardType)) + "-" + JieyiTextUtil.maskSegment(card.identifyNo, 2, 3)) : (card.patientName + "-" + (ModelCache.getInstance().getCardName(card.cardType)) + "-" + card.cardNo));
                            showAlertDialog(this, "提交挂号", confirmMsg, "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Medical or social cards are not submitted here. A type 2
                                    // mini-program dialog instead receives the URL-encoded JSON of
                                    // a YBRegisteredModel with appointment type "dr", the login
                                    // token, and the arrangement and card details.
                                    if(CardUtil.isMedicalOrSocialCard(card)){
                                        smallProgramDialog = new SelectSmallProgramDialog(context, 2);
                                        YBRegisteredModel model = new YBRegisteredModel();
                                        model.setAppointmentType("dr");
                                        model.setCardNo(card.cardNo.trim());
                                        model.setCardType(card.cardType);
                                        model.setToken(AppApplication.loginToken);
                                        YBRegisteredModel.JsonBean jsonBean = new YBRegisteredModel.JsonBean();
                                        jsonBean.setArrangementCode(arrangement.arrangementCode);
                                        jsonBean.setHospitalCode(arrangement.hospitalCode);
                                        jsonBean.setCardNo(card.cardNo.trim());
                                        jsonBean.setIdentifyNo(card.identifyNo);
                                        jsonBean.setPatientName(card.patientName.trim());
                                        jsonBean.setCardType(card.cardType);
                                        // The card's own phone is preferred; without one, the
                                        // logged-in user's phone number is sent.
                                        if (!StringUtil.isEmpty(card.phone)) {
                                            jsonBean.setPhone(card.phone);
                                        } else {
                                            jsonBean.setPhone(AppApplication.currentUser.telePhoneNo);
                                        }
                                        model.setJson(jsonBean);
                                        smallProgramDialog.show();
                                        smallProgramDialog.updateExplanation(2);
                                        try {
                                            // The model is serialized with fastjson and then
                                            // URL-encoded as UTF-8, a charset every Java runtime
                                            // must support.
                                            smallProgramDialog.setParams(
                                                    URLEncoder.encode(JSON.toJSONString(model), "utf-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        submitRegisterTask = new SubmitRegisterTask(card);
                                        submitRegisterTask.execute();
                                    }

                                }
                            }, null);
                        }
                    } else {//预约
                        // In this method the appointment confirmation submits SubmitTask directly,
                        // without the server check that validateAppointment runs.
                        confirmMsg = (TextUtils.equals(card.cardType, "7") ? (card.patientName + "-" + (ModelCache.getInstance().getCardName(card.cardType)) + "-" + JieyiTextUtil.maskSegment(card.identifyNo, 2, 3)) : (card.patientName + "-" + (CardUtil.getCardTypeName(card)) + "-" + card.cardNo));
                        showAlertDialog(this, "提交预约", confirmMsg, "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitTask = new SubmitTask(card);
                                submitTask.execute();
                            }
                        }, null);
                    }
                }


            }
        }
    }

    /**
     * Appointment path. After the same identity-data checks as registration, it asks the server
     * through ApplyValidateTask whether this card may book the department on the arrangement date.
     * The progress dialog is dismissed on each local failure because it may still be up from
     * QueryArchivesTask.
     */
    public final void validateAppointment(JieyiCard card) {
        if (card == null) {
            openBindCard(false);
        } else {
            if (JieyiTextUtil.isEmptyValue(card.identifyNo)) {
                dismissProgressDialog();
                showAlertDialog("提示", "该就诊卡没有查询到登记证件信息!", "", "", null, null);
            } else {
                IdcardInfoExtractor infoExtractor = new IdcardInfoExtractor(card);
                if (!(infoExtractor.validator != null || (card.gender != null && (card.gender == 1 || card.gender == 2) && !TextUtils.isEmpty(card.birthday) && DateUtil.isValidDate(card.birthday, "yyyy-MM-dd")))) {
                    dismissProgressDialog();
                    showAlertDialog("提示", "该卡（" + card.cardNo + "）登记证件信息缺失或格式错误!", "", "", null, null);
                    return;
                }

                String cardNO = card.cardNo;
                String cardType = card.cardType;
                // The clinic date comes from the arrangement, which must be non-null here.
                String clinicDate = arrangement.date;
                String deptCode = doctor != null ? doctor.departmentCode : (department != null ? department.code : arrangement.departmentCode);
                applyValidateTask = new ApplyValidateTask(hospitalCode, deptCode, cardType, cardNO, clinicDate, card);
                applyValidateTask.execute();
            }
        }
    }

    /**
     * Defines no onPreExecute, so it opens no progress dialog of its own; its onPostExecute
     * dismisses whatever dialog the archive lookup left up.
     */
    private class ApplyValidateTask extends AsyncTask<Void, Void, ResultModel<ResponseVo>> {
        public String hospitalCode;
        public String deptCode;
        public String cardType;
        public String cardNo;
        public String clinicDate;
        public JieyiCard card;

        public ApplyValidateTask(String hospitalCode, String deptCode, String cardType, String cardNo, String clinicDate, JieyiCard card) {
            this.hospitalCode = hospitalCode;
            this.deptCode = deptCode;
            this.cardType = cardType;
            this.cardNo = cardNo;
            this.clinicDate = clinicDate;
            this.card = card;
        }

        @Override
        public ResultModel<ResponseVo> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            map.put("deptCode", deptCode);
            map.put("cardType", cardType);
            map.put("cardNo", cardNo);
            map.put("clinicDate", clinicDate);
            return HttpApiJieyi.postMapList(context, ResponseVo.class, "schedule/applyValidate", map);
        }

        @Override
        public void onPostExecute(ResultModel<ResponseVo> resultModel) {
            super.onPostExecute(resultModel);
            dismissProgressDialog();
            if (resultModel != null && resultModel.statue == 1 && resultModel.data != null) {
                if (resultModel.data.code == 0) {//表示可以预约
                    confirmAppointment(card);
                } else {
                    // A non-zero code shows the server's message when there is one, otherwise a
                    // generic toast. A failed or empty response gets the same toast.
                    if (!TextUtils.isEmpty(resultModel.data.msg)) {
                        showAlertDialog("提示", resultModel.data.msg, "确定", "", null, null);
                    } else {
                        showToast("预约挂号校验失败");
                    }
                }
            } else {
                showToast("预约挂号校验失败");
            }
        }
    }

    public final void confirmAppointment(final JieyiCard card) {
        // Same text as in validateCardForRegister's appointment branch: a masked identity number
        // for card type "7", otherwise the CardUtil type name and the card number.
        String confirmMsg = (TextUtils.equals(card.cardType, "7") ? (card.patientName + "-" + (ModelCache.getInstance().getCardName(card.cardType)) + "-" + JieyiTextUtil.maskSegment(card.identifyNo, 2, 3)) : (card.patientName + "-" + (CardUtil.getCardTypeName(card)) + "-" + card.cardNo));
        showAlertDialog(this, "提交预约", confirmMsg, "确定", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTask = new SubmitTask(card);
                submitTask.execute();
            }
        }, null);
    }

    /**
     * Both branches open BindCardActivity under request 120, so a successful bind reloads the
     * list.
     */
    public final void openBindCard(boolean hasArchives) {
        Intent intent = null;
        if (TextUtils.equals(fromSource, "register")) {
            intent = new Intent(context, BindCardActivity.class);
        } else {
            intent = new Intent(context, BindCardActivity.class);
        }
        startActivityForResult(intent, 120);
    }

    /**
     * 提交预约申请
     */
    private class SubmitTask extends AsyncTask<Void, Void, ResultModel<JieyiScheduleRecord>> {
        public JieyiCard card;

        public SubmitTask(JieyiCard card) {
            this.card = card;
        }

        @Override
        public ResultModel<JieyiScheduleRecord> doInBackground(Void... params) {
            // The map carries the hospital, arrangement, card and patient details plus the fee,
            // the login name and a pre-consultation id.
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hospitalCode);
            map.put("arrangementCode", arrangement.arrangementCode);
            map.put("identifyNo", card.identifyNo);
            map.put("cardNo", card.cardNo.trim());
            map.put("cardType", card.cardType);
            map.put("patientName", card.patientName.trim());
            map.put("gender", card.gender);
            if (!StringUtil.isEmpty(card.phone)) {
                map.put("telephone", card.phone);
            } else {
                map.put("telephone", AppApplication.currentUser.telePhoneNo);
            }

            map.put("fee", arrangement.price);
            map.put("username", AppApplication.currentUser.loginName);
            // The pre-consultation id is read from shared preferences under "sessionId" and is
            // empty when nothing is stored.
            map.put("preConsultationId", SharePreferenceHelp.getDefaultString(AppointChooseCardActivity.this, "sessionId", ""));
            // The request is serialized into Constants.requestParams so onPostExecute can log it
            // together with the response under "C06".
            Constants.requestParams = HttpApiJieyi.mapToJson(map);
            return HttpApiJieyi.postMapList(context, JieyiScheduleRecord.class, "schedule/apply", map);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiScheduleRecord> resultModel) {
            super.onPostExecute(resultModel);
            // Nulling the field after dismissal makes the next submission build a new dialog.
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
                progressDialog3 = null;
            }

            if (resultModel != null) {
                if (resultModel.statue == 1 && resultModel.data != null) {
                    LogSingleton.getInstance().saveLog("C06", Constants.requestParams, JSON.toJSONString(resultModel.data));
                    // The notice is assembled from up to three parts. For example, card type "4"
                    // at a hospital other than the two named gives this base text, then the
                    // documents reminder, then the default cancellation text. Card type "20"
                    // replaces the base text with the self-service machine text plus the
                    // cancellation part, with no card reminder.
                    String notice1 = "请在当天预约就诊时间前付费；可以在我的我的预约查看本次预约记录；";
                    String notice = "";
                    if (TextUtils.equals(hospitalCode, "425047103")) {
                        notice = "如需取消请在就诊前一天完成,具体查看预约详情";
                    } else if (TextUtils.equals(hospitalCode, "747272143")) {
                        notice = "\n\n如需取消请在就诊前一天前完成";
                    } else {
                        notice = "如需取消请在就诊前一天前完成";
                    }
                    String notice2 = "";
                    if (TextUtils.equals(card.cardType, "7")) {
                        notice2 = "就诊当天请出示您的闵行电子卡;";
                    } else {
                        notice2 = "当天请携带您的身份证、预约卡和病历本;";
                    }
                    if (TextUtils.equals(card.cardType, "20")) {
                        notice1 = "请在就诊时间前到医院自助机，完成闵行捷医电子就诊卡替换及挂号,有任何问题可到咨询台或找自助机服务人员进行咨询,";
                        notice1 += notice;
                    } else if (TextUtils.equals(hospitalCode, "747272143")) {
                        notice1 = "可以在我的预约记录查看本次预约就诊";
                        notice1 += notice2;
                        notice1 += notice;
                        notice1 += ",具体查看预约详情。";
                    } else {
                        notice1 += notice2;
                        notice1 += notice;
                    }
                    // The detail screen opens only after the success dialog is dismissed; the
                    // activity then reports RESULT_OK and finishes.
                    showAlertDialog("预约成功", notice1, "", "", null, null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(AppointChooseCardActivity.this, JieyiAppointDetailActivity.class);
                            intent.putExtra("confirm", resultModel.data);
                            intent.putExtra("from", "confirm");
                            startActivityForResult(intent, 110);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else if (!TextUtils.isEmpty(resultModel.message)) {
                    // Server-side failures with a message are logged under the same "C06" key,
                    // using the stored request.
                    LogSingleton.getInstance().saveLog("C06", Constants.requestParams, resultModel.message);
                    showAlertDialog("预约失败", "预约失败(" + resultModel.message + "),请重试。或返回查看预约说明，了解详情！", "", "", null, null);
                } else {
                    showAlertDialog("预约失败", "预约失败,请重试。或返回查看预约说明，了解详情！", "", "", null, null);
                }
            } else {
                // A null result means the request itself failed, so only a short retry toast is
                // shown.
                Toast.makeText(context, "请求失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Reuses an existing dialog if one is still set; otherwise it builds a non-cancelable
            // one sized by getDialogWidth.
            if (progressDialog3 == null)
                progressDialog3 = new ProgressDialog(context).build(false, getDialogWidth()).message("提交中...");
            progressDialog3.show();
        }
    }

    /**
     * 提交门诊挂号申请
     */
    private class SubmitRegisterTask extends AsyncTask<Void, Void, ResultModel<JieyiScheduleRecord>> {
        public JieyiCard card;
        public String errorMessage = "";

        public SubmitRegisterTask(JieyiCard card) {
            this.card = card;
        }

        @Override
        public ResultModel<JieyiScheduleRecord> doInBackground(Void... params) {
            // The arrangement check runs on the background thread before any request. A stopped
            // arrangement returns null with errorMessage set, which onPostExecute shows as a
            // reminder dialog.
            if (!RegisterLogic.getInstance().isArrangementActive(arrangement)) {
                errorMessage = "当前时间已停止挂号";
                return null;
            }

            HashMap<String, Object> map = new HashMap<>();
            // The hospital code here comes from the arrangement rather than from the activity's
            // hospitalCode extra.
            map.put("hospitalCode", arrangement.hospitalCode);
            map.put("arrangementCode", arrangement.arrangementCode);
            map.put("identifyNo", card.identifyNo);
            map.put("cardNo", card.cardNo.trim());
            // Card type "7" is submitted as type "4"; every other type is sent unchanged.
            if (TextUtils.equals(card.cardType, "7")) {
                map.put("cardType", "4");
            } else {
                map.put("cardType", card.cardType);
            }

            map.put("patientName", card.patientName.trim());
            if (!StringUtil.isEmpty(card.phone)) {
                map.put("phone", card.phone);
            } else {
                map.put("phone", AppApplication.currentUser.telePhoneNo);
            }
            map.put("preConsultationId", SharePreferenceHelp.getDefaultString(AppointChooseCardActivity.this, "sessionId", ""));
            return HttpApiJieyi.postMapList(context, JieyiScheduleRecord.class, "hospitalRegister/submit", map);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (progressDialog3 == null)
                progressDialog3 = new ProgressDialog(context).build(false, getDialogWidth()).message("提交中...");
            progressDialog3.show();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiScheduleRecord> resultModel) {
            super.onPostExecute(resultModel);
            if (progressDialog3 != null) {
                progressDialog3.dismiss();
                progressDialog3 = null;
            }

            if (resultModel != null) {
                if (resultModel.statue == 1 && resultModel.data != null) {
                    // After success, a department with a non-empty denyPayCard whose
                    // isPayCardDenied check is false goes to the appointment detail screen. Every
                    // other case is marked type "register" and sent to WXPayEntryActivity with the
                    // card number.
                    if (standardDept != null && standardDept.denyPayCard != null && !TextUtils.isEmpty(standardDept.denyPayCard) && !RegisterLogic.getInstance().isPayCardDenied(card.cardType, standardDept)) {
                        Intent intent = new Intent(AppointChooseCardActivity.this, JieyiAppointDetailActivity.class);
                        intent.putExtra("confirm", resultModel.data);
                        intent.putExtra("from", "confirm");
                        startActivityForResult(intent, 110);
                    } else {
                        resultModel.data.type = "register";
                        Intent intent = new Intent(AppointChooseCardActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("cardNo", card.cardNo);
                        intent.putExtra("appoint", resultModel.data);
                        intent.putExtra("from", "register");
                        startActivityForResult(intent, 130);
                    }

                    // The next screen has already been started, so this activity reports RESULT_OK
                    // and finishes at once, without waiting for that screen's result.
                    setResult(RESULT_OK);
                    finish();
                } else if (!TextUtils.isEmpty(resultModel.message)) {
                    showAlertDialog("挂号失败", "挂号失败," + resultModel.message, "", "", null, null);
                } else {
                    showAlertDialog("挂号失败", "挂号失败！", "", "", null, null);
                }
            } else {
                // A message set in doInBackground, such as the stopped-arrangement text, takes
                // priority over the generic retry toast.
                if (!TextUtils.isEmpty(errorMessage)) {
                    showAlertDialog("提醒", errorMessage, "", "", null, null);
                } else {
                    showToast("请求失败,请重试!");
                }
            }
        }
    }

    /**
     * Parses standardDept.ageRange with the RangeLang lexer and parser, walks the tree with
     * TreeListener to collect DateRange bounds, and compares the patient's age with each bound in
     * that bound's unit. Returns an empty string when there is no rule, no range or no violation.
     * A parse or walk exception is printed and also yields an empty string, because the message is
     * only assigned at the end.
     */
    public final String getAgeLimitMessage(IdcardInfoExtractor infoExtractor) {
        String errorMessage = "";
        if (null != standardDept && !JieyiTextUtil.isEmptyValue(standardDept.ageRange) && infoExtractor != null) {
            // Every "199" in the range text becomes "99" before parsing, and the changed text is
            // written back into standardDept.ageRange.
            standardDept.ageRange = standardDept.ageRange.replace("199", "99");
            RangeLangLexer lexer = new RangeLangLexer(CharStreams.fromString(standardDept.ageRange));
            RangeLangParser parser = new RangeLangParser(new CommonTokenStream(lexer));
            try {
                RangeLangParser.ProgContext context = parser.prog();
                ParseTreeWalker walker = new ParseTreeWalker();
                TreeListener listener = new TreeListener();
                walker.walk(listener, context);
                List<DateRange> ranges = listener.getRanges();

                if (null != ranges) {
                    // errorTriggered is shared by all ranges, so failing any one of them produces
                    // the message, and the message lists every range.
                    boolean errorTriggered = false;
                    int ageVal = 0;
                    if (ranges.size() > 0) {
                        String ageRangeMsg = "";
                        for (int i = 0; i < ranges.size(); i++) {
                            DateRange dateRange = ranges.get(i);

                            // Age is measured in the unit of the range's left bound: days or
                            // months since the birth date, or whole years from the extractor. An
                            // unknown unit leaves 0.
                            switch (dateRange.leftUnit) {
                                case 'd':
                                    ageVal = DateUtil.getDaysAgo(infoExtractor.getBirthDate());
                                    break;
                                case 'm':
                                    ageVal = DateUtil.getMonthsAgo(infoExtractor.getBirthDate());
                                    break;
                                case 'y':
                                    ageVal = infoExtractor.getAge();
                                    break;
                                default:
                                    ageVal = 0;
                                    break;
                            }

                            // Closed bounds accept equality and open bounds do not. For example,
                            // with a range of 18 years closed to 60 years open, age 60 passes the
                            // left test but fails the right one because 60 >= 60.
                            if (dateRange.leftClosed) {
                                ageRangeMsg += dateRange.leftValue + getDateUnitName(dateRange.leftUnit) + "(含)至";
                                if (ageVal < dateRange.leftValue) {
                                    errorTriggered = true;
                                }
                            } else {
                                ageRangeMsg += dateRange.leftValue + getDateUnitName(dateRange.leftUnit) + "至";
                                if (ageVal <= dateRange.leftValue) {
                                    errorTriggered = true;
                                }
                            }

                            if (dateRange.rightClosed) {
                                // The right bound's label also uses the left bound's unit name,
                                // matching the unit the age was measured in.
                                ageRangeMsg += dateRange.rightValue + getDateUnitName(dateRange.leftUnit) + "(含)";
                                if (ageVal > dateRange.rightValue) {
                                    errorTriggered = true;
                                }
                            } else {
                                ageRangeMsg += dateRange.rightValue + getDateUnitName(dateRange.leftUnit);
                                if (ageVal >= dateRange.rightValue) {
                                    errorTriggered = true;
                                }
                            }

                            // A Chinese comma separates the ranges; none is added after the last
                            // one.
                            if (ranges.size() > 1 && i < ranges.size() - 1) {
                                ageRangeMsg += "，";
                            }
                        }

                        if (errorTriggered) {
                            errorMessage = "该科室只能" + ageRangeMsg + "才能预约挂号！";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return errorMessage;
    }

    /**
     * Maps 'd', 'm' and 'y' to the day, month and full-year labels, and any other unit to an empty
     * string. The Character is unboxed for the switch, so a null unit would throw
     * NullPointerException.
     */
    public final String getDateUnitName(Character unit) {
        String name = "";
        switch (unit) {
            case 'd':
                name = "天";
                break;
            case 'm':
                name = "月";
                break;
            case 'y':
                name = "周岁";
                break;
            default:
                break;
        }

        return name;
    }
}
