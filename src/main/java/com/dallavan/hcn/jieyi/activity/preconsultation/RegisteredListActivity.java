/*
 * Loads and shows the current user's registration records at one hospital, whose code arrives as
 * the "orgId" intent extra. Loading runs in two background stages. QueryRegisteredListTask fetches
 * the user's cards, removes duplicate identity numbers and queries registrations for each one. It
 * then splits the records by whether LocalDataUtil marks their hospital as enabled. Enabled
 * records go straight to the list. The rest pass through QueryPurposeTask, which looks up each
 * record's department and visit purposes. The progress dialog and pull-to-refresh state are closed
 * by whichever stage finishes the load. Tapping an item's child view opens either a web page or a
 * purpose dialog.
 */
package com.dallavan.hcn.jieyi.activity.preconsultation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.xfxy.XFXYWebViewActivity;
import com.dallavan.hcn.jieyi.adapter.RegisteredListAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.ClinicPurposeDialog;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.PurposeModel;
import com.dallavan.hcn.jieyi.model.jieyi.RegisterInfoModel;
import com.dallavan.hcn.jieyi.model.jieyi.RegisteredRecordModel;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.Md5Util;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RegisteredListActivity extends BaseActivity {
    public SmartRefreshLayout smartRefreshLayout;
    public RecyclerView recyclerView;

    public RegisteredListAdapter adapter;

    /**
     * Holds the latest loading task so onDestroy can cancel it; each refresh replaces it with a
     * new instance.
     */
    public QueryRegisteredListTask registeredListTask;
    /**
     * Created lazily on the first tap and reused afterwards, being rebound to each tapped record.
     */
    public ClinicPurposeDialog purposeDialog;
    public QueryPurposeTask purposeTask;

    /**
     * Sent as hospitalCode in every registration and department query, and mapped through
     * getCodeByOrgCode to fill each record's hospitalCode.
     */
    public String orgId;

    /**
     * Ends by starting the first load, so the adapter and refresh layout must be created before
     * results can arrive.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("挂号记录");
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

        smartRefreshLayout = findViewById(R.id.srl_register_list);
        recyclerView = findViewById(R.id.rv_register_list);
        adapter = new RegisteredListAdapter(R.layout.item_register_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // 请求网络获取挂号记录
        loadRegisteredList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_list);
        // Read before findView, because findView immediately starts the query that uses it.
        orgId = getIntent().getStringExtra("orgId");
        findView();
        // Must follow findView, since the listeners attach to the adapter and refresh layout that
        // findView creates.
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The purpose task field stays null if no second stage has run.
        AsyncTaskUtil.cancelTask(registeredListTask);
        AsyncTaskUtil.cancelTask(purposeTask);
    }

    public final void setListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The record comes from the adapter's current data at the tapped position; the
                // hospital's enabled flag decides between the web page and the purpose dialog.
                JieyiScheduleRecord record = (JieyiScheduleRecord) adapter.getData().get(position);
                boolean isYwzEnabled = LocalDataUtil.getInstance().isYwzEnabled(record.hospitalCode);
                if (isYwzEnabled) {
                    startWebView(record);
                } else {
                    showPurposeDialog(record);
                }
            }
        });
        // The body is empty, so only item child views react to taps.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        // A refresh reruns the whole two-stage load; finishRefresh is called on every path that
        // ends it.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadRegisteredList();
            }
        });
    }

    /**
     * A new AsyncTask is created for every load, because one instance can only be executed once.
     */
    public final void loadRegisteredList() {
        registeredListTask = new QueryRegisteredListTask();
        registeredListTask.execute();
    }

    public final void showEmptyView() {
        // Inflated against the list's parent with attachToRoot false, so it gets layout params
        // without being added; the adapter shows it while its data is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_address_page, (ViewGroup) recyclerView.getParent(), false);
        TextView textView = emptyView.findViewById(R.id.tv_msg);
        textView.setText("未查到有预问诊的待就诊挂号记录");
        adapter.setEmptyView(emptyView);
    }

    /**
     * 获取挂号记录子线程
     */
    class QueryRegisteredListTask extends AsyncTask<Void, Void, List<JieyiScheduleRecord>> {

        public List<JieyiScheduleRecord> results;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        public List<JieyiScheduleRecord> doInBackground(Void... params) {
            // A fresh list on each run keeps refreshes from piling up records.
            results = new ArrayList<>();
            HashMap<String, Object> map = new HashMap<>();
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            final ResultModel model = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", map);
            // If the card query fails or returns no cards, the empty list is returned and
            // onPostExecute shows the empty view.
            if (model != null && model.statue == 1 && model.list != null && ((ArrayList) model.list).size() > 0) {
                //根据就诊人有效证件号码去重
                List<String> identifyList = getDistinctIdentifyNos((ArrayList<JieyiCard>) model.list);

                // Requests run one after another on the background thread, one per distinct
                // number; for example, three cards sharing two identity numbers cause two
                // requests.
                for (String identifyNo : identifyList) {
                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("hospitalCode", orgId);
                    queryParams.put("identityNo", identifyNo);
                    final ResultModel resultModel = HttpApiJieyi.postMapList(context, RegisteredRecordModel.class,
                            URLUtil.getBaseUrl() + "manageCard/registerInfo/query", (HashMap) queryParams, 4);
                    // A response adds records only when statue is 1, the code is exactly "00000"
                    // and the body is non-empty; otherwise that identity number adds nothing.
                    if (resultModel != null && resultModel.statue == 1 && resultModel.data != null
                            && TextUtils.equals("00000", ((RegisteredRecordModel) resultModel.data).getCode())
                            && ((RegisteredRecordModel) resultModel.data).getBody() != null
                            && ((RegisteredRecordModel) resultModel.data).getBody().size() > 0) {
                        for (RegisteredRecordModel.BodyBean bodyBean : ((RegisteredRecordModel) resultModel.data).getBody()) {
                            JieyiScheduleRecord record = new JieyiScheduleRecord();
                            record.clinicDate = bodyBean.getCLINICDATE();
                            record.registerNo = bodyBean.getREGISTERNO();
                            record.deptCode = bodyBean.getREGISTERDEPTCODE();
                            record.deptName = bodyBean.getDEPTNAME();
                            // Taken from orgId, not from the response, so every record in a run
                            // gets the same code; isYwzEnabled and getHospitalByCode later look
                            // records up by it.
                            record.hospitalCode = LocalDataUtil.getInstance().getCodeByOrgCode(orgId); //转化成基层的机构代码
                            record.patientName = bodyBean.getPATIENTNAME();
                            record.scheduleTime = bodyBean.getREGISTERDATE();
                            record.doctorName = bodyBean.getDOCTORNAME();
                            record.cardType = bodyBean.getCARDTYPE();
                            record.cardNo = bodyBean.getCARDNO();
                            record.doctorNo = bodyBean.getDOCTORID();
                            // Stores the number that was queried; startWebView encrypts it into
                            // the page address.
                            record.identifyNo = identifyNo;
                            results.add(record);
                        }
                    }
                }
            }
            return results;
        }

        @Override
        public void onPostExecute(final List<JieyiScheduleRecord> list) {
            super.onPostExecute(list);
            if (list.size() > 0) {
                List<JieyiScheduleRecord> sentJieyiRecords = new ArrayList<>();
                List<JieyiScheduleRecord> jieyiRecords = new ArrayList<>();
                //按医院是否开通预问诊分组
                for (JieyiScheduleRecord item : list) {
                    boolean isNeedSent = LocalDataUtil.getInstance().isYwzEnabled(item.hospitalCode);
                    if (isNeedSent) {
                        sentJieyiRecords.add(item);
                    } else {
                        jieyiRecords.add(item);
                    }
                }
                // If every record belongs to an enabled hospital, the second stage is skipped and
                // loading ends here. With exactly one such record, its web page also opens at
                // once; with two or more, only the list is shown.
                if (jieyiRecords.size() == 0) {
                    dismissProgressDialog();
                    smartRefreshLayout.finishRefresh();
                    adapter.setNewData(sentJieyiRecords);
                    if (sentJieyiRecords.size() == 1) {
                        startWebView(sentJieyiRecords.get(0));
                    }
                } else {
                    // The progress dialog and refresh stay open here; QueryPurposeTask closes them
                    // and passes the enabled records through.
                    queryPurposes(jieyiRecords, sentJieyiRecords);
                }
            } else {
                // With no records at all, the list is cleared and the empty view is installed.
                dismissProgressDialog();
                smartRefreshLayout.finishRefresh();
                adapter.setNewData(new ArrayList<JieyiScheduleRecord>());
                showEmptyView();
            }
        }
    }

    public final void showPurposeDialog(final JieyiScheduleRecord record) {
        if (purposeDialog == null) {
            purposeDialog = new ClinicPurposeDialog(this);
        }
        // Shown before bindSchedule is called with the tapped record.
        purposeDialog.show();
        purposeDialog.bindSchedule(record);
    }

    /**
     * 打开预问诊页面
     */
    public final void startWebView(JieyiScheduleRecord registerDate) {
        // The hospital found by the record's code supplies both the secret key and the
        // organisation code used in the address.
        JieyiHospital hospital = LocalDataUtil.getInstance().getHospitalByCode(registerDate.hospitalCode);
        String secret = hospital.xfSecretKey;
        String orgCode = hospital.xfCode;
        // The sign is the MD5 of the department code followed by the secret; for example, dept
        // "A1" and key "k" give md5("A1k").
        String sign = Md5Util.md5(registerDate.deptCode + secret);
        // The schedule time is parsed with the pattern "yyyy-MM-dd" into milliseconds and sent as
        // regtimestamp.
        long time = DateUtil.parseToMillis(registerDate.scheduleTime, "yyyy-MM-dd");
        // The identity number is DES-encrypted to Base64, then URL-encoded so that characters like
        // '+', '/' and '=' survive in the query string.
        String identifyNo = URLEncoder.encode(DesUtil.encryptToBase64String(registerDate.identifyNo));
        String url = "https://inquiry.iflyhealth.com/wx#/official/" + orgCode+"?deptcode=" + registerDate.deptCode +
                "&device=qr&idcard="+ registerDate.cardNo + "&idno=" + identifyNo + "&sign=" + sign + "&userid=" +
                AppApplication.currentUser.loginName + "&regtimestamp=" + time;
        Intent intent = new Intent(this, XFXYWebViewActivity.class);
        // The target activity receives the full address in "url" and the marker "ywz" in "from".
        intent.putExtra("url", url);
        intent.putExtra("from", "ywz");
        startActivity(intent);
    }

    /**
     * 根据预约人有效证件号去重
     */
    public static List<String> getDistinctIdentifyNos(ArrayList<JieyiCard> userCardBeans) {
        // Cards whose type is "20" are skipped before deduplication. Passing the list through a
        // HashSet drops repeats but does not keep input order; for example, [A type 1, B type 20,
        // A type 1] gives [A].
        List<String> identifyNos = new ArrayList<>();
        for (JieyiCard userCard : userCardBeans) {
            //跳过证件类型为20的卡
            if(!TextUtils.equals("20",userCard.cardType)){
                identifyNos.add(userCard.identifyNo);
            }
        }
        HashSet<String> hashSet = new HashSet<>(identifyNos);
        identifyNos.clear();
        identifyNos.addAll(hashSet);
        return identifyNos;
    }

    public final void queryPurposes(List<JieyiScheduleRecord> jieyiRecords, List<JieyiScheduleRecord> sentRecords) {
        // The task keeps both groups so it can merge them into one result list.
        purposeTask = new QueryPurposeTask(jieyiRecords, sentRecords);
        purposeTask.execute();
    }

    class QueryPurposeTask extends AsyncTask<Void, Void, List<JieyiScheduleRecord>> {

        /**
         * These records still need purposes; each is kept only if a non-empty purpose list is
         * found for it.
         */
        public List<JieyiScheduleRecord> records;
        /**
         * These records skip the purpose lookup and are appended unchanged.
         */
        public List<JieyiScheduleRecord> ywzRecords;

        public List<JieyiScheduleRecord> results;

        public QueryPurposeTask(List<JieyiScheduleRecord> jieyiRecords, List<JieyiScheduleRecord> sentRecords) {
            records = jieyiRecords;
            ywzRecords = sentRecords;
            results = new ArrayList<>();
        }

        @Override
        public List<JieyiScheduleRecord> doInBackground(Void... voids) {
            // Each record costs two sequential requests: a department mapping, then a purpose
            // query built from that mapping.
            for (JieyiScheduleRecord item : records) {
                //1、查询基层科室信息
                HashMap<String, String> params = new HashMap<>();
                params.put("hospitalCode", orgId);
                params.put("registerDeptCode", item.deptCode);
                final ResultModel model = HttpApiJieyi.postMapList(context, RegisterInfoModel.class,
                        URLUtil.getBaseUrl() + "manageCard/registerInfo/queryCityDept", (HashMap) params, 4);
                // Only a statue of 1, a code of "00000" and a body yield the city department code
                // and health organisation code used next.
                if (model.statue == 1 && model.data != null
                        && TextUtils.equals("00000", ((RegisterInfoModel) model.data).getCode())
                        && ((RegisterInfoModel) model.data).getBody() != null) {
                    String cityDeptCode = ((RegisterInfoModel) model.data).getBody().getCityDeptCode();
                    String healthOrgCode = ((RegisterInfoModel) model.data).getBody().getHealthOrgCode();

                    //2、查询就诊意图
                    HashMap<String, String> parames = new HashMap<>();
                    parames.put("orgId", healthOrgCode);
                    parames.put("deptId", cityDeptCode);
                    // The purpose query also carries the record's converted hospitalCode as
                    // unofficialOrgId.
                    parames.put("unofficialOrgId", item.hospitalCode);
                    final ResultModel purposeModelResultModel = HttpApiJieyi.postMapList(context, PurposeModel.class, URLUtil.getBaseUrl() + "manageCard/registerInfo/queryPurpose", (HashMap) parames, 4);
                    if (purposeModelResultModel != null && purposeModelResultModel.statue == 1 && purposeModelResultModel.data != null &&
                            TextUtils.equals("00000", ((PurposeModel) purposeModelResultModel.data).getCode()) && ((PurposeModel) purposeModelResultModel.data).getBody() != null
                            && ((PurposeModel) purposeModelResultModel.data).getBody().size() > 0) {
                        // This writes the purposes onto the same record object the first task
                        // created.
                        item.purpose = ((PurposeModel) purposeModelResultModel.data).getBody();
                        results.add(item);
                    }
                }
            }
            // Enabled records go after the records with purposes; for example, two plain records
            // (one with purposes) and one enabled record give [purpose record, enabled record].
            if (ywzRecords != null && ywzRecords.size() > 0) {
                results.addAll(ywzRecords);
            }
            return results;
        }

        @Override
        public void onPostExecute(List<JieyiScheduleRecord> recordList) {
            super.onPostExecute(recordList);
            // Closes the dialog opened in the first task's onPreExecute.
            dismissProgressDialog();
            smartRefreshLayout.finishRefresh();
            // Unlike the first stage, no web page opens automatically here, even when a single
            // record is left.
            if (recordList.size() > 0) {
                adapter.setNewData(recordList);
            } else {
                adapter.setNewData(new ArrayList<JieyiScheduleRecord>());
                showEmptyView();
            }
        }
    }
}
