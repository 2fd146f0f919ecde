/*
 * Shows the current user's registration records that are still waiting for payment today, in a
 * pull-to-refresh list. onCreate wires up the action bar, list and adapter, then starts
 * AppointDataTask; each pull-to-refresh cancels that task and starts a new one. The task works in
 * order: it refreshes the user profile, then fetches the user's cards, then queries register and
 * schedule records per card. It filters them, fills in missing fees, removes duplicates and sorts
 * by time before onPostExecute gives them to the adapter. The refreshing flag, shared between
 * onRefresh and the task, decides whether the full-screen progress bar appears.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.sign.JieyiAppointPayAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * 待支付挂号费项
 */
public class JieyiAppointPayActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {

    public ProgressBar progressBar;
    public LinearLayout emptyView;
    public WaterDropListView listView;
    public JieyiAppointPayAdapter adapter;
    /**
     * Holds the one task currently loading, so onRefresh can cancel it before replacing it.
     */
    public AppointDataTask dataTask;
    /**
     * True while a load was started by pulling the list; onPreExecute then skips the progress bar,
     * and onPostExecute resets it to false.
     */
    public boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_pay);
        findView();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("待支付挂号费项");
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
        progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
        emptyView = (LinearLayout) findViewById(R.id.ll_nodata);
        listView = (WaterDropListView) findViewById(R.id.waterDropListView);
        // Starts with no data; the list is filled only by replaceData or emptied by clearData in
        // onPostExecute.
        adapter = new JieyiAppointPayAdapter(this, null, null);
        listView.setWaterDropListViewListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Load-more is off and onLoadMore does nothing, so pull-to-refresh is the only way to
        // reload after the first load.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);

        // The first load starts only after every view and the adapter are assigned, because
        // onPostExecute uses them all.
        dataTask = new AppointDataTask();
        dataTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRefresh() {
        // The old task is cancelled first so it cannot keep loading alongside the new one.
        // refreshing is set before execute so the new onPreExecute sees it.
        AsyncTaskUtil.cancelTask(dataTask);
        refreshing = true;
        dataTask = new AppointDataTask();
        dataTask.execute();
    }

    @Override
    public void onLoadMore() {
    }

    private class AppointDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {

        /**
         * Set to an empty list only when some records survive filtering; otherwise it stays null,
         * and it is only passed to the adapter.
         */
        public List<JieyiStandardDept> standardDepts;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (!refreshing) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(Void... arg0) {
            // The person/info request sends identifyNo as JSON, DES-encrypted to a Base64 string
            // under the key "params". On statue 1 with a non-empty list, the first user replaces
            // currentUser and is saved locally.
            Map<String, Object> map = new HashMap<>();
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            String str = HttpApiJieyi.mapToJson((HashMap) map);
            Map<String, Object> params = new HashMap<>();
            params.put("params", DesUtil.encryptToBase64String(str));
            ResultModel<ArrayList<JieyiUser>> m = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", (HashMap) params);
            if (m.statue == 1 && m.list != null && m.list.size() > 0) {
                AppApplication.currentUser = m.list.get(0);
                LocalDataUtil.getInstance().saveUser(m.list.get(0));
            }
            ResultModel<ArrayList<JieyiScheduleRecord>> mm = new ResultModel<>();
            List<JieyiScheduleRecord> scheduleRecords = new ArrayList<>();
            ResultModel<ArrayList<JieyiCard>> cm = null;
            // Without a current user or identifyNo the task returns null, so onPostExecute clears
            // the list and shows the empty view.
            if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo))
            {
                Map<String, Object> cMap = new HashMap<>();
                cMap.put("identifyNo", AppApplication.currentUser.identifyNo);
                cm = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", (HashMap) cMap);
            } else {
                return null;
            }
            List<JieyiCard> cards = null;
            // Cards are used only when the call succeeded with statue 1 and returned at least one.
            // Otherwise cards stays null and the method falls through to return null.
            if (cm != null && cm.statue == 1 && cm.list != null && cm.list.size() > 0) {
                cards = cm.list;
            }
            if (cards != null && cards.size() > 0) {
                String str1, str2;
                List<String> identifyNo = new ArrayList<>();
                // str1 and str2 are both today's date, so the schedule query covers exactly one
                // day, while queryRecord only gets a start date.
                Date date = new Date();
                str1 = DateUtil.formatWithPattern(date, "yyyy-MM-dd");
                str2 = DateUtil.formatWithPattern(date, "yyyy-MM-dd");
                for (JieyiCard card : cards) {
                    ResultModel<ArrayList<JieyiScheduleRecord>> mmm = null;
                    Map<String, Object> mMap = new HashMap<>();
                    // Register records are tagged "register" so the comparator later parses their
                    // scheduleTime instead of clinicDate and startTime.
                    mMap.put("cardNo", card.cardNo);
                    mMap.put("begin", str1);
                    mmm = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "hospitalRegister/queryRecord", (HashMap) mMap);
                    if (mmm != null && mmm.statue == 1 && mmm.list != null && mmm.list.size() > 0) {
                        for (JieyiScheduleRecord record : mmm.list) {
                            record.type = "register";// 挂号
                        }
                        scheduleRecords.addAll(mmm.list);
                    }
                    Map<String, Object> n = new HashMap<>();
                    n.put("identifyNo", card.identifyNo);
                    n.put("begin", str1);
                    n.put("end", str2);
                    n.put("scheduleVendor", "1,3");
                    // A schedule record is kept only if its cardNo matches one of the user's
                    // cards. Cards sharing an identifyNo repeat the same query and can add the
                    // same records again, which the HashSet step below is meant to merge.
                    ResultModel<ArrayList<JieyiScheduleRecord>> mm1 = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", (HashMap) n);
                    if (mm1 != null && mm1.statue == 1 && mm1.list != null && mm1.list.size() > 0) {
                        for (int i = 0; i < mm1.list.size(); i++) {
                            JieyiScheduleRecord record = mm1.list.get(i);
                            for (JieyiCard card1 : cards) {
                                if (TextUtils.equals(record.cardNo, card1.cardNo)) {
                                    scheduleRecords.add(record);
                                    break;
                                }
                            }
                        }
                    }

                    if (identifyNo.size() > 0 && identifyNo.contains(card.identifyNo)) {

                    } else if (!TextUtils.isEmpty(card.identifyNo)) {
                        identifyNo.add(card.identifyNo);
                    }
                }
                List<JieyiScheduleRecord> record2 = new ArrayList<>();
                if (scheduleRecords != null && scheduleRecords.size() > 0) {
                    for (JieyiScheduleRecord goRecord : scheduleRecords) {
                        float fl = 0.0f;
                        try {
                            fl = Float.parseFloat(goRecord.fee);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A record is kept when its status is 1, its clinicDate string equals
                        // today's "yyyy-MM-dd" and payOrderStatus is null or 1. For example,
                        // status 1 for today with payOrderStatus null is kept, while
                        // payOrderStatus 2 is dropped. This applies to register records as well.
                        if (goRecord.status != null && goRecord.status == 1) {
                            // 当日待支付
                            if (DateUtil.formatWithPattern(date, "yyyy-MM-dd").equals(goRecord.clinicDate)) {
                                if (goRecord.payOrderStatus == null || (goRecord.payOrderStatus != null && goRecord.payOrderStatus == 1)) {
                                    record2.add(goRecord);
                                }
                            }
                        }
                    }
                }
                if (record2 != null && record2.size() > 0) {
                    for (int i = 0; i < record2.size(); i++) {
                        // Only an empty fee or the exact text "0.00" triggers a lookup, so "0" or
                        // "0.0" are left as they are. The lookup sends recordID as yyid with a
                        // window from three months before to three months after now. The fee
                        // changes only if the reply's data is non-empty.
                        if (TextUtils.isEmpty(record2.get(i).fee) || TextUtils.equals("0.00", record2.get(i).fee))
                        {
                            ResultModel<String> cmr = null;
                            Map<String, Object> goM = new HashMap<>();
                            String start = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -3), "yyyy-MM-dd");
                            String end = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", 3), "yyyy-MM-dd");
                            goM.put("yyid", record2.get(i).recordID);
                            goM.put("identifyNo", record2.get(i).identifyNo);
                            goM.put("begin", start);
                            goM.put("end", end);
                            goM.put("scheduleVendor", "1,3");
                            cmr = HttpApiJieyi.postObject("schedule/queryTradeFee", goM);
                            if (cmr != null && !TextUtils.isEmpty(cmr.data)) {
                                record2.get(i).fee = cmr.data;
                            }
                        }
                    }
                }
                //去重
                if (!record2.isEmpty()) {
                    // Duplicates are judged by JieyiScheduleRecord's equals and hashCode. The
                    // HashSet also drops the list order, which is why sorting comes after this
                    // step.
                    Set<JieyiScheduleRecord> set = new HashSet<JieyiScheduleRecord>(record2);
                    record2.clear();
                    record2.addAll(set);
                }
                // from low to high
                if (record2 != null && record2.size() > 0) {
                    // Sorts earliest first. Register records parse scheduleTime with "yyyy-MM-dd
                    // HH:mm"; other records join clinicDate and startTime, for example startTime
                    // "08:30:00", and parse them with seconds. If either date fails to parse, the
                    // pair compares as equal and keeps whatever order the set left.
                    Collections.sort(record2, new Comparator<JieyiScheduleRecord>() {

                        @Override
                        public int compare(JieyiScheduleRecord lhs, JieyiScheduleRecord rhs) {
                            Date date1, date2;
                            if (TextUtils.equals(lhs.type, "register")) {
                                date1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", lhs.scheduleTime);
                            } else {
                                date1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", lhs.clinicDate + " " + lhs.startTime);
                            }
                            if (TextUtils.equals(rhs.type, "register")) {
                                date2 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", rhs.scheduleTime);
                            } else {
                                date2 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", rhs.clinicDate + " " + rhs.startTime);
                            }
                            if (date1 != null && date2 != null) {
                                return date1.compareTo(date2);
                            } else {
                                return 0;
                            }
                        }
                    });
                }
                // Only standardDepts matters here: it becomes an empty list whenever records
                // exist, and onPostExecute passes it to the adapter with them.
                if (record2.size() > 0) {
                    JieyiStandardDept dept = new JieyiStandardDept();
                    standardDepts = new ArrayList<>();
                }
                // An empty result is still returned as a model, with statue 3 and the "暂无记录"
                // message rather than null. onPostExecute treats it the same as a failure.
                if (record2.size() > 0) {
                    mm.list = new ArrayList<>();
                    mm.list.addAll(record2);
                    mm.statue = 1;
                } else {
                    mm.statue = 3;
                    mm.message = "暂无记录";
                }
                return mm;
            }
            // Reached only when no cards were found.
            return null;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> m) {
            super.onPostExecute(m);
            // 停止刷新或者隐藏加载按钮
            progressBar.setVisibility(View.GONE);
            refreshing = false;
            listView.stopRefresh();
            // Anything other than statue 1 with a non-empty list clears the adapter and shows the
            // empty view, so old rows do not stay after a failed refresh.
            if (m != null && m.statue == 1 && m.list.size() > 0) {
                emptyView.setVisibility(View.GONE);
                adapter.replaceData(m.list, standardDepts);
            } else {
                adapter.clearData();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
