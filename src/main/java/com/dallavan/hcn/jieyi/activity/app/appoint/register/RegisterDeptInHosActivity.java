/*
 * Shows the departments of one hospital that have registration schedules for today, and leads the
 * user from a department to a reminder page or a doctor page. onCreate reads the hospital from the
 * intent, builds the views, then starts GetDataTask, whose result goes through bindDepartments
 * into either a two-level pager (catalog list plus sub-department list) or a single flat list. A
 * click records selectedArrangement, listMode and selectedPosition, then runs HintInformationTask.
 * That task either opens a reminder page (request 140) or goes straight to the doctor page
 * (request 110). onActivityResult reuses the same recorded state to continue after the reminder
 * page, and closes this screen with RESULT_OK once a later page succeeds.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.register;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.ThreeViewPageAdapter;
import com.dallavan.hcn.jieyi.adapter.appoint.RegisterDeptAdapter;
import com.dallavan.hcn.jieyi.adapter.appoint.RegisterSubDeptAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.view.ThreeLeverViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 实时联网预约挂号 -- 选择科室
 */
public class RegisterDeptInHosActivity extends BaseActivity {
    /**
     * Set from the "hosVo" extra; its code is used by both network tasks and its title becomes the
     * header text.
     */
    public JieyiHospital hospital;

    public WebView webView;
    public String hospitalName;
    public ImageView backButton;
    public LayoutInflater inflater;
    public ThreeLeverViewPager viewPager;
    public ThreeViewPageAdapter pageAdapter;
    public LayoutInflater layoutInflater;
    public View firstPageView;
    public View subPageView;
    public List<View> pageViews = new ArrayList<>();
    public LinearLayout rootView;
    public ListView firstDeptList;
    public ListView subDeptList;
    public ListView deptListView;
    public RegisterDeptAdapter deptAdapter;
    public RegisterDeptAdapter singleDeptAdapter;
    public RegisterSubDeptAdapter subDeptAdapter;
    public TextView hospitalNameView;

    /**
     * 0 until a department is clicked; 1 means the click came from the flat list and 2 from the
     * sub-department list. This decides which adapter selectedPosition indexes.
     */
    public int listMode = 0;
    public boolean firstLoad = true;
    //数据源
    public List<List<ArrayList<JieyiArrangement>>> deptGroups;
    /**
     * First arrangement of the clicked department; HintInformationTask reads its departmentCode
     * and passes it on to the reminder page.
     */
    public JieyiArrangement selectedArrangement;
    public String fromSource;
    /**
     * Row index inside whichever list listMode names, kept so the doctor page can be opened after
     * the reminder page returns.
     */
    public int selectedPosition;

