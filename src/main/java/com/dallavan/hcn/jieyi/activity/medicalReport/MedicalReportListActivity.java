/*
 * Shows the physical-exam reports for one identity number and opens a chosen report in the in-app
 * web view. The identity number and name arrive as intent extras. findView reads them, builds the
 * adapter with the name, and starts QueryReportTask. That task posts the number with the login
 * name, then fills the list or shows an empty-state message. queryReportTask holds the task last
 * started, so a reload or onDestroy can cancel it.
 */
package com.dallavan.hcn.jieyi.activity.medicalReport;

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
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.adapter.MedicalReportListAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.ReportResultModel;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;

/**
 * 查看体检报告
 */
public class MedicalReportListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public MedicalReportListAdapter adapter;
    public String identifyNo;
    public String name;
    public QueryReportTask queryReportTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_report_list);
        findView();
    }

    public void findView() {
        // Either extra may be missing; the query then sends null, and the adapter gets a null
        // name.
        identifyNo = getIntent().getStringExtra("identifyNo");
        name = getIntent().getStringExtra("name");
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
        recyclerView = findViewById(R.id.rv_medical_report_list);
        adapter = new MedicalReportListAdapter(R.layout.item_medical_report,name);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each item is a report entry from the last successful query; its report URL is
                // loaded as the detail page titled 报告详情.
                ReportResultModel.DataDTO dataDTO = (ReportResultModel.DataDTO) adapter.getData().get(position);
                Intent intent = new Intent(MedicalReportListActivity.this, WebViewActivity.class);
                intent.putExtra("title", "报告详情");
                intent.putExtra("url", dataDTO.getReportUrl());
                startActivity(intent);
            }
        });
        loadReports();
    }

    public final void loadReports() {
        // Only one query task is kept in the field; the previous one is handed to cancelTask
        // before a new one replaces it.
        AsyncTaskUtil.cancelTask(queryReportTask);
        queryReportTask = null;
        queryReportTask = new QueryReportTask();
        queryReportTask.execute();
    }
    public final void setEmptyView() {
        // The view is inflated against the RecyclerView's parent without attaching it, so that
        // parent's layout params apply while the adapter takes ownership of the view.
        View mView = LayoutInflater.from(this).inflate(R.layout.my_view_empty, (ViewGroup) recyclerView.getParent(), false);;
        TextView textViewMessage =  mView.findViewById(R.id.textViewMessage);
        textViewMessage.setText("暂无您的报告信息\n");
        adapter.setEmptyView(mView);
    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.cancelTask(queryReportTask);
        queryReportTask = null;
        super.onDestroy();
    }
    class QueryReportTask extends AsyncTask<Void, Void, ResultModel<ReportResultModel>> {

        // 查看该用户体检报告
        @Override
        public ResultModel<ReportResultModel> doInBackground(Void... params) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("identifyNo", identifyNo);
            // As in the person list, currentUser has to be set when this runs in the background.
            map.put("loginName",AppApplication.currentUser.loginName);
            return HttpApiJieyi.postMapList(context, ReportResultModel.class,"healthExamination/queryReport",map);
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }
        @Override
        public void onPostExecute(ResultModel<ReportResultModel> model) {
            super.onPostExecute(model);
            dismissProgressDialog();
            // Results: code 200 with entries fills the list, code 200 with no entries shows the
            // empty view, and any other code shows the empty view and toasts a non-empty server
            // message. When statue is not 1 or data is null, the list is left unchanged and only
            // the progress dialog is dismissed.
            if (model.statue == 1&&model.data != null) {
                    if (model.data.getCode()==200){
                         if (!model.data.getData().isEmpty()){
                             adapter.setNewData(model.data.getData());
                         }else {
                             setEmptyView();
                         }
                    }else {
                        setEmptyView();
                        if (!TextUtils.isEmpty(model.data.getMsg())){
                            showToast(model.data.getMsg());
                        }
                    }
            }
        }
    }
}
