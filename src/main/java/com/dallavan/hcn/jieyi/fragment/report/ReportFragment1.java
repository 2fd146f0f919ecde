/*
 * Shows one patient's medical reports for one hospital: lab reports when type is 0, or exam, ECG
 * and single-disease reports otherwise. Loading starts in loadDataIfReady once the fragment is
 * both resumed and visible to the user. onRefresh and updateCardAndHospital reset the shared state
 * and load again. Each request runs as an AsyncTask on the thread pool and is tracked in
 * pendingTasks. Its result is converted to JieyiReportVo, merged into reportList, re-sorted and
 * handed to the adapter. Lab and exam tasks count finished requests in requestCount to decide when
 * to hide the loading view and show the empty view.
 */
package com.dallavan.hcn.jieyi.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.adapter.report.JieyiReportAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.BaseFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiLisReport;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiRisReport;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * 显示报告列表
 * @ClassName ReportFragment1
 */
public class ReportFragment1 extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {
    /**
     * Supplies patientName and cardNo to every request; updateCardAndHospital can replace it.
     */
    public JieyiCard card;
    public WaterDropListView listView;
    public JieyiReportAdapter adapter;
    public JieyiHospital hospital;
    public ArrayList<JieyiReportVo> reportList;
    public int type = 0;//0代表检验，1代表检查
    /**
     * Set to true when a load starts, so later resume or visibility changes do not load twice;
     * cleared by onCreateView and updateCardAndHospital.
     */
    public boolean dataLoaded = false;
    public boolean userVisible = false;
    public boolean resumed = false;
    /**
     * Each onPostExecute checks this flag before touching the list, adapter or views.
     */
    public boolean destroyed = false;
    /**
     * Only lab and exam tasks increment this; each compares it with its own hospitalCount.
     */
    public int requestCount;
    /**
     * Holds every started task so a refresh, a card change or view destruction can cancel them.
     */
    private final List<AsyncTask<?, ?, ?>> pendingTasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass arguments holding "card" and "hospital"; a missing "type" falls
        // back to 0, the lab list.
        card = (JieyiCard) getArguments().getSerializable("card");
        hospital = (JieyiHospital) getArguments().getSerializable("hospital");
        type = getArguments().getInt("type", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        // The fragment can outlive its view, so a newly created view clears these flags and a
        // fresh load happens on the next resume.
        destroyed = false;
        dataLoaded = false;
        requestCount = 0;
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        // Cancels in-flight requests so their results are not merged for a view that no longer
        // exists.
        cancelPendingTasks();
        LogSingleton.getInstance().cancelTask();
    }

    private void cancelPendingTasks() {
        for (AsyncTask<?, ?, ?> task : pendingTasks) {
            // cancel(false) lets running background work finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no result is merged.
            task.cancel(false);
        }
        // Cleared after cancelling so the list does not grow across refreshes.
        pendingTasks.clear();
    }


    @Override
    public void onRefresh() {
        // In-flight tasks are cancelled before the list is cleared, so stale results cannot land
        // in the new list. requestCount restarts so it can match the new batch's hospitalCount.
        cancelPendingTasks();
        reportList.clear();
        adapter.clearData();
        requestCount = 0;
        if (type == 0) {
            loadLabReports();
        } else {
            loadRemoteReports();
        }
    }

