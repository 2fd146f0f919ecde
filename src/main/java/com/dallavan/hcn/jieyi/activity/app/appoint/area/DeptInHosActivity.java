/*
 * Lists a hospital's departments as a tree of up to four levels and routes the chosen one to a
 * doctor screen. onCreate reads the extras, builds the views and runs GetDataTask, which fetches
 * departments (and, for child sources, standard departments) and passes them to loadDepartments.
 * That method groups entries by parentID into maps keyed by parent code, prunes them by
 * sourceFrom, cloudDepts and standardDepts, then fills a pager of up to three list pages, or one
 * flat list when no second level exists. A tap stores selectedDept, selectedPosition and level;
 * showDeptHint runs a records check or hint request, ending in openSelectedDept.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.area;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.ThreeViewPageAdapter;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointDeptAdapter;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointSubDeptAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.ICD10;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiStandardDept;
import com.dallavan.hcn.jieyi.model.jieyi.MedicalRecord;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.PingYinUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;
import com.dallavan.hcn.jieyi.view.ThreeLeverViewPager;
import com.dramevan.hlmodule.model.BSPatientBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

public class DeptInHosActivity extends BaseActivity {
    public String hospitalTitle;//医院名称
    public TextView hospitalNameView;
    public ImageView backView;
    public LinearLayout rootView;
    public ListView firstDeptListView;
    /**
     * Started once in onCreate and cancelled in onDestroy; its result is the only input to
     * loadDepartments.
     */
    public GetDataTask task;
    public TextView searchDocView;//搜索医生
    /**
     * Recreated for each department pick, with any previous instance cancelled first; onDestroy
     * cancels the last one.
     */
    public HintInformationTask hintTask;
    public JieyiHospital hospital;
    public String sessionId;

    public JieyiCard card;
    public BSPatientBean patient;
    /**
     * Used only when sourceFrom is "cloud" and no patient was passed; cancelled and replaced on
     * each pick like hintTask.
     */
    public GetMedicalRecords recordsTask;
    /**
     * Comes from the "cloud" extra and may be null. loadDepartments uses it to keep only listed
     * departments when sourceFrom is "cloud" and to drop listed ones otherwise; buildRecordHint
     * uses it to split visit records.
     */
    public List<CloudDepartment> cloudDepts;

    // 儿童相关的标准科室
    public List<JieyiStandardDept> standardDepts;

    public LinearLayout hisLayout, hisDeptLayout;//院内科室布局
    public LayoutInflater inflater;
    /**
     * Holds the first page from findView, a second page added on the first load that has a second
     * level, and a third page added when third levels exist.
     */
    public ThreeLeverViewPager subDeptPager;//科室列表
    public View firstPage, subDeptPage, subSubDeptPage;
    public ListView firstPageListView, subDeptListView, subSubDeptListView;

    public LayoutInflater layoutInflater;
    /**
     * Starts with firstPage only; loadDepartments appends subDeptPage, while the third page goes
     * through pagerAdapter.addView.
     */
    public List<View> pageViews = new LinkedList<>();
    public ThreeViewPageAdapter pagerAdapter;
    public AppointDeptAdapter deptAdapter, firstDeptAdapter;// 科室列表
    public AppointSubDeptAdapter subDeptAdapter, subSubDeptAdapter;// 手风琴列表二三级科室

    /**
     * Replaced on every loadDepartments call; the pruning steps then remove entries from this same
     * list, which is what the adapters receive.
     */
    public LinkedList<JieyiDepartment> topDepts;//第一层
    /**
     * These three maps are filled only by loadDepartments, and their lists are later trimmed in
     * place, so an adapter showing one of them sees the pruned version.
     */
    public HashMap<String, LinkedList<JieyiDepartment>> childrenByCode;//key:一级科室code,value:二级科室
    public HashMap<String, LinkedList<JieyiDepartment>> grandChildrenByCode;//key:二级科室code,value:三级科室
    public HashMap<String, LinkedList<JieyiDepartment>> leafDeptsByCode;//key:三级科室code,value:四级科室

    /**
     * Says which list the pick came from: 1 first pager page, 2 second page, 3 third page, 4 the
     * flat list. openSelectedDept switches on it; at 0 it builds no intent and opens nothing.
     */
    public int level = 0;
    /**
     * Index into the list of the current level; openSelectedDept reads the item at this index
     * again from that level's list or adapter.
     */
    public int selectedPosition;// 当前选择科室的位置
    public JieyiDepartment selectedDept;
    /**
     * onCreate overwrites this with the "from" extra, which can be null; the comparisons use
     * TextUtils.equals, which accepts null.
     */
    public String sourceFrom = "";

    /**
     * Binds views and builds the pager with only its first page. It needs hospitalTitle and
     * sourceFrom already set, so onCreate calls it after getIntentData.
     */
    public void findView() {
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital);
        backView = (ImageView) findViewById(R.id.iv_back);
        hospitalNameView.setText(JieyiTextUtil.nullToEmpty(hospitalTitle));
        hisLayout = (LinearLayout) findViewById(R.id.hisLay);
        hisDeptLayout = (LinearLayout) findViewById(R.id.hisDeptLay);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        subDeptPager = (ThreeLeverViewPager) findViewById(R.id.sub_depart_page);
        // A limit of two keeps both neighbours of the current page alive, so all three pages stay
        // built while paging back and forth.
        subDeptPager.setOffscreenPageLimit(2);
        layoutInflater = LayoutInflater.from(baseContext);
        firstPage = layoutInflater.inflate(R.layout.list_first_depte, null);
        firstPageListView = (ListView) firstPage.findViewById(R.id.list_dept);
        // The same id also exists inside firstPage, but that view is not in the window yet, so
        // this lookup returns the activity layout's own list, used later as the flat list when
        // there is no second level.
        firstDeptListView = (ListView) findViewById(R.id.list_dept);
        pageViews.add(firstPage);
        pagerAdapter = new ThreeViewPageAdapter(pageViews);
        subDeptPager.setAdapter(pagerAdapter);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Touches on the root layout are forwarded to the pager, so swipes that start outside its
        // bounds still page it; the pager's return value decides whether the touch is consumed.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return getSubDeptPager(DeptInHosActivity.this).dispatchTouchEvent(event);
            }
        });
        searchDocView = (TextView) findViewById(R.id.tv_search_doc);
        // Cloud visits cannot search doctors across the hospital, so the entry is hidden for that
        // source.
        if (TextUtils.equals(sourceFrom, "cloud")) {
            searchDocView.setVisibility(View.GONE);
        }
        searchDocView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request 130 is handled in onActivityResult: an OK result there closes this
                // screen with OK as well.
                Intent intent = new Intent(context, AppointChooseDoctorActivity.class);
                intent.putExtra("hospitalid", hospital.code);
                intent.putExtra("hosVo", hospital);
                intent.putExtra("way", 1);
                startActivityForResult(intent, 130);
            }
        });
    }

    /**
     * The "child_home" source passes the hospital as a JSON string in "data", every other source
     * as a serializable "hosVo". A parse error is only logged, leaving hospital null and
     * hospitalTitle unset.
     */
    public final void getIntentData() {
        if (TextUtils.equals(sourceFrom, "child_home")) {
            String data = getIntent().getStringExtra("data");
            try {
                hospital = JSON.parseObject(data, JieyiHospital.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hospital = (JieyiHospital) getIntent().getSerializableExtra(
                    "hosVo");
        }
        // An absent session id is written as an empty string rather than skipped, so a value
        // stored by an earlier visit does not remain in the default preferences.
        sessionId = getIntent().getStringExtra("sessionId");
        if (!TextUtils.isEmpty(sessionId)) {
            SharePreferenceHelp.putDefaultString(this, "sessionId",
                    sessionId);
        } else {
            SharePreferenceHelp.putDefaultString(this, "sessionId", "");
        }
        if (null != hospital) {
            hospitalTitle = hospital.title;
        }
    }

    /**
     * Only OK results act. Requests 110 (doctor screen) and 130 (doctor search) pass OK upward and
     * close this screen; 140 (reminder page) proceeds to the department that was picked before the
     * reminder, using the stored level and selectedPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                case 130:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 140:
                    openSelectedDept();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through goBack so that back first returns the pager to its first page.
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: sourceFrom must be read before getIntentData (which checks
        // "child_home") and findView (which hides search for "cloud"), and the views must exist
        // before GetDataTask posts its result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_changdept);
        sourceFrom = getIntent().getStringExtra("from");

        card = (JieyiCard) getIntent().getSerializableExtra("card");
        patient = (BSPatientBean) getIntent().getSerializableExtra("patient");

        // A missing extra leaves cloudDepts null; every later user checks for that or passes it to
        // RegisterLogic.
        cloudDepts = (ArrayList<CloudDepartment>) getIntent().getSerializableExtra("cloud");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getIntentData();
        findView();
        task = new GetDataTask();
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three tasks touch views and fields of this activity when they finish, so they are
        // cancelled here.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(hintTask);
        AsyncTaskUtil.cancelTask(recordsTask);
    }

    /**
     * If the pager shows page 1 or 2, back returns it to page 0 after 400 ms instead of closing;
     * with the pager null or on page 0, cur is 0 and the activity closes.
     */
    public final void goBack() {
        int cur = 0;
        if (subDeptPager != null) {
            cur = subDeptPager.getCurrentItem();
        }
        if (cur > 0) {
            subDeptPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSubDeptPager(DeptInHosActivity.this).setCurrentItem(0);
                }
            }, 400);
            return;
        }
        closeActivity();
    }

    /**
     * Builds the next screen from level and selectedPosition. A department with flag "1" opens
     * DoctorActivity1, any other opens AppointChooseDoctorActivity; at levels 3 and 4 the
     * "register" source also forces DoctorActivity1. The "firstDeptCode" extra holds a department
     * object at levels 1 and 4, but the adapter's query value at levels 2 and 3.
     */
    public final void openSelectedDept() {
        JieyiDepartment selctedDept = null;
        Intent intent = null;
        switch (level) {
            case 1:
                if (TextUtils.equals(topDepts.get(selectedPosition).flag, "1")) {
                    intent = new Intent(context,
                            DoctorActivity1.class);
                } else {
                    intent = new Intent(context,
                            AppointChooseDoctorActivity.class);
                }
                selctedDept = topDepts.get(selectedPosition);
                // At level 1 the top department itself goes out as "firstDeptCode", unlike levels
                // 2 and 3 which send the adapter's query string.
                intent.putExtra("firstDeptCode", topDepts.get(selectedPosition));
                break;
            case 2:
                selctedDept = subDeptAdapter.getItem(selectedPosition);
                if (TextUtils.equals(selctedDept.flag, "1")) {
                    intent = new Intent(context,
                            DoctorActivity1.class);
                } else {
                    intent = new Intent(context,
                            AppointChooseDoctorActivity.class);
                }
                // The query is whatever setQuery last stored; loadDepartments and the first-page
                // click both set it to the top department's code.
                intent.putExtra("firstDeptCode", subDeptAdapter.getQuery());
                break;
            case 3:
                if (TextUtils.equals(subSubDeptAdapter.getItem(selectedPosition).flag, "1")
                        || TextUtils.equals(sourceFrom, "register")) {
                    intent = new Intent(context,
                            DoctorActivity1.class);
                } else {
                    intent = new Intent(context,
                            AppointChooseDoctorActivity.class);
                }
                selctedDept = subSubDeptAdapter.getItem(selectedPosition);
                // "four" carries the fourth-level list under the chosen third-level code; it may
                // be empty, or null when the code has no entry in leafDeptsByCode.
                intent.putExtra("four", leafDeptsByCode.get(subSubDeptAdapter.getItem(selectedPosition).code));
                intent.putExtra("firstDeptCode", subSubDeptAdapter.getQuery());
                break;
            case 4:
                if (TextUtils.equals(firstDeptAdapter.getItem(selectedPosition).flag, "1")
                        || TextUtils.equals(sourceFrom, "register")) {
                    intent = new Intent(context,
                            DoctorActivity1.class);
                } else {
                    intent = new Intent(context,
                            AppointChooseDoctorActivity.class);
                }
                selctedDept = firstDeptAdapter.getItem(selectedPosition);
                intent.putExtra("firstDeptCode", firstDeptAdapter.getItem(selectedPosition));
                break;
            default:
                break;
        }
        if (null != intent) {
            if (null != selctedDept) {
                // For cloud visits the cloud description is copied onto the department object
                // itself before it is sent, and the caller's "family" extra is passed through.
                if (TextUtils.equals(sourceFrom, "cloud")) {
                    CloudDepartment cloudDepartment = RegisterLogic.getInstance().findDepartment(cloudDepts, selctedDept.code);
                    if (null != cloudDepartment) {
                        selctedDept.information = cloudDepartment.describe;
                    }
                    intent.putExtra("family", getIntent().getSerializableExtra("family"));
                }
                // selctedDept is set in every level branch, so whenever an intent exists the
                // chosen department is attached as "dept".
                intent.putExtra("dept", selctedDept);
            }
            intent.putExtra("from", sourceFrom);
            intent.putExtra("card", card);
            intent.putExtra("hospitalid", hospital.code);
            intent.putExtra("info", getIntent().getSerializableExtra("info"));
            intent.putExtra("patient", patient);
            // Request 110: an OK result closes this screen with OK too.
            startActivityForResult(intent, 110);
        }
    }

    /**
     * Runs the two network calls off the main thread and shows a progress dialog from onPreExecute
     * until onPostExecute handles the outcome.
     */
    private class GetDataTask extends
            AsyncTask<String, Void, ResultModel<List<JieyiDepartment>>> {

        @Override
        public ResultModel<List<JieyiDepartment>> doInBackground(
                String... params) {
            // Only the child sources fetch standard departments. standardDepts is set only when
            // the call succeeds with a non-empty list; otherwise it stays null and
            // isInStandardDepts then accepts every department.
            if (TextUtils.equals(sourceFrom, "child") || TextUtils.equals(sourceFrom, "child_home")) {
                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("hospitalCode", hospital.code);
                ResultModel<List<JieyiStandardDept>> result =
                        HttpApiJieyi.requestMapModelWithCls(context, JieyiStandardDept.class, "standardDept/queryDeptList", params1);
                if (result.statue == 1 && null != result.list && result.list.size() > 0) {
                    standardDepts = new ArrayList<>();
                    // Entries that isChildDept rejects are dropped, so standardDepts holds only
                    // the child-related standard departments.
                    for (JieyiStandardDept temp : result.list) {
                        if (isChildDept(temp)) {
                            standardDepts.add(temp);
                        }
                    }
                }
            }
            // The department list is fetched for every source; its result is what onPostExecute
            // receives.
            HashMap<String, Object> params2 = new HashMap<>();
            params2.put("hospitalCode", hospital.code);
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiDepartment.class, "schedule/departments", params2);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiDepartment>> result) {
            super.onPostExecute(result);
            if (null != result) {
                if (result.statue == 1) {
                    if (null != result.list && result.list.size() > 0) {
                        loadDepartments(result.list);//加载手风琴
                    } else {
                        Toast.makeText(context, "暂无排班科室", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(context);
                }
            } else {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
            dismissProgressDialog();
        }
    }

    /**
     * 手风琴数据处理
     */
    public final void loadDepartments(List<JieyiDepartment> departments) {
        // Top departments are entries with an empty parentID and a non-empty code; a parentless
        // entry with no code is dropped from the tree.
        LinkedList<JieyiDepartment> topDepts = new LinkedList<>();
        for (JieyiDepartment temp : departments) {
            //找出父科室为空的科室并且科室代码非空的科室
            if (StringUtil.isEmpty(temp.parentID) && !StringUtil.isEmpty(temp.code)) {
                topDepts.add(temp);
            }
        }
        this.topDepts = topDepts;
        HashMap<String, LinkedList<JieyiDepartment>> childrenByCode = new HashMap<>();
        // flag turns true at the first top department that has a child and is never reset. From
        // then on every top department gets a map entry, even an empty list. Example: tops A (no
        // children), B (two children), C (none) give keys B and C, with C mapped to an empty list.
        // flag also later picks the pager over the flat list.
        boolean flag = false;
        if (topDepts.size() > 0) {
            for (JieyiDepartment temp : topDepts) {
                LinkedList<JieyiDepartment> children = new LinkedList<>();
                for (JieyiDepartment temp2 : departments) {
                    //找出父科室代码等于科室代码的科室
                    if (!StringUtil.isEmpty(temp2.parentID)
                            && !StringUtil.isEmpty(temp.code) && temp2.parentID.equals(temp.code)) {
                        flag = true;
                        children.add(temp2);
                    }
                }
                if (flag) {
                    childrenByCode.put(temp.code, children);
                }
            }
        }
        this.childrenByCode = childrenByCode;
        // 3级科室
        boolean flag1 = false;
        HashMap<String, LinkedList<JieyiDepartment>> grandChildrenByCode = new HashMap<>();
        for (Entry<String, LinkedList<JieyiDepartment>> entry : childrenByCode.entrySet()) {
            LinkedList<JieyiDepartment> leafs = entry.getValue();
            if (null != leafs && leafs.size() > 0) {
                for (JieyiDepartment child : leafs) {
                    for (JieyiDepartment temp2 : departments) {
                        if (!StringUtil.isEmpty(temp2.parentID) && !StringUtil.isEmpty(child.code)
                                && temp2.parentID.equals(child.code)) {
                            flag1 = true;
                        }
                    }
                }
            }
        }
        // For each second-level department, keep the children that pass the cloud rule: with
        // sourceFrom "cloud" only those RegisterLogic finds in cloudDepts, otherwise only those it
        // does not find. A second-level left with no children stays as a leaf only if it passes
        // the same rule itself.
        for (Entry<String, LinkedList<JieyiDepartment>> entry : childrenByCode.entrySet()) {
            LinkedList<JieyiDepartment> leafs = entry.getValue();
            if (null != leafs && leafs.size() > 0) {
                List<JieyiDepartment> removeDeptCode = new ArrayList<>();//需要删除的二级科室
                for (JieyiDepartment child : leafs) {
                    LinkedList<JieyiDepartment> grands = new LinkedList<>();
                    for (JieyiDepartment temp2 : departments) {
                        if (!StringUtil.isEmpty(temp2.parentID) && !StringUtil.isEmpty(child.code)
                                && temp2.parentID.equals(child.code)) {
                            if (TextUtils.equals(sourceFrom, "cloud")) {
                                if (null != RegisterLogic.getInstance().findDepartment(cloudDepts, temp2.code)) {
                                    grands.add(temp2);
                                }
                            } else {
                                if (null == RegisterLogic.getInstance().findDepartment(cloudDepts, temp2.code)) {
                                    grands.add(temp2);
                                }
                            }
                        }
                    }
                    if (grands.size() > 0) {
                        grandChildrenByCode.put(child.code, grands);
                    } else {
                        if (TextUtils.equals(sourceFrom, "cloud")) {
                            if (null == RegisterLogic.getInstance().findDepartment(cloudDepts, child.code)) {
                                removeDeptCode.add(child);
                            }
                        } else {
                            if (null != RegisterLogic.getInstance().findDepartment(cloudDepts, child.code)) {
                                removeDeptCode.add(child);
                            }
                        }
                    }
                }
                // Removals are gathered first and applied after the loop over leafs, since
                // removing while iterating that list would make the iterator throw.
                if (removeDeptCode.size() > 0) {
                    for (JieyiDepartment temp : removeDeptCode) {
                        leafs.remove(temp);
                    }
                }
            }
        }
        this.grandChildrenByCode = grandChildrenByCode;
        // Fourth-level lists are collected without cloud filtering, and every third-level code
        // gets an entry, possibly an empty list.
        HashMap<String, LinkedList<JieyiDepartment>> leafDeptsByCode = new HashMap<>();
        for (Entry<String, LinkedList<JieyiDepartment>> entry : grandChildrenByCode.entrySet()) {
            LinkedList<JieyiDepartment> leafs = entry.getValue();
            if (null != leafs && leafs.size() > 0) {
                for (JieyiDepartment child : leafs) {
                    LinkedList<JieyiDepartment> grands = new LinkedList<>();
                    for (JieyiDepartment temp2 : departments) {
                        if (!StringUtil.isEmpty(temp2.parentID) && !StringUtil.isEmpty(child.code)
                                && temp2.parentID.equals(child.code)) {
                            grands.add(temp2);
                        }
                    }
                    // 该医院的子科室按名称拼音排序，同名时括号内含“正”的排前面
                    if (TextUtils.equals(hospital.code, "42504704X00")) {
                        if (grands.size() > 0) {
                            Collections.sort(grands, new Comparator<JieyiDepartment>() {
                                @Override
                                public int compare(JieyiDepartment o1,
                                                   JieyiDepartment o2) {
                                    // Compares the pinyin of the text before "(", so titles
                                    // differing only in their bracketed part tie and go on to the
                                    // check below.
                                    String name1 = StringUtils.substringBefore(o1.title, "(");
                                    String name2 = StringUtils.substringBefore(o2.title, "(");
                                    int compared = PingYinUtil.getPingYin(name1).compareTo(PingYinUtil.getPingYin(name2));
                                    // Titles that share the name before "(" are tie-broken by the
                                    // text inside the parentheses. The one containing "正" sorts
                                    // first; for example "内科(正...)" comes before "内科(...)".
                                    // When both or neither contain "正", they compare equal.
                                    if (compared == 0) {
                                        String inner1 = StringUtils.substringBetween(o1.title, "(", ")");
                                        String inner2 = StringUtils.substringBetween(o2.title, "(", ")");
                                        boolean first1 = null != inner1 && inner1.contains("正");
                                        boolean first2 = null != inner2 && inner2.contains("正");
                                        if (first1 != first2) return first1 ? -1 : 1;
                                        return 0;
                                    }
                                    return compared;
                                }
                            });
                        }
                    }
                    leafDeptsByCode.put(child.code, grands);
                }
            }
        }
        this.leafDeptsByCode = leafDeptsByCode;

        // 删除没有子科室的一级科室（按flag和云科室筛选）
        if (topDepts.size() > 0 && null != childrenByCode && childrenByCode.size() > 0) {
            LinkedList<JieyiDepartment> deleteDepts = new LinkedList<>();
            for (JieyiDepartment temp : topDepts) {
                List<JieyiDepartment> departmentList = childrenByCode.get(temp.code);
                if (null != childrenByCode && (null == departmentList || departmentList.size() <= 0)) {
                    if (!TextUtils.equals(temp.flag, "1")) {
                        deleteDepts.add(temp);
                    } else if (TextUtils.equals(sourceFrom, "cloud")) {
                        if (null == RegisterLogic.getInstance().findDepartment(cloudDepts, temp.code)) {
                            deleteDepts.add(temp);
                        }
                    } else {
                        if (null != RegisterLogic.getInstance().findDepartment(cloudDepts, temp.code)) {
                            deleteDepts.add(temp);
                        }
                    }
                }
            }
            if (deleteDepts.size() <= topDepts.size() && deleteDepts.size() > 0) {
                for (JieyiDepartment temp : deleteDepts) {
                    topDepts.remove(temp);
                }
            }
        }

        // 儿科只显示儿童科
        if (TextUtils.equals(sourceFrom, "child") || TextUtils.equals(sourceFrom, "child_home")) {
            // Removals below are collected and applied only after each scan, which keeps these
            // index pairs aligned while they are read.
            List<Boolean> topFlag = new ArrayList<>();
            HashMap<String, List<Boolean>> secondFlag = new HashMap<>();
            HashMap<String, List<Boolean>> thirdFlag = new HashMap<>();
            for (JieyiDepartment temp : topDepts) {
                topFlag.add(isInStandardDepts(temp));
                if (null != childrenByCode && childrenByCode.size() > 0) {
                    List<JieyiDepartment> secondDepts = childrenByCode.get(temp.code);
                    if (null == secondDepts) {
                        secondDepts = new ArrayList<>();
                    }
                    List<Boolean> secondFlags = new ArrayList<>();
                    for (JieyiDepartment secondDept : secondDepts) {
                        secondFlags.add(isInStandardDepts(secondDept));
                        if (null != grandChildrenByCode && grandChildrenByCode.size() > 0) {
                            List<JieyiDepartment> thirdDepts = grandChildrenByCode.get(secondDept.code);
                            if (null != thirdDepts && thirdDepts.size() > 0) {
                                List<Boolean> thirdFlags = new ArrayList<>();
                                for (JieyiDepartment thirdDept : thirdDepts) {
                                    Boolean isInStandardDepts = isInStandardDepts(thirdDept);
                                    thirdFlags.add(isInStandardDepts);
                                }
                                thirdFlag.put(secondDept.code, thirdFlags);
                            }
                        }
                    }
                    secondFlag.put(temp.code, secondFlags);
                }
            }

            // 删除非儿科及二三级科室
            List<JieyiDepartment> removeTopDepts = new ArrayList<>();
            // A top department in standardDepts is kept whole. Otherwise a standard second-level
            // is kept whole, while a non-standard one survives only if some third-level under it
            // is standard, keeping just those. Example: top T (no match) with S1 (match) and S2
            // (no match, third levels X match, Y no) keeps S1 and S2 with only X.
            for (int i = 0; i < topDepts.size(); i++) {
                if (!topFlag.get(i)) {
                    JieyiDepartment temp = topDepts.get(i);
                    List<JieyiDepartment> secondDepts;
                    // When childrenByCode is empty this block is skipped, so a non-standard top
                    // department is not removed in that case.
                    if (null != childrenByCode && childrenByCode.size() > 0) {
                        List<Boolean> secondFlags = secondFlag.get(temp.code);
                        secondDepts = childrenByCode.get(temp.code);
                        List<JieyiDepartment> removeSecondDepts = new ArrayList<>();
                        boolean has = false;
                        for (int j = 0; j < secondFlags.size(); j++) {
                            JieyiDepartment secondDept = childrenByCode.get(temp.code).get(j);
                            if (secondFlags.get(j)) {//儿科
                                has = true;
                            } else {//非儿科
                                List<Boolean> thirdFlags;
                                List<JieyiDepartment> thirdDepts;
                                // With no third levels anywhere, a non-standard second-level
                                // cannot be rescued by a child and is removed at once.
                                if (null != grandChildrenByCode && grandChildrenByCode.size() > 0) {
                                    thirdFlags = thirdFlag.get(secondDept.code);
                                    thirdDepts = grandChildrenByCode.get(secondDept.code);
                                } else {
                                    removeSecondDepts.add(secondDepts.get(j));
                                    continue;
                                }
                                List<JieyiDepartment> removeThirdDepts = new ArrayList<>();
                                if (null != thirdDepts && thirdFlags != null && thirdFlags.size() > 0) {
                                    boolean existSeven = false;
                                    for (int k = 0; k < thirdFlags.size(); k++) {
                                        if (!thirdFlags.get(k)) {
                                            removeThirdDepts.add(thirdDepts.get(k));
                                        } else {
                                            has = true;
                                            existSeven = true;
                                        }
                                    }
                                    if (!existSeven) {
                                        removeSecondDepts.add(secondDepts.get(j));
                                    } else {
                                        if (removeThirdDepts.size() > 0) {
                                            for (JieyiDepartment thirdDept : removeThirdDepts) {
                                                thirdDepts.remove(thirdDept);
                                            }
                                            if (null != thirdDepts && thirdDepts.size() <= 0) {
                                                removeSecondDepts.add(secondDepts.get(j));
                                            }
                                        }
                                    }
                                } else {
                                    removeSecondDepts.add(secondDepts.get(j));
                                }
                            }
                        }
                        // has is true only if some second-level or third-level under this top
                        // department matched, so a top department with no match below it is
                        // dropped whole.
                        if (!has) {
                            removeTopDepts.add(temp);
                        } else if (removeSecondDepts.size() > 0) {
                            for (JieyiDepartment departmentDepts : removeSecondDepts) {
                                secondDepts.remove(departmentDepts);
                            }
                        }
                    }
                }
            }
            if (removeTopDepts.size() > 0) {
                for (JieyiDepartment temp : removeTopDepts) {
                    topDepts.remove(temp);
                }
            }
        }

        // The adapter and its listener are created once; a later load only swaps the list.
        // deptType keeps the flag1 of the first load. A tap on a department with children fills
        // the second page (and, with third levels, the third page from the first child); a
        // childless one is a final pick at level 1.
        if (deptAdapter == null) {
            deptAdapter = new AppointDeptAdapter(context, topDepts, 2);
            firstPageListView.setAdapter(deptAdapter);
            final boolean deptType = flag1;//是否有3级科室
            firstPageListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    LinkedList<JieyiDepartment> children = DeptInHosActivity.this.childrenByCode
                            .get(DeptInHosActivity.this.topDepts.get(position).code);
                    if (children != null && children.size() > 0) {
                        deptAdapter.setSelectedPosition(position);
                        subDeptAdapter.setDepartments(children);
                        subDeptAdapter.setQuery(DeptInHosActivity.this.topDepts.get(position).code);
                        if (deptType) {
                            // Shows the grandchildren of the first child; with no entry for that
                            // code the third page receives null.
                            subSubDeptAdapter.setDepartments(DeptInHosActivity.this.grandChildrenByCode.get(children.get(0).code));
                            subSubDeptAdapter.setQuery(DeptInHosActivity.this.topDepts.get(position).code);
                        }
                    } else {
                        selectedDept = deptAdapter.departments.get(position);
                        selectedPosition = position;
                        level = 1;
                        showDeptHint(DeptInHosActivity.this, selectedDept);
                    }
                }
            });
        } else {
            deptAdapter.setDepartments(topDepts);
        }

        // flag true uses the three-page pager; false means no top department got children, so the
        // flat list replaces it.
        if (topDepts != null && topDepts.size() > 0) {
            if (flag) {
                // A top department whose child list is empty is put into that list itself, so the
                // second page shows it as a selectable entry instead of nothing.
                Iterator<Entry<String, LinkedList<JieyiDepartment>>> iterator = childrenByCode.entrySet().iterator();
                if (flag) {
                    while (iterator.hasNext()) {
                        Entry<String, LinkedList<JieyiDepartment>> map = iterator.next();
                        LinkedList<JieyiDepartment> list = map.getValue();
                        if (list == null) {
                            list = new LinkedList<>();
                        }
                        if (list.size() <= 0) {
                            for (JieyiDepartment department : topDepts) {
                                if (TextUtils.equals(department.code, map.getKey().toString())) {
                                    list.add(department);
                                }
                            }
                        }
                    }
                }
                // The second page starts with the first top department's children, matching the
                // default highlight.
                LinkedList<JieyiDepartment> secondDepartments = childrenByCode.get(topDepts.get(0).code);//默认选中第一个一级科室的子科室
                if (null == secondDepartments) {
                    secondDepartments = new LinkedList<>();
                }
                // The second page is built once; later loads only replace its list.
                if (subDeptAdapter == null) {
                    subDeptPage = layoutInflater.inflate(R.layout.list_sub_depte, null);
                    subDeptListView = (ListView) subDeptPage.findViewById(R.id.list_subdept);
                    pageViews.add(subDeptPage);
                    subDeptAdapter = new AppointSubDeptAdapter(this, secondDepartments, 1);
                    subDeptListView.setAdapter(subDeptAdapter);
                    final boolean deptType = flag1;
                    // With third levels, a tap fills the third page and moves the pager there
                    // after 400 ms, but only when that child has grandchildren; without third
                    // levels the tap is a final pick at level 2.
                    subDeptListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int position, long id) {
                            subDeptAdapter.setSelectedPosition(position);
                            if (deptType) {
                                LinkedList<JieyiDepartment> children = DeptInHosActivity.this.grandChildrenByCode
                                        .get(subDeptAdapter.getItem(position).code);
                                if (children != null && children.size() > 0) {
                                    subSubDeptAdapter.setDepartments(children);
                                    subDeptPager.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getSubDeptPager(DeptInHosActivity.this).setCurrentItem(2);
                                        }
                                    }, 400);
                                }
                            } else {
                                selectedDept = subDeptAdapter.departments.get(position);
                                selectedPosition = position;
                                level = 2;
                                showDeptHint(DeptInHosActivity.this, selectedDept);
                            }
                        }
                    });
                } else {
                    subDeptAdapter.setDepartments(secondDepartments);
                }
                // The highlight and query are reset to the first top department on every load, in
                // step with the list shown above.
                subDeptAdapter.setSelectedPosition(0);
                subDeptAdapter.setQuery(topDepts.get(0).code);

                if (flag1) {
                    // Runs when the first second-level department exists, or when the third
                    // adapter is still missing so that the page gets created.
                    if (secondDepartments.size() > 0 && secondDepartments.get(0) != null || subSubDeptAdapter == null) {
                        LinkedList<JieyiDepartment> thirdDepartments = secondDepartments.size() > 0 && secondDepartments.get(0) != null
                                ? grandChildrenByCode.get(secondDepartments.get(0).code) : null;
                        if (thirdDepartments != null && thirdDepartments.size() > 0 || subSubDeptAdapter == null) {
                            // The third page is created on the first load with a third level. It
                            // starts empty when the first second-level department has no
                            // grandchildren.
                            if (subSubDeptAdapter == null) {
                                subSubDeptPage = layoutInflater.inflate(
                                        R.layout.list_sub_depte, null);
                                subSubDeptListView = (ListView) subSubDeptPage
                                        .findViewById(R.id.list_subdept);
                                subSubDeptAdapter = new AppointSubDeptAdapter(
                                        this, thirdDepartments, 0);
                                subSubDeptListView.setAdapter(subSubDeptAdapter);
                                subSubDeptListView
                                        .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent,
                                                                    View v, int position, long id) {
                                                // Taps on the third page are always final picks at
                                                // level 3; deeper levels travel to the next screen
                                                // as the "four" extra.
                                                selectedDept = subSubDeptAdapter
                                                        .departments.get(position);
                                                selectedPosition = position;
                                                level = 3;
                                                showDeptHint(DeptInHosActivity.this, selectedDept);
                                            }
                                        });
                                // The third page goes through the adapter rather than pageViews,
                                // so it follows the second page that was appended before.
                                pagerAdapter.addView(subSubDeptPage);
                            } else {
                                subSubDeptAdapter.setDepartments(thirdDepartments);
                            }
                            subSubDeptAdapter.setQuery(topDepts.get(0).code);
                        }
                    }
                }
                // Refreshes the pager after pages or lists were added or swapped in this load.
                pagerAdapter.notifyDataSetChanged();
            } else {//无2级科室
                // Without second levels the pager is hidden and the flat list shown; every tap
                // there is a final pick at level 4.
                subDeptPager.setVisibility(View.GONE);
                firstDeptListView.setVisibility(View.VISIBLE);
                if (firstDeptAdapter == null) {
                    firstDeptAdapter = new AppointDeptAdapter(this, topDepts, 2);
                    firstDeptListView.setAdapter(firstDeptAdapter);
                    firstDeptListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            selectedPosition = position;
                            selectedDept = firstDeptAdapter.departments.get(position);
                            level = 4;
                            showDeptHint(DeptInHosActivity.this, selectedDept);
                        }
                    });
                } else {
                    firstDeptAdapter.setDepartments(topDepts);
                }
            }
        } else {
            // Reached when the list is empty after pruning, for example when the child filter
            // removed every top department.
            Toast.makeText(this, "没有科室", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts a standard department when its code is exactly "12.04" or "50.04", when the part
     * before the first "." is one of the listed values, or when regDeptName equals 儿科 or contains
     * 儿童. Example: "07.01" splits to "07" and matches; "12.05" splits to "12", fails, and only the
     * name check remains.
     */
    public final boolean isChildDept(JieyiStandardDept temp) {
        if (null != temp && !TextUtils.isEmpty(temp.standardCode)) {
            List<String> stards1 = Arrays.asList("12.04", "50.04");
            for (String standard : stards1) {
                if (TextUtils.equals(standard, temp.standardCode)) {
                    return true;
                }
            }
            // split takes a regex, so the dot is escaped; a code with no dot such as "8" gives the
            // single element "8", which still matches.
            String[] stardsCode = temp.standardCode.split("\\.");
            List<String> stards = Arrays.asList("7", "07", "8", "08", "9", "09");
            if (null != stardsCode && stardsCode.length > 0) {
                for (String standard : stards) {
                    if (TextUtils.equals(standard, stardsCode[0])) {
                        return true;
                    }
                }
            }
        }
        if (null != temp && !TextUtils.isEmpty(temp.regDeptName)) {
            if (temp.regDeptName.equals("儿科") || temp.regDeptName.contains("儿童")) {
                return true;
            }
        }
        return false;
    }

    /**
     * With standardDepts null or empty this returns true for every department, so the child filter
     * then keeps everything. Otherwise a department matches when some entry's regDeptId equals its
     * code.
     */
    public final boolean isInStandardDepts(JieyiDepartment dept) {
        if (null == standardDepts || standardDepts.size() <= 0) {
            return true;
        }
        for (JieyiStandardDept temp : standardDepts) {
            if (TextUtils.equals(temp.regDeptId, dept.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cloud visits without a patient check recent medical records before anything else; all other
     * cases go straight to the hint request. HintInformationTask reads selectedDept rather than
     * dept, so every caller sets selectedDept first.
     */
    public final void loadRecordsOrHint(JieyiDepartment dept) {
        if (null == patient && TextUtils.equals(sourceFrom, "cloud")) {
            AsyncTaskUtil.cancelTask(recordsTask);
            recordsTask = new GetMedicalRecords(card, hospital, dept);
            recordsTask.execute();
        } else {
            AsyncTaskUtil.cancelTask(hintTask);
            hintTask = new HintInformationTask();
            hintTask.execute();
        }
    }

    // ----------------------------------获取患者就诊记录---------------------
    class GetMedicalRecords extends AsyncTask<Void, Object, ResultModel<ArrayList<MedicalRecord>>> {
        public JieyiCard card;
        public JieyiHospital hospital;
        public JieyiDepartment department;

        /**
         * The card, hospital and department are captured when the pick is made; onPostExecute uses
         * the captured department for the hint.
         */
        public GetMedicalRecords(JieyiCard card, JieyiHospital hospital, JieyiDepartment department) {
            this.card = card;
            this.hospital = hospital;
            this.department = department;
        }

        @Override
        public ResultModel doInBackground(Void... params) {
            ResultModel<ArrayList<MedicalRecord>> result = null;
            Date now = new Date();
            String startTime = DateUtil.addAndFormat(now, "M", -2, "yyyy-MM-dd") + " 00:00:00";//查询最近两个月的就诊记录
            String endTime = DateUtil.formatWithPattern(now, "yyyy-MM-dd") + " 23:59:59";
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put("startTime", startTime);
            params1.put("endTime", endTime);
            params1.put("patientIdentityNo", getCard(DeptInHosActivity.this).identifyNo);
            result = HttpApiJieyi.requestMapModelWithCls(context, MedicalRecord.class,
                    "https://records.example/ywy-cloudOffice/cloudhealth/proxy/query", params1, 4);
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<MedicalRecord>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            boolean flag = false;
            if (result.statue == 1) {
                if (result.list != null) {
                    flag = true;
                    String hint = buildRecordHint(result.list, getCloudDepts(DeptInHosActivity.this), department);
                    if (!TextUtils.isEmpty(hint) && !Constants.SKIP_RECORD_CHECK) {
                        showAlertDialog("提示", hint,
                                "确定", "", null, null);
                    } else {
                        AsyncTaskUtil.cancelTask(hintTask);
                        hintTask = new HintInformationTask();
                        hintTask.execute();
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    flag = true;
                    showAlertDialog("", "查询就诊记录异常(" + result.message + ")", "确定",
                            "", null, null);
                }
            }
            if (!flag) {
                showToast("就诊记录查询失败！");
            }
        }
    }

    /**
     * 根据就诊记录的科室生成需要提示的信息，无需提示时返回null
     */
    public final String buildRecordHint(ArrayList<MedicalRecord> records, List<CloudDepartment> cloudDepts, JieyiDepartment dept) {
        // Records whose deptCode matches a cloud department's departmentCode are set aside; the
        // rest count as offline visits. No records at all gives the no-records hint; if every
        // record matched, null is returned and the visit goes on.
        String hint = null;
        if (null != records && records.size() > 0) {
            List<MedicalRecord> withoutCodeRecords = new ArrayList<>();//科室不在云科室中的就诊记录
            if (null != cloudDepts && cloudDepts.size() > 0) {//过滤出科室不在云科室中的就诊记录
                for (MedicalRecord cloudDept : records) {
                    boolean has = false;
                    for (CloudDepartment department : cloudDepts) {
                        if (TextUtils.equals(department.departmentCode, cloudDept.deptCode)) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        withoutCodeRecords.add(cloudDept);
                    }
                }
            } else {
                withoutCodeRecords.addAll(records);
            }

            // Example: records R1 (deptCode in cloudDepts) and R2 (not) leave [R2]. If R2's
            // yibaoDeptCode equals the chosen department's cloud yibaoDeptCode, only two
            // consecutive cloud visits trigger a hint; otherwise R2's icd10Code must be in
            // relIcd10 to avoid the diagnosis hint.
            if (withoutCodeRecords.size() > 0) {//取出就诊记录对应的同一科室的就诊记录
                CloudDepartment cloudDepartment = RegisterLogic.getInstance().findDepartment(cloudDepts, dept.code);
                // Without a cloud entry for the chosen department the code is null,
                // filterRecordsByDept returns an empty list, and the ICD check below runs.
                ArrayList<MedicalRecord> sameDeptRecords = filterRecordsByDept(withoutCodeRecords, null == cloudDepartment ? null : cloudDepartment.yibaoDeptCode);
                if (null != sameDeptRecords && sameDeptRecords.size() > 0) {
                    // The full record list is passed here, not the filtered one, and it gets
                    // sorted in place.
                    if (hasConsecutiveVisits(records, cloudDepts, 2)) {
                        hint = "您临近两个月内已连续两次使用互联网社区就诊，请线下到院就诊。";
                    }
                } else {//判断就诊诊断是否在该科室关联的ICD10范围内
                    boolean contain = false;
                    // With no cloud entry or no related ICD codes, contain stays false and the
                    // diagnosis hint is always returned.
                    List<ICD10> relIcd10 = null == cloudDepartment ? null : cloudDepartment.relIcd10;
                    if (null != relIcd10 && relIcd10.size() > 0) {
                        for (MedicalRecord record : withoutCodeRecords) {
                            for (ICD10 icd10 : cloudDepartment.relIcd10) {
                                if (TextUtils.equals(icd10.icd10code, record.icd10Code)) {
                                    contain = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!contain) {
                        hint = "您临近两个月内线下就诊的诊断不属于该科室线上复诊范围，请线下到院就诊。";
                    }
                }
            }
        } else {
            hint = "没有查询到您临近两个月内该科室的就诊记录，请线下到院就诊。";
        }
        return hint;
    }

    /**
     * 判断是否连续多次使用互联网社区就诊
     */
    public final boolean hasConsecutiveVisits(ArrayList<MedicalRecord> records,
                                              List<CloudDepartment> cloudDepts, int count) {
        // Sorts the list newest first, then needs each of the first count records to map to a
        // cloud department by yibaoDeptCode. Example with count 2: newest in the cloud list and
        // second not gives false. Fewer than count records, or a count of 0, gives false.
        sortRecordsByTime(records);
        boolean result = false;
        if (null == records || records.size() < count) {
            return result;
        }

        if (null == records || records.size() < 0) {
            return result;
        }

        for (int i = 0; i < count; i++) {
            MedicalRecord record = records.get(i);
            CloudDepartment department = RegisterLogic.getInstance().findDepartment(cloudDepts, record.yibaoDeptCode);
            result = null != department;
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * 取出就诊记录对应的同一科室的就诊记录
     */
    public final ArrayList<MedicalRecord> filterRecordsByDept(List<MedicalRecord> records, String yibaoDeptCode) {
        // An empty yibaoDeptCode returns an empty list, so a department without that code never
        // matches any record.
        ArrayList<MedicalRecord> recordList = new ArrayList<>();
        if (null != records && records.size() > 0) {
            if (!TextUtils.isEmpty(yibaoDeptCode)) {
                for (MedicalRecord record : records) {
                    if (TextUtils.equals(yibaoDeptCode, record.yibaoDeptCode)) {
                        recordList.add(record);
                    }
                }
            }
        }
        return recordList;
    }

    /**
     * 根据时间由大自动小排序
     */
    public final ArrayList<MedicalRecord> sortRecordsByTime(ArrayList<MedicalRecord> records) {
        // Sorts in place, newest clinicStartTime first, and returns the same list. A time that
        // fails to parse makes the pair compare equal, leaving such records where the sort places
        // them.
        Collections.sort(records, new Comparator<MedicalRecord>() {
            @Override
            public int compare(MedicalRecord o1, MedicalRecord o2) {
                int result = 0;
                Date time = DateUtil.parseDateWithPattern(
                        "yyyy-MM-dd HH:mm:ss", o1.clinicStartTime);
                Date time2 = DateUtil.parseDateWithPattern(
                        "yyyy-MM-dd HH:mm:ss", o2.clinicStartTime);
                if (null != time && null != time2) {
                    result = time2.compareTo(time);
                }
                return result;
            }
        });
        return records;
    }

    /**
     * These static helpers read or write the activity's state through an explicit activity
     * argument; the listeners and tasks above reach the pager, card, cloud list, hint flow and
     * openSelectedDept through them.
     */
    public static ThreeLeverViewPager getSubDeptPager(DeptInHosActivity activity) {
        return activity.subDeptPager;
    }

    public static JieyiCard getCard(DeptInHosActivity activity) {
        return activity.card;
    }

    public static List getCloudDepts(DeptInHosActivity activity) {
        return activity.cloudDepts;
    }

    public static LinkedList getTopDepts(DeptInHosActivity activity) {
        return activity.topDepts;
    }

    public static HashMap getChildrenByCode(DeptInHosActivity activity) {
        return activity.childrenByCode;
    }

    public static List getStandardDepts(DeptInHosActivity activity) {
        return activity.standardDepts;
    }

    public static AppointDeptAdapter getDeptAdapter(DeptInHosActivity activity) {
        return activity.deptAdapter;
    }

    public static AppointSubDeptAdapter getSubDeptAdapter(DeptInHosActivity activity) {
        return activity.subDeptAdapter;
    }

    public static AppointSubDeptAdapter getSubSubDeptAdapter(DeptInHosActivity activity) {
        return activity.subSubDeptAdapter;
    }

    public static AppointDeptAdapter getFirstDeptAdapter(DeptInHosActivity activity) {
        return activity.firstDeptAdapter;
    }

    public static String getFrom(DeptInHosActivity activity) {
        return activity.sourceFrom;
    }

    public static HashMap getGrandChildrenByCode(DeptInHosActivity activity) {
        return activity.grandChildrenByCode;
    }

    public static boolean isChildDeptOf(DeptInHosActivity activity, JieyiStandardDept standardDept) {
        return activity.isChildDept(standardDept);
    }

    public static void openSelectedDeptAgain(DeptInHosActivity activity) {
        activity.openSelectedDept();
    }

    /**
     * Assigns the list and returns it; with null or an empty list, isInStandardDepts stops
     * filtering.
     */
    public static List setStandardDepts(DeptInHosActivity activity, List<JieyiStandardDept> standardDepts) {
        return activity.standardDepts = standardDepts;
    }

    public static String buildRecordHintOf(DeptInHosActivity activity, ArrayList<MedicalRecord> records, List<CloudDepartment> cloudDepts, JieyiDepartment dept) {
        return activity.buildRecordHint(records, cloudDepts, dept);
    }

    public static void loadDepartments(DeptInHosActivity activity, List<JieyiDepartment> departments) {
        activity.loadDepartments(departments);
    }

    public static int setSelectedPosition(DeptInHosActivity activity, int position) {
        return activity.selectedPosition = position;
    }

    /**
     * Sets the level that openSelectedDept will switch on; values outside 1 to 4 make it open
     * nothing.
     */
    public static int setLevel(DeptInHosActivity activity, int level) {
        return activity.level = level;
    }

    /**
     * Starts the records check or the hint request for the picked department; selectedDept must
     * already be set.
     */
    public static void showDeptHint(DeptInHosActivity activity, JieyiDepartment dept) {
        activity.loadRecordsOrHint(dept);
    }

    private class HintInformationTask extends
            AsyncTask<Void, Void, ResultModel<String>> {

        @Override
        public ResultModel<String> doInBackground(
                Void... arg0) {
            // The query carries the organisation code mapped from the hospital code, fixed
            // function and type values, and the code of selectedDept.
            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append("hintInformation/hintInformationGet?");
            urlBuffer.append("hospitalCode=").append(LocalDataUtil.getInstance().getOrgCodeByHospitalCode(hospital.code));
            urlBuffer.append("&functionCode=").append("11");
            urlBuffer.append("&hintInformationCode=").append(selectedDept.code);
            urlBuffer.append("&hintInformationType=").append("1");

            return HttpApiJieyi.requestModel(urlBuffer.toString(), 0);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.statue == 1) {
                    // Non-empty data opens the reminder page with request 140. Empty data with a
                    // successful status opens the department directly.
                    if (!TextUtils.isEmpty(result.data)) {
                        // Data containing this fixed error text is treated like no hint, and the
                        // department opens directly instead of showing the reminder page.
                        if (!result.data.contains("请求错误，请重试")) {
                            Intent intent = new Intent(context, RemindersActivity.class);
                            intent.putExtra("url", result.data);
                            intent.putExtra("dept", selectedDept);
                            startActivityForResult(intent, 140);
                        } else {
                            openSelectedDeptAgain(DeptInHosActivity.this);
                        }
                    } else {
                        openSelectedDeptAgain(DeptInHosActivity.this);
                    }
                } else {
                    if (!TextUtils.isEmpty(result.message)) {
                        showToast(result.message);
                    }
                }
            }
            dismissProgressDialog();
        }
    }
}
