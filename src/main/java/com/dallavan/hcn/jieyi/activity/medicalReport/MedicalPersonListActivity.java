/*
 * Lists the people whose physical-exam reports the logged-in user can look up, and leads to their
 * report list. On create it loads the user's cards, keeps one card per identity number, and adds a
 * footer where any identity number can be typed in. Choosing an entry whose number equals the
 * user's own opens the reports at once. Any other number goes through AuthenticateTask and then
 * GetRegisterUserInfoTask, which either opens the reports under the registered name or shows
 * AuthorizationDialog. The three task fields each hold the last started task so onDestroy can
 * cancel them.
 */
package com.dallavan.hcn.jieyi.activity.medicalReport;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.MedicalPersonListAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.AuthorizationDialog;
import com.dallavan.hcn.jieyi.model.jieyi.AuthorizeModel;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.MedicalPersonInfoModel;
import com.dallavan.hcn.jieyi.model.jieyi.MedicalReportResultModel;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 体检报告（身份列表）
 */
public class MedicalPersonListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public MedicalPersonListAdapter adapter;
    public GetCardListTask cardListTask;
    public GetRegisterUserInfoTask registerUserInfoTask;
    public AuthenticateTask authenticateTask;
    public AuthorizationDialog authorizationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_person_list);
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(cardListTask);
        AsyncTaskUtil.cancelTask(registerUserInfoTask);
        AsyncTaskUtil.cancelTask(authenticateTask);
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("体检报告");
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
        recyclerView = findViewById(R.id.rv_medical_person_list);
        adapter = new MedicalPersonListAdapter(R.layout.item_medical_person);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                JieyiCard card = (JieyiCard) adapter.getData().get(position);
                // 查询人的身份证号和自己身份证号相同时直接查看报告
                if (!TextUtils.isEmpty(card.identifyNo) && TextUtils.equals(card.identifyNo, AppApplication.currentUser.identifyNo)) {
                    openReportList(card.identifyNo, card.patientName);
                } else {
                    authenticate(card.identifyNo, card.patientName);
                }
            }
        });
        loadCardList();
    }

    public final void loadCardList() {
        cardListTask = new GetCardListTask();
        cardListTask.execute();
    }

    private class GetCardListTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiCard>>> {
        @Override
        public ResultModel<ArrayList<JieyiCard>> doInBackground(Void... voids) {
            HashMap<String,Object> params = new HashMap<>();
            // Cards are looked up by the current user's own identity number, so currentUser has to
            // be set before this screen opens.
            params.put("identifyNo", AppApplication.currentUser.identifyNo);
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiCard>> model) {
            super.onPostExecute(model);
            dismissProgressDialog();
            // On a failed request, a statue other than 1 or an empty list, the adapter keeps its
            // empty data, but the query footer is still added so a number can be typed in.
            if (model != null && model.statue == 1 && model.list != null && model.list.size() > 0) {
                // 每个证件号只保留一张卡
                List<String> identifyNos = distinctIdentifyNos(model.list);
                List<JieyiCard> cardList = new ArrayList<>();
                // Worked example: cards A(X, type 01), B(X, 02), C(Y, 20) and D(Z, 01) give the
                // numbers {X, Z}, and this loop keeps the first card in server order for each, A
                // and D. The kept card can itself be of type 20 if it precedes another card with
                // the same number.
                for (String identifyNo : identifyNos) {
                    for (JieyiCard card : model.list) {
                        if (!TextUtils.isEmpty(card.identifyNo) && TextUtils.equals(identifyNo, card.identifyNo)) {
                            cardList.add(card);
                            break;
                        }
                    }
                }
                adapter.setNewData(cardList);
            }
            addQueryFooter();
        }
    }

    // 去重后的证件号，跳过 cardType 为 "20" 的卡
    public static List<String> distinctIdentifyNos(ArrayList<JieyiCard> list) {
        List<String> result = new ArrayList<>();
        for (JieyiCard card : list) {
            if (!TextUtils.equals("20", card.cardType)) {
                result.add(card.identifyNo);
            }
        }
        Set<String> identifyNos = new HashSet<>(result);
        result.clear();
        result.addAll(identifyNos);
        return result;
    }

    public final void addQueryFooter() {
        View footer = getLayoutInflater().inflate(R.layout.medical_person_foot_view, null);
        EditText identifyCardEdit = footer.findViewById(R.id.et_identify_card);
        Button btnQuery = footer.findViewById(R.id.btn_query);
        adapter.addFooterView(footer);
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A typed number goes to authenticate with an empty name, so a successful check
                // fetches the registered name before the reports open.
                if (TextUtils.isEmpty(identifyCardEdit.getText().toString())){
                    showToast("请输入证件号");
                } else {
                    authenticate(identifyCardEdit.getText().toString(), "");
                }
            }
        });
    }

    /**
     * 校验查看身份
     */
    public final void authenticate(String identifyNo, String name) {
        // Only one check task is kept in the field; the previous one is handed to cancelTask
        // before it is replaced.
        AsyncTaskUtil.cancelTask(authenticateTask);
        authenticateTask = null;
        authenticateTask = new AuthenticateTask(identifyNo, name);
        authenticateTask.execute();
    }

    private class AuthenticateTask extends AsyncTask<Void, Void, ResultModel<AuthorizeModel>> {
        public String identifyNo;
        public String name;

        public AuthenticateTask(String identifyNo, String name) {
            this.identifyNo = identifyNo;
            this.name = name;
        }

        @Override
        public ResultModel<AuthorizeModel> doInBackground(Void... voids) {
            HashMap<String,Object> params = new HashMap<>();
            params.put("identifyNo", identifyNo);
            params.put("loginName", AppApplication.currentUser.loginName);
            return HttpApiJieyi.postMapList(context, AuthorizeModel.class, "healthExamination/authenticate", params);
        }

        @Override
        public void onPostExecute(ResultModel<AuthorizeModel> model) {
            super.onPostExecute(model);
            // Outcomes: code 200 with a name opens the reports directly. Code 200 without a name
            // fetches registration info with type 1. Any other code fetches it with type 2, which
            // ends in the authorization dialog. A statue other than 1, or null data, leads nowhere
            // and shows no message. This task shows no progress dialog.
            if (model.statue == 1 && model.data != null) {
                if (model.data.code == 200) {
                    if (!TextUtils.isEmpty(name)) { // 如果传名称，则可查看体检报告
                        openReportList(identifyNo, name);
                    } else { // 否则先获取登记的用户信息
                        fetchRegisterUserInfo(identifyNo,1);
                    }
                } else {
                    fetchRegisterUserInfo(identifyNo,2);
                }
            }
        }
    }

    /**
     * type 1 means the identity was accepted and the reports should open; type 2 means it was not,
     * and the person's info is shown for authorization instead.
     */
    public final void fetchRegisterUserInfo(String identifyNo,int type) {
        registerUserInfoTask = new GetRegisterUserInfoTask(identifyNo,type);
        registerUserInfoTask.execute();
    }

    public final void showAuthorizationDialog(MedicalPersonInfoModel medicalPersonInfoModel) {
        // The dialog is created once and reused; show() runs before fillPersonInfo, so the
        // person's fields are filled while it is already visible.
        if (authorizationDialog == null) {
            authorizationDialog = new AuthorizationDialog(MedicalPersonListActivity.this);
        }
        authorizationDialog.show();
        authorizationDialog.fillPersonInfo(medicalPersonInfoModel);
    }

    private class GetRegisterUserInfoTask extends AsyncTask<Void, Void, ResultModel<MedicalReportResultModel>>{
        public String identifyNo;
        public int type;

        public GetRegisterUserInfoTask( String identifyNo,int type){
            this.identifyNo=identifyNo;
            this.type=type;
        }

        @Override
        public ResultModel<MedicalReportResultModel> doInBackground(Void... voids) {
            HashMap<String,Object> params = new HashMap<>();
            params.put("identifyNo", identifyNo);
            return HttpApiJieyi.postMapList(context, MedicalReportResultModel.class, "healthExamination/getRegisterUserInfo", params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        public void onPostExecute(ResultModel<MedicalReportResultModel> model) {
            super.onPostExecute(model);
            dismissProgressDialog();
            if (model.statue == 1 && model.data != null) {
                if (model.data.code == 200) {
                    // model.data.data is a string that DesUtil.decryptBase64String turns into the
                    // JSON text fastjson maps to MedicalPersonInfoModel.
                    MedicalPersonInfoModel info = JSON.parseObject(DesUtil.decryptBase64String(model.data.data), MedicalPersonInfoModel.class);
                    if(type==1){
                        // With type 1 the report list gets the registered name, not the empty name
                        // passed from the footer query.
                        openReportList(info.identifyNo, info.name);
                    }else {
                        showAuthorizationDialog(info);
                    }

                } else {
                    //提示框
                    if (!TextUtils.isEmpty(model.data.msg)){
                        // A non-200 reply with an empty message ends silently after the progress
                        // dialog closes.
                        showToast(model.data.msg);
                    }

                }
            }
        }
    }

    // 查看体检报告
    public final void openReportList(String identifyNo, String name) {
        // MedicalReportListActivity reads both extras under the same keys: identifyNo drives its
        // query and name goes to its adapter.
        Intent intent = new Intent(MedicalPersonListActivity.this, MedicalReportListActivity.class);
        intent.putExtra("identifyNo", identifyNo);
        intent.putExtra("name", name);
        startActivity(intent);
    }
}