    /**
     * Both task fields are kept so onDestroy can cancel a request still running.
     */
    public HintInformationTask hintTask;
    public GetDataTask getDataTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_changdept);
        fromSource = this.getIntent().getStringExtra("from");
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Intent data is read before findView so the header can show the hospital name, and views
        // are built before the task starts because bindDepartments needs the lists and inflater.
        getIntentData();
        findView();
        getDataTask = new GetDataTask();
        getDataTask.execute();
    }


    /**
     * When the extra is missing, hospitalName stays null and the header falls back to an empty
     * string through nullToEmpty.
     */
    public final void getIntentData() {
        hospital = (JieyiHospital) this.getIntent().getSerializableExtra("hosVo");
        if (hospital != null) {
            hospitalName = hospital.title;
        }
    }


    public void findView() {
        hospitalNameView = (TextView) findViewById(R.id.tv_hospital);
        backButton = (ImageView) findViewById(R.id.iv_back);
        hospitalNameView.setText(JieyiTextUtil.nullToEmpty(hospitalName));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wb_info);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        //初始化viewPager 页面
        viewPager = (ThreeLeverViewPager) findViewById(R.id.sub_depart_page);
        viewPager.setOffscreenPageLimit(2);
        layoutInflater = LayoutInflater.from(baseContext);
        // The first page is inflated from its own layout and reaches the pager only through
        // pageViews; the sub-department page is added later, and only when catalogs exist.
        firstPageView = layoutInflater.inflate(R.layout.list_first_depte, null);
        firstDeptList = (ListView) firstPageView.findViewById(R.id.list_dept);
        // Looked up on the activity's content view before the pager adapter is set, so this is the
        // flat list in the activity layout, not the list inside firstPageView that shares the same
        // id.
        deptListView = (ListView) findViewById(R.id.list_dept);
        pageViews.add(firstPageView);
        pageAdapter = new ThreeViewPageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);

        // Touches anywhere on the root layout are forwarded to the pager, so it can be swiped from
        // outside its own bounds.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return getViewPager().dispatchTouchEvent(arg1);
            }
        });

    }


    /**
     * These private getters are what the anonymous listeners and inner tasks use to read the
     * activity's current state when they run.
     */
    private ThreeLeverViewPager getViewPager() {
        return viewPager;
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    private List<List<ArrayList<JieyiArrangement>>> getDeptGroups() {
        return deptGroups;
    }

    private RegisterDeptAdapter getDeptAdapter() {
        return deptAdapter;
    }

    private RegisterSubDeptAdapter getSubDeptAdapter() {
        return subDeptAdapter;
    }

    private int getListMode() {
        return listMode;
    }

    private RegisterDeptAdapter getSingleDeptAdapter() {
        return singleDeptAdapter;
    }

    private String getFromSource() {
        return fromSource;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both requests so their callbacks do not touch views or start pages after the
        // screen is gone.
        AsyncTaskUtil.cancelTask(getDataTask);
        AsyncTaskUtil.cancelTask(hintTask);
    }


    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<JieyiArrangement>>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiArrangement>> doInBackground(String... params) {
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("hospitalCode", hospital.code);
            // begin and end are both today's date, so only today's schedules are requested, and
            // only those with status 1.
            String today = DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd");
            paramsMap.put("begin", today);
            paramsMap.put("end", today);
            paramsMap.put("status", 1);

            return HttpApiJieyi.requestMapModelWithCls(context, JieyiArrangement.class, "hospitalRegister/query", paramsMap);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiArrangement>> result) {
            super.onPostExecute(result);
            // Every outcome is handled: null gives a load-failure toast, a non-1 status shows the
            // server's own toast, and an empty list gives a no-schedule toast. The progress dialog
            // is dismissed in all of these.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        bindDepartments(result.list);
                    } else {
                        Toast.makeText(context, "暂无排班科室", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showToast(context);
                }
            } else Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
        }
    }

    public final void onDepartmentSelected(int position) {
        selectedPosition = position;
        hintTask = new HintInformationTask();
        hintTask.execute();
    }

    /**
     * First groups arrangements by departmentCode, keeping the order in which each code first
     * appears. Departments whose first arrangement has no catalog each become a one-department
     * row. Catalogued departments are then gathered into one row per catalog, also in first-seen
     * order, and placed after the uncatalogued rows. Example: A(d1), B(d2,X), C(d1), D(d3,X),
     * E(d4,Y) give departments [A,C],[B],[D],[E] and rows [[A,C]], [[B],[D]], [[E]].
     */
    public final void bindDepartments(List<JieyiArrangement> arrangements) {
        List<List<JieyiArrangement>> depts = null;
        if (arrangements != null && arrangements.size() > 0) {
            depts = new ArrayList<>();
            List<String> depatCodeList = new ArrayList<>();
            for (JieyiArrangement arrangement : arrangements) {
                if (!depatCodeList.contains(arrangement.departmentCode)) {
                    depatCodeList.add(arrangement.departmentCode);
                }
            }
            for (String departmentCode : depatCodeList) {
                List<JieyiArrangement> deptItem = new ArrayList<>();
                for (JieyiArrangement arrangement : arrangements) {
                    if (TextUtils.equals(arrangement.departmentCode, departmentCode)) {
                        deptItem.add(arrangement);
                    }
                }
                depts.add(deptItem);
            }
        }
        deptGroups = new LinkedList<>();
        List<String> depCatalogs = new LinkedList<>();
        // Set when at least one department has a catalog; it decides between the two-level pager
        // and the flat list further down.
        boolean hasCatalog = false;
        for (List<JieyiArrangement> deptItem : depts) {
            // A department's catalog is taken from its first arrangement alone; the other
            // arrangements in it are not checked.
            if (StringUtil.isEmpty(deptItem.get(0).catalog)) {
                List<ArrayList<JieyiArrangement>> items = new LinkedList<>();
                items.add((ArrayList<JieyiArrangement>) deptItem);
                deptGroups.add(items);
            } else {
                if (!depCatalogs.contains(deptItem.get(0).catalog)) {
                    depCatalogs.add(deptItem.get(0).catalog);
                }
                hasCatalog = true;
            }
        }
        if (depCatalogs.size() > 0)
            for (String catalog : depCatalogs) {
                List<ArrayList<JieyiArrangement>> catalogArrayList = new LinkedList<>();
                for (List<JieyiArrangement> department : depts) {
                    if (TextUtils.equals(catalog, department.get(0).catalog)) {
                        catalogArrayList.add((ArrayList<JieyiArrangement>) department);
                    }
                }
                deptGroups.add(catalogArrayList);
            }
        // The adapter and its click listener are created only on the first bind; later binds just
        // swap the data.
        if (deptAdapter == null) {
            deptAdapter = new RegisterDeptAdapter(context, deptGroups, 2);
            firstDeptList.setAdapter(deptAdapter);
            firstDeptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
                    // Clicking a row highlights it and loads its departments into the
                    // sub-department list; empty rows are ignored.
                    List<ArrayList<JieyiArrangement>> deptList = getDeptGroups().get(position);
                    if (deptList != null && deptList.size() > 0) {
                        getDeptAdapter().setSelectedPosition(position);
                        getSubDeptAdapter().setData(deptList);
                    }
                }
            });
        } else {
            deptAdapter.setData(deptGroups);
        }
        if (deptGroups != null && deptGroups.size() > 0) {
            if (hasCatalog) {
                // The sub-department list starts with the departments of row 0, matching the sub
                // adapter's initial selection of 0.
                List<ArrayList<JieyiArrangement>> zeroDeptList = deptGroups.get(0);
                if (subDeptAdapter == null) {
                    // The sub page is inflated and added to pageViews only once;
                    // notifyDataSetChanged below is what makes the pager show this new second
                    // page.
                    subPageView = layoutInflater.inflate(R.layout.list_sub_depte, null);
                    subDeptList = (ListView) subPageView.findViewById(R.id.list_subdept);
                    pageViews.add(subPageView);
                    subDeptAdapter = new RegisterSubDeptAdapter(this, zeroDeptList, 1);
                    subDeptList.setAdapter(subDeptAdapter);
                    subDeptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //科室选择
                            selectedArrangement = getSubDeptAdapter().data.get(position).get(0);
                            listMode = 2;
                            onDepartmentSelected(position);
                        }
                    });
                } else {
                    subDeptAdapter.setData(zeroDeptList);
                }
                subDeptAdapter.setSelectedPosition(0);

                pageAdapter.notifyDataSetChanged();

            } else {
                //不存在二级科室 隐藏viewPager
                viewPager.setVisibility(View.GONE);
                deptListView.setVisibility(View.VISIBLE);
                if (singleDeptAdapter == null) {
                    singleDeptAdapter = new RegisterDeptAdapter(this, deptGroups, 2);
                    deptListView.setAdapter(singleDeptAdapter);
                    deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row, then its only department, then that department's first
                            // arrangement.
                            selectedArrangement = getSingleDeptAdapter().departments.get(position).get(0).get(0);
                            listMode = 1;
                            onDepartmentSelected(position);
                        }
                    });
                } else {
                    singleDeptAdapter.setData(deptGroups);
                }
            }
        } else {
            Toast.makeText(this, "没有科室", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a page closed any other way leaves this screen open and
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A successful doctor page (110) or request 130 passes RESULT_OK on to this
                // screen's caller and closes this screen.
                case 110:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 130:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // The reminder page returned OK, so the doctor page opens using the listMode and
                // selectedPosition saved at click time, the same steps as the no-reminder path in
                // HintInformationTask.
                case 140:
                    if (listMode == 1) {
                        //跳转至医生详情
                        Intent itDoc = new Intent(context, DoctorActivity1.class);
                        itDoc.putExtra("from", fromSource);
                        // Mode 1 sends the first department of the flat row, which is a list of
                        // arrangements, cast to Serializable for the extra.
                        itDoc.putExtra("arrangement", (Serializable) singleDeptAdapter.getItem(selectedPosition).get(0));
                        startActivityForResult(itDoc, 110);
                    } else if (listMode == 2) {
                        // Mode 2 re-highlights the clicked sub-department and sends the adapter's
                        // item at that position unchanged.
                        subDeptAdapter.setSelectedPosition(selectedPosition);
                        //跳转至医生详情
                        Intent itDoc = new Intent(context, DoctorActivity1.class);
                        itDoc.putExtra("from", fromSource);
                        itDoc.putExtra("arrangement", subDeptAdapter.getItem(selectedPosition));
                        startActivityForResult(itDoc, 110);
                    }
                    break;

            }
        }

    }

    private class HintInformationTask extends AsyncTask<Void, Void, ResultModel<String>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<String> doInBackground(Void... params) {
            // The hospital code is mapped through LocalDataUtil to an org code, and the clicked
            // department's code becomes hintInformationCode. The function and type codes are
            // fixed.
            String url = "hintInformation/hintInformationGet" + "?hospitalCode=" + LocalDataUtil.getInstance().getOrgCodeByHospitalCode(hospital.code)
                    + "&functionCode=" + "11" + "&hintInformationCode=" + selectedArrangement.departmentCode + "&hintInformationType=" + "1";
            return HttpApiJieyi.requestModel(url, 0);
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
            if (result != null && result.statue == 1) {
                // Empty data, or a response containing this error text, counts as "no reminder"
                // and goes straight to the doctor page. Any other text is shown first as a
                // reminder page, and the data is passed to it as the page url.
                if (!TextUtils.isEmpty(result.data) && !result.data.contains("请求错误，请重试")) {
                    Intent it = new Intent(context, RemindersActivity.class);
                    it.putExtra("url", result.data);
                    it.putExtra("register", selectedArrangement);
                    startActivityForResult(it, 140);
                } else {
                    if (getListMode() == 1) {
                        //直接跳转至医生详情 不显示温馨提示页
                        Intent itDoc = new Intent(context, DoctorActivity1.class);
                        itDoc.putExtra("from", getFromSource());
                        itDoc.putExtra("arrangement", (Serializable) getSingleDeptAdapter().getItem(getSelectedPosition()).get(0));
                        startActivityForResult(itDoc, 110);
                    } else if (getListMode() == 2) {
                        getSubDeptAdapter().setSelectedPosition(getSelectedPosition());
                        //直接跳转至医生详情 不显示温馨提示页
                        Intent itDoc = new Intent(context, DoctorActivity1.class);
                        itDoc.putExtra("from", getFromSource());
                        itDoc.putExtra("arrangement", getSubDeptAdapter().getItem(getSelectedPosition()));
                        startActivityForResult(itDoc, 110);
                    }
                }
            } else {
                if (result != null && !TextUtils.isEmpty(result.message))
                    showToast(result.message);
            }

            // Dismissed whichever branch runs, after any page start has been requested.
            dismissProgressDialog();
        }

    }
}