    /**
     * Left empty because initView disables pull-to-load-more.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void startHint() {
    }

    @Override
    public void endHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown code never sets this back to false.
        resumed = true;
        loadDataIfReady();
    }

    /**
     * 加载远程报告，包括检查和单病种
     */
    public final void loadRemoteReports() {
        String hospitalCode = hospital.code;
        // With an empty hospital code, no request is sent and the empty view is shown at once.
        if (!TextUtils.isEmpty(hospitalCode)) {
            List<String> jieyiHospitals = new ArrayList<>();
            jieyiHospitals.add(hospitalCode);
            // Single-disease reports are fetched only when the hospital code is one of those kept
            // by filterHospitalCodes.
            List<String> blList = filterHospitalCodes(jieyiHospitals);
            //获取检查报告
            showLoadView();
            // The ECG request depends only on the card number. It does not increment requestCount,
            // so it plays no part in hiding the loading view.
            pendingTasks.add(new GetECGReport().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            for (String code : jieyiHospitals) {
                // hospitalCount is the list size, here 1. The first exam response therefore brings
                // requestCount to 1 and ends loading; ECG or single-disease results that arrive
                // later are still appended.
                pendingTasks.add(new GetExamReportTask(code, jieyiHospitals.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            }
            //获取单病种报告
            for (String code : blList) {
                pendingTasks.add(new GetBlReportTask(code, blList.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            }

        } else {
            showEmptyView();
        }
    }

    public final void loadLabReports() {
        String hospitalCode = hospital.code;
        if (!TextUtils.isEmpty(hospitalCode)) {
            List<String> jieyiHospitals = new ArrayList<>();
            jieyiHospitals.add(hospitalCode);
            showLoadView();
            for (String code : jieyiHospitals) {
                // One code means hospitalCount is 1, so the single lab response decides whether
                // the empty view is shown.
                pendingTasks.add(new GetLabReportTask(code,jieyiHospitals.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            }
        } else {
            showEmptyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the fragment is resumed; loadDataIfReady still waits for the
        // resumed flag.
        userVisible = isVisibleToUser;
        loadDataIfReady();
    }

    public final void initView() {
        reportList = new ArrayList<>();
        // Starts with no data; each task's onPostExecute supplies the merged list through setData.
        adapter = new JieyiReportAdapter(context,null);
        listView = (WaterDropListView) rootView.findViewById(R.id.waterDropListView);
        listView.setOverScrollMode(WaterDropListView.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setWaterDropListViewListener(this);
        // Only pull-to-refresh is used; onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        emptyLayout = new EmptyLayout(context, listView);
        emptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        emptyLayout.setEmptyMessage("暂无您的报告信息\n", R.id.textViewMessage);
    }

    public final void loadDataIfReady() {
        // All three conditions must hold. For example, visible but not yet resumed does nothing,
        // and the later onResume starts the load.
        if (!dataLoaded && userVisible && resumed) {
            dataLoaded = true;
            if (type == 0) {
                loadLabReports();
            } else {
                loadRemoteReports();
            }
        }
    }

    /**
     * 把检验报告和检查报告按报告时间倒序排序
     */
    public final void sortReports(List<JieyiReportVo> reports) {
        Collections.sort(reports, new Comparator<JieyiReportVo>() {
            @Override
            public int compare(JieyiReportVo lhs, JieyiReportVo rhs) {
                // Dates are compared as strings, with the larger string first. Reports with an empty
                // date sort after dated ones, and two empty dates compare as equal.
                if (!JieyiTextUtil.isEmptyValue(lhs.reportDt) && !JieyiTextUtil.isEmptyValue(rhs.reportDt)) {
                    // The arguments are swapped to give descending order, so the lexicographically
                    // larger date string comes first.
                    return rhs.reportDt.compareTo(lhs.reportDt);
                } else {
                    // If lhs is empty and rhs is dated, this gives 1 - 0 = 1, which places lhs
                    // after rhs.
                    return (JieyiTextUtil.isEmptyValue(lhs.reportDt) ? 1 : 0) - (JieyiTextUtil.isEmptyValue(rhs.reportDt) ? 1 : 0);
                }
            }
        });
    }

    /**
     * 获取检验报告
     *
     * @ClassName GetLabReportTask
     */
    private class GetLabReportTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiLisReport>>> {
        public String hospitalCode;
        /**
         * The number of lab tasks launched in the same batch; the task that brings requestCount up
         * to it ends loading.
         */
        public int hospitalCount;

        public GetLabReportTask(String hospitalCode, int hospitalCount) {
            this.hospitalCode = hospitalCode;
            this.hospitalCount = hospitalCount;
        }

        @Override
        public ResultModel<ArrayList<JieyiLisReport>> doInBackground(Void... params) {
            HashMap<String, Object> outmap = new HashMap<>();
            outmap.put("hospitalCode", hospitalCode);
            outmap.put("patientName", card.patientName);
            outmap.put("cardNo", card.cardNo);
            // Kept in the static Constants.requestParams so onPostExecute can log the request
            // together with the response.
            Constants.requestParams = HttpApiJieyi.mapToJson(outmap);
            return HttpApiJieyi.postMapModel(JieyiLisReport.class, "his/labReport", outmap);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiLisReport>> result) {
            super.onPostExecute(result);
            // Returns before counting, so nothing after onDestroyView touches the list or views.
            if (destroyed)
                return;
            // Counted even for a null or failed result, so loading still ends when every request
            // has finished.
            requestCount++;
            if (result != null) {
                // Success means statue 1 and a non-empty list. Anything else only logs the server
                // message under C02 when one is present.
                if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                    LogSingleton.getInstance().saveLog("C02", Constants.requestParams, JSON.toJSONString(result.list));
                    List<JieyiReportVo> labReports = convertLisReports(result.list, hospitalCode);
                    if (labReports != null && labReports.size() > 0) {
                        reportList.addAll(labReports);
                        // The whole list is re-sorted after each merge because tasks finish in any
                        // order.
                        sortReports(reportList);
                        adapter.setData(reportList);
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        LogSingleton.getInstance().saveLog("C02", Constants.requestParams,result.message);
                    }
                }
            }
            // For example, with one hospital the first completion gives 1 == 1. The empty view
            // appears only if no task has added a report by then.
            if (requestCount == hospitalCount) {
                hideLoadView();
                if (reportList.size() == 0) {
                    showEmptyView();
                }
            }
            // Ends the pull-to-refresh animation after every lab response, whatever its outcome.
            listView.stopRefresh();
        }
    }

    /**
     * 筛选出需要获取单病种报告的医院编码
     */
    public final List<String> filterHospitalCodes(List<String> hospitalCodes) {
        // Returns the input codes that match the three listed codes. Null or empty input yields an
        // empty list, so no single-disease task starts.
        List<String> blCodes = new ArrayList<>();
        if (hospitalCodes != null && hospitalCodes.size() > 0) {
            for (String code : hospitalCodes) {
                if (TextUtils.equals(code, "42504704X00") || TextUtils.equals(code,
                        "425047103") || TextUtils.equals(code, "310112204")) {
                    blCodes.add(code);
                }
            }
        }
        return blCodes;
    }

    public final List<JieyiReportVo> convertLisReports(List<JieyiLisReport> labReports, String hospitalCode) {
        List<JieyiReportVo> convertedLabReports = new ArrayList<>();
        for (JieyiLisReport lab : labReports) {
            // Lab entries without conventionalReport are dropped.
            if (lab.conventionalReport != null) {
                JieyiReportVo report = new JieyiReportVo();
                if (!TextUtils.isEmpty(lab.labName)) {
                    report.labName = lab.labName;
                } else {
                    // When the lab name is empty, the sample name is used as the display name.
                    report.labName = lab.labSampleName;
                }
                report.reportDt = lab.reportDate;
                report.createDt = lab.createDate;
                report.lisReport = lab;
                report.orgName = LocalDataUtil.getInstance().getTitleByCode(hospitalCode);
                // Lab entries get view type "01"; convertRisReports uses "1" for exam and ECG
                // entries and "2" for single-disease ones.
                report.reportViewType = "01";
                convertedLabReports.add(report);
            }
        }
        return convertedLabReports;
    }

    private class GetExamReportTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {
        public String hospitalCode;
        public int hospitalCount;

        public GetExamReportTask(String hospitalCode, int count) {
            this.hospitalCode = hospitalCode;
            this.hospitalCount = count;
        }

        @Override
        public ResultModel<ArrayList<JieyiRisReport>> doInBackground(Void... params) {
            HashMap<String, Object> inmap = new HashMap<>();
            inmap.put("hospitalCode", hospitalCode);
            inmap.put("patientName", card.patientName);
            inmap.put("cardNo", card.cardNo);
            Constants.requestParams = HttpApiJieyi.mapToJson(inmap);
            // Works like the lab task but posts to his/examReport and logs under C03.
            return HttpApiJieyi.postMapModel(JieyiRisReport.class, "his/examReport", inmap);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiRisReport>> result) {
            super.onPostExecute(result);
            Log.e("reportResult", "examReport******hospitalCode=" + hospitalCode);
            if (destroyed)
                return;
            requestCount++;
            if (result != null) {
                if (result.statue == 1 && result.list != null && result.list.size() > 0) {
                    LogSingleton.getInstance().saveLog("C03", Constants.requestParams, JSON.toJSONString(result.list));
                    List<JieyiReportVo> reports = convertRisReports(result.list, hospitalCode, "1");
                    if (reports != null && reports.size() > 0) {
                        reportList.addAll(reports);
                        sortReports(reportList);
                        adapter.setData(reportList);
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        LogSingleton.getInstance().saveLog("C03", Constants.requestParams,result.message);
                    }
                }
            }
            Log.e("examReport", "hospitals=" + hospitalCount + "***count=" + requestCount + "***hospitalCode=" + hospitalCode);
            // Uses the same completion rule as the lab task. For a single hospital, the exam
            // response alone decides the loading and empty state.
            if (requestCount == hospitalCount) {
                hideLoadView();
                if (reportList.size() == 0) {
                    showEmptyView();
                }
            }
            listView.stopRefresh();
        }

    }

    /**
     * Posts to his/blReport. Its result is only appended: it does not increment requestCount, set
     * requestParams, log, or stop the refresh animation.
     */
    private class GetBlReportTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {
        public String hospitalCode;
        public int hospitalCount;

        public GetBlReportTask(String hospitalCode, int hospitalCount) {
            this.hospitalCode = hospitalCode;
            this.hospitalCount = hospitalCount;
        }

        @Override
        public ResultModel<ArrayList<JieyiRisReport>> doInBackground(Void... params) {
            HashMap<String, Object> blmap = new HashMap<>();
            blmap.put("hospitalCode", hospitalCode);
            blmap.put("patientName", card.patientName);
            blmap.put("cardNo", card.cardNo);
            return HttpApiJieyi.postMapModel(JieyiRisReport.class, "his/blReport", blmap);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiRisReport>> bl) {
            super.onPostExecute(bl);
            Log.e("reportResult", "blReport******hospitalCode=" + hospitalCode);
            if (destroyed) {
                return;
            }
            if (bl != null && bl.statue == 1 && bl.list != null && bl.list.size() > 0) {
                List<JieyiReportVo> reports = convertRisReports(bl.list, hospitalCode, "2");
                // No null check is needed here, because convertRisReports always returns a list,
                // possibly empty.
                reportList.addAll(reports);
                sortReports(reportList);
                adapter.setData(reportList);
            }
        }
    }

    private class GetECGReport extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {

        @Override
        public ResultModel<ArrayList<JieyiRisReport>> doInBackground(Void... params) {
            String cardNo = card.cardNo;
            // The card number is appended directly to the query string.
            return HttpApiJieyi.requestListModel(JieyiRisReport.class, "ecg?barCode=" + cardNo,3);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiRisReport>> result) {
            super.onPostExecute(result);
            Log.e("reportResult", "ecgReport");
            if (destroyed)
                return;
            if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
                // Passing an empty hospital code makes convertRisReports take each entry's
                // organization name from its own rpOrg.
                List<JieyiReportVo> reports = convertRisReports(result.list, "", "1");
                if (reports != null && reports.size() > 0) {
                    reportList.addAll(reports);
                    sortReports(reportList);
                    adapter.setData(reportList);
                }
            }
        }
    }

    public final List<JieyiReportVo> convertRisReports(List<JieyiRisReport> risReports, String hospitalCode, String type) {
        List<JieyiReportVo> reports = new ArrayList<>();
        // A null or empty type falls back to "1", the exam view type.
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }
        for (JieyiRisReport rep : risReports) {
            // Entries without a patient are skipped.
            if (rep.patient != null) {
                JieyiReportVo report = new JieyiReportVo();
                // labName is filled from examName as well, so every entry carries a name in
                // labName.
                report.labName = rep.examName;
                report.examName = rep.examName;
                report.examView = rep.examView;
                report.reportDt = rep.reportDate;
                report.createDt = rep.createDate;
                report.risReport = rep;
                // For example, an exam task passes its hospital code and the name is looked up
                // from it. The ECG task passes "", so rpOrg is used instead.
                if (!TextUtils.isEmpty(hospitalCode)) {
                    report.orgName = LocalDataUtil.getInstance().getTitleByCode(hospitalCode);
                } else {
                    report.orgName = LocalDataUtil.getInstance().getTitleByOrgCode(rep.rpOrg);
                }
                report.reportViewType = type;
                report.diagnose = rep.diagnose;
                report.diagnoseOpinion = rep.diagnoseOpinion;
                report.pacs = rep.pacs;
                reports.add(report);
            }
        }
        return reports;
    }

    /**
     * 当发现新的就诊卡，更新要显示的就诊卡和对应的医院
     */
    public void updateCardAndHospital(JieyiCard card, JieyiHospital h) {
        // The adapter is cleared first, even when no new card is given.
        if (adapter != null) {
            adapter.clearData();
        }
        // With a null card, the previous card and hospital are kept and only the empty view is
        // shown.
        if (card != null) {
            this.card = card;
            hospital = h;
            cancelPendingTasks();
            reportList.clear();
            requestCount = 0;
            // Clearing dataLoaded lets loadDataIfReady reload at once if the fragment is visible
            // and resumed, or otherwise when it next becomes so.
            dataLoaded = false;
            loadDataIfReady();
        } else {
            showEmptyView();
        }
    }
}
