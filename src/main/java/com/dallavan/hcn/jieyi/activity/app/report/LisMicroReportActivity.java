/*
 * Shows one microbiology lab report. The report comes ready-made in the intent extra "vo", or,
 * when that extra is absent, it is fetched in the background using the "listVo" extra. The report
 * is held in reportVo, and setView copies it into text fields and two list views. findView must
 * run before setView, and reportVo must be set before setView is called.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.report.BioAdapter;
import com.dallavan.hcn.jieyi.adapter.report.PlantAdapter;
import com.dallavan.hcn.jieyi.api.HttpApi;
import com.dallavan.hcn.jieyi.model.app.report.ReportListVo;
import com.dallavan.hcn.jieyi.model.app.report.ReportVo;
import com.dallavan.hcn.jieyi.view.MaxListView;

import java.util.ArrayList;

/**
 * 功能：健康App_微生物报告详情界面
 */
public class LisMicroReportActivity extends BaseActivity {
    /**
     * Kept in a field so onDestroy can pass it to AsyncTaskUtil.cancelTask. It stays null when the
     * report came in the intent.
     */
    public GetDataTask getDataTask;
    /**
     * Only GetDataTask reads this, taking odsId and readFlag from it. It must therefore be present
     * whenever the "vo" extra is missing.
     */
    public ReportListVo listVo;
    private MaxListView lv_plant, lv_bio;
    public PlantAdapter plantAdapter;
    public BioAdapter bioAdapter;
    private ReportVo reportVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lis_micro_report);
        findView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy() aims to stop a late result from reaching setView
        // after the screen is gone.
        AsyncTaskUtil.cancelTask(getDataTask);
        super.onDestroy();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("检验报告详情");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                back();
            }
        });

        lv_plant = (MaxListView) findViewById(R.id.lv_plant);
        lv_bio = (MaxListView) findViewById(R.id.lv_bio);
    }

    /**
     * Prefers the report passed in the intent, so no network call is made. Only a missing "vo"
     * extra starts GetDataTask.
     */
    public void initData() {
        listVo = (ReportListVo) getIntent().getSerializableExtra("listVo");
        reportVo = (ReportVo) getIntent().getSerializableExtra("vo");
        if (reportVo != null) {
            setView();
        } else {
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }
    }

    /**
     * Keeps the first ten characters when the string is longer than nine. For example,
     * "abcdefghijkl" becomes "abcdefghij", a nine-character value is returned unchanged, and null
     * or empty input gives "".
     */
    public String getTime(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        } else {
            if (time.length() > 9) {
                return time.substring(0, 10);
            } else {
                return time;
            }
        }
    }

    /**
     * Replaces empty input, or the literal text "null" in any letter case (for example "NULL"),
     * with the placeholder 无. Any other value is shown as is.
     */
    public String getValue(String value) {
        if (StringUtil.isEmpty(value) || ("null".equals(value.toLowerCase()))) {
            return "无";
        } else {
            return value;
        }
    }

    public void setView() {
        ((TextView) findViewById(R.id.tv_labName)).setText(getValue(reportVo.labName));
        ((TextView) findViewById(R.id.tv_orgName)).setText(getValue(reportVo.orgName));
        ((TextView) findViewById(R.id.tv_rpOrgName)).setText(getValue(reportVo.rpOrgName));
        ((TextView) findViewById(R.id.tv_createDt)).setText(getTime(reportVo.createDt));
        ((TextView) findViewById(R.id.tv_reportDt)).setText(getTime(reportVo.reportDt));
        ((TextView) findViewById(R.id.tv_comment)).setText(getValue(reportVo.comment));

        // The title row's visibility follows only the plant list. The bio list has no matching
        // title toggle, and when bioDetails is empty it simply gets no adapter.
        LinearLayout ll_subject_title = (LinearLayout) findViewById(R.id.ll_subject_title);
        /** 皮加试项目菌列表 **/
        if (reportVo.plantDetails != null && reportVo.plantDetails.size() > 0) {
            ll_subject_title.setVisibility(View.VISIBLE);
            plantAdapter = new PlantAdapter(baseContext, reportVo.plantDetails);
            lv_plant.setAdapter(plantAdapter);
        } else {
            ll_subject_title.setVisibility(View.GONE);
        }

        /**
         * 药敏试项目菌
         */
        if (reportVo.bioDetails != null && reportVo.bioDetails.size() > 0) {
            bioAdapter = new BioAdapter(baseContext, reportVo.bioDetails);
            lv_bio.setAdapter(bioAdapter);
        }

    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ReportVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ReportVo> doInBackground(Void... params) {
            ArrayList<Object> paramList = new ArrayList<Object>();
            paramList.add(listVo.odsId);
            paramList.add(listVo.readFlag);
            // The server receives odsId first, then readFlag, in that positional order.
            return HttpApi.parserData(ReportVo.class, "*.jsonRequest",
                    "hcn.labReport", "getLabReport", paramList);
        }

        @Override
        protected void onPostExecute(ResultModel<ReportVo> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            // A statue of 1 means success. A successful reply with null data leaves the screen
            // unfilled, and any other status shows the result's own toast.
            if (result.statue == 1) {
                if (result.data != null) {
                    reportVo = result.data;
                    setView();
                }
            } else {
                result.showToast(baseContext);
            }
        }
    }
}
