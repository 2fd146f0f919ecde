/*
 * Shows the doctors who have appointment schedules for a department or a whole hospital, and lets
 * the user search them and open one doctor's detail page. onCreate reads the intent extras, stores
 * the session id in preferences, builds the views and starts GetDataTask, which calls
 * "schedule/doctors" over a date window and hands the result to filterDoctors. For "cloud" entries
 * that list puts signed family doctors first. A click may first suggest the family doctor, then
 * opens DoctorActivity1 with request code 110. An OK result from that screen closes this one with
 * OK as well.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.area;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointDoctorAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.FamilyDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.PingYinUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dramevan.hlmodule.model.BSPatientBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * 选择医生
 */
public class AppointChooseDoctorActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener, TextWatcher {
    /**
     * Pull-to-refresh list. Load-more is turned off in findView, so only onRefresh triggers a
     * reload.
     */
    public WaterDropListView waterDropListView;
    public AppointDoctorAdapter adapter;
    public ProgressBar progressBar;
    public JieyiDepartment department;
    public String entrySource;
    public JieyiCard card;
    public List<JieyiDepartment> departmentList;
    public JieyiHospital hospital;
    public TextView hospitalNameText;
    public ImageView backButton;
    /**
     * 0 means a department-based query with deptCode and the department title in the header. Any
     * other value queries the whole hospital and shows hospital.title.
     */
    public int way = 0;
    /**
     * Full filtered result that search and the clear button draw from. onPostExecute may replace
     * it with a new narrowed list, so after that it is no longer the list the adapter was built
     * with.
     */
    public List<JieyiDoctor> doctorList = new LinkedList<>();
    /**
     * Signed family doctors from the "family" extra. They are only consulted when entrySource is
     * "cloud".
     */
    public List<FamilyDoctor> familyDoctors;
    public LayoutInflater inflater;
    public LinearLayout hisLayout;
    public LinearLayout hisDeptLayout;
    public String firstDeptCode;
    public BSPatientBean patient;
    public EditText searchEdit;
    public ImageView clearButton;
    /**
     * When doctorNo and departmentCode are both non-empty, the loaded list is narrowed to that
     * doctor in that department. sessionId is saved to preferences and forwarded to the detail
     * screen.
     */
    public String hospitalId, doctorNo, departmentCode, sessionId;
    /**
     * Holds the most recently started load. onDestroy cancels only this reference.
     */
    public GetDataTask dataTask;
    /**
     * Wired to the empty layout's error button, so a failed load can be retried without leaving
     * the screen.
     */
    public OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dataTask = new GetDataTask();
            dataTask.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_searchbar);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化图片异步加载
        urlCache = new IndexUrlCache(15);
        department = (JieyiDepartment) getIntent().getSerializableExtra("dept");
        patient = (BSPatientBean) getIntent().getSerializableExtra("patient");
        if (department == null)
            department = (JieyiDepartment) getIntent().getSerializableExtra("data");
        departmentList = (List<JieyiDepartment>) getIntent().getSerializableExtra("four");
        firstDeptCode = getIntent().getStringExtra("firstDeptCode");
        hospital = (JieyiHospital) getIntent().getSerializableExtra("hosVo");
        hospitalId = getIntent().getStringExtra("hospitalid");
        doctorNo = getIntent().getStringExtra("doctorNo");
        departmentCode = getIntent().getStringExtra("departmentCode");
        sessionId = getIntent().getStringExtra("sessionId");
        way = getIntent().getIntExtra("way", 0);
        entrySource = getIntent().getStringExtra("from");
        familyDoctors = (ArrayList<FamilyDoctor>) getIntent().getSerializableExtra("family");
        card = (JieyiCard) getIntent().getSerializableExtra("card");
        findView();

        // An empty string is written when no session id was passed, so a value left by an earlier
        // screen does not carry over.
        if (!TextUtils.isEmpty(sessionId))
            SharePreferenceHelp.putDefaultString(AppointChooseDoctorActivity.this, "sessionId", sessionId);
        else
            SharePreferenceHelp.putDefaultString(AppointChooseDoctorActivity.this, "sessionId", "");
        Log.e("sessionId", "sessionId=" + SharePreferenceHelp.getDefaultString(AppointChooseDoctorActivity.this, "sessionId", ""));


        // The first load starts as soon as the views exist.
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending load so onPostExecute does not touch views of a destroyed activity.
        AsyncTaskUtil.cancelTask(dataTask);
    }

    public void findView() {
        hospitalNameText = (TextView) findViewById(R.id.tv_hospital);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // With way 0 the department must be non-null, and its title is limited to 12 by
        // getTextLimit. Otherwise hospital must be non-null.
        if (way == 0) {
            hospitalNameText.setText(StringUtil.getTextLimit(department.title, 12));
        } else {
            hospitalNameText.setText(hospital.title);
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.emptyProgress);

        adapter = new AppointDoctorAdapter(context, doctorList);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        waterDropListView.setWaterDropListViewListener(this);
        waterDropListView.setPullLoadEnable(false);

        // Wraps the list so that empty and error states replace it, with the retry listener on the
        // error button.
        emptyLayout = new EmptyLayout(context, waterDropListView);
        emptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        emptyLayout.setEmptyMessage("暂无号源信息", R.id.textViewMessage);
        emptyLayout.setErrorButtonClickListener(retryClickListener);

        waterDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a doctor row, so the adapter index is position - 1.
                if (position > 0) {
                    JieyiDoctor doctor = adapter.getItem(position - 1);
                    //如果是云平台入口进来的,如果存在家庭医生,并且点击的不是家庭医生,则提示用户先预约家庭医生
                    JieyiDoctor lodctor = null;
                    boolean isDoctor = false;
                    // Only cloud entries with at least one family doctor get the family-doctor
                    // check. Other entries open the clicked doctor directly.
                    if (TextUtils.equals(entrySource, "cloud") && familyDoctors != null &&  familyDoctors.size() > 0) {
                        for (FamilyDoctor familyDoctor : familyDoctors) {
                            // A match sets isDoctor and stops the scan. Each non-matching family
                            // doctor is looked up in the currently shown list, which may be
                            // search-filtered. lodctor keeps the last one found. For example, with
                            // family doctors [A, B], a click on C and only A shown, lodctor
                            // becomes A.
                            if (TextUtils.equals(familyDoctor.doctorNo, doctor.doctorNo)) {
                                isDoctor = true;
                                break;
                            } else {
                                // getDoctors returns what the adapter shows now. A family doctor
                                // hidden by the search text is not found here.
                                List<JieyiDoctor> doctors = adapter.getDoctors();
                                for (JieyiDoctor doctor1 : doctors) {
                                    if (TextUtils.equals(doctor1.doctorNo, familyDoctor.doctorNo)) {
                                        lodctor = doctor1;
                                        break;
                                    }
                                }
                            }
                        }

                        //如果签约了先预约家庭医生
                        if (patient == null && !isDoctor) {
                            if (lodctor != null && lodctor.available) {
                                JieyiDoctor finalLodctor = lodctor;
                                showAlertDialog("提示", "您的签约医生可以预约，建议您优先选择签约医生，是否继续？", "预约家庭医生", "继续",
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                openDoctorDetail(finalLodctor);
                                            }
                                        },
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                openDoctorDetail( doctor);
                                            }
                                        });
                                return;
                            }
                        }
                        // Reached when a patient is set, the clicked doctor is a family doctor, or
                        // no available family doctor was found.
                        openDoctorDetail(doctor);
                    } else {
                        openDoctorDetail(doctor);
                    }
                }
            }
        });

        hisLayout = (LinearLayout) findViewById(R.id.hisLay);
        hisDeptLayout = (LinearLayout) findViewById(R.id.hisDeptLay);
        searchEdit = (EditText) findViewById(R.id.tv_search_hint);
        searchEdit.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Clearing the text also fires onTextChanged with an empty string. That path restores the
        // full list too.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.getText().clear();
                adapter.setDoctors(doctorList);
            }
        });
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole list with the current filters.
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    /**
     * Loads schedules off the main thread. onPostExecute dismisses the progress dialog shown in
     * onPreExecute and always stops the refresh animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiDoctor>>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiDoctor>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // The window starts one day after today, or two days for that one hospital code. It
            // ends two months after tomorrow. If today is day D, begin is D+1 (or D+2) and end is
            // D+1 plus two months.
            map.put("hospitalCode", hospitalId);

            if (TextUtils.equals(hospitalId, "747272143")) {
                map.put("begin", DateUtil.addAndFormat(new Date(), "d", 2, "yyyy-MM-dd"));
            } else
                map.put("begin", DateUtil.addAndFormat(new Date(), "d", 1, "yyyy-MM-dd"));//其他所有医院的情况
            map.put("end", DateUtil.addAndFormat(DateUtil.addToDate(new Date(), "d", 1), "M", 2, "yyyy-MM-dd"));
            if (way == 0) {
                // With several departments, one request is made per department. The same map is
                // reused with deptCode overwritten each time, and the doctor lists are merged.
                if (departmentList != null && departmentList.size() > 0) {
                    List<JieyiDoctor> doctors = new ArrayList<>();
                    ResultModel<ArrayList<JieyiDoctor>> resultModel = new ResultModel<ArrayList<JieyiDoctor>>();
                    for (JieyiDepartment department : departmentList) {
                        map.put("deptCode", department.code);
                        ResultModel<ArrayList<JieyiDoctor>> result = HttpApiJieyi.requestMapModelWithCls(context, JieyiDoctor.class, "schedule/doctors", map);
                        if (result != null && result.statue == 1) {
                            if (result.list != null && result.list.size() > 0) {
                                doctors.addAll(result.list);
                            }
                        } else {
                            // A failed or null response stops the loop with statue 3. If earlier
                            // departments already returned doctors, status is set to 1 below and
                            // that partial list is returned.
                            resultModel.statue = 3;
                            break;
                        }
                    }
                    if (doctors.size() > 0) {
                        resultModel.statue = 1;
                        resultModel.list = new ArrayList<>();
                        resultModel.list.addAll(doctors);
                    }
                    return resultModel;
                } else {
                    // Single-department query. It requires department to be non-null.
                    map.put("deptCode", department.code);
                    return HttpApiJieyi.requestMapModelWithCls(context, JieyiDoctor.class, "schedule/doctors", map);
                }
            } else {
                // No deptCode is sent, so doctors of the whole hospital come back.
                return HttpApiJieyi.requestMapModelWithCls(context, JieyiDoctor.class, "schedule/doctors", map);
            }
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiDoctor>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            boolean isSuccess = false;
            // Success needs a non-null result, statue 1 and a non-empty list. Anything else clears
            // the list and shows the empty view.
            if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
                doctorList.clear();
                // With a patient, or outside cloud entry, every doctor is kept, with family
                // doctors moved to the front. A cloud entry without a patient keeps only family
                // doctors unless Constants.canAppointAllDoctors is set.
                if (patient != null || !TextUtils.equals(entrySource,"cloud")) {
                    doctorList.addAll(filterDoctors(result.list, true));
                } else {
                    //获取过滤后的结果
                    List<JieyiDoctor> doctors = filterDoctors(result.list, false);
                    if (doctors != null && doctors.size() > 0) {
                        doctorList.addAll(doctors);
                    } else {
                        // No family doctor has a schedule. Confirming the dialog closes the
                        // screen, while the adapter below still receives the empty list.
                        showAlertDialog("", "没有查询到您的家庭医生排班，暂时不能预约！", "确定", "", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, null);
                    }
                }

                // Keeps doctors matching both doctorNo and departmentCode. For example, if no
                // doctor matches, the list ends up empty, but isSuccess stays true.
                if (!TextUtils.isEmpty(doctorNo) && !TextUtils.isEmpty(departmentCode)) {
                    List<JieyiDoctor> doctors = new ArrayList<>();
                    for (JieyiDoctor doctor : doctorList) {
                        if (TextUtils.equals(doctor.doctorNo, doctorNo) && TextUtils.equals(doctor.departmentCode, departmentCode)) {
                            doctors.add(doctor);
                        }
                    }
                    doctorList.clear();
                    // Reassigns the field, so later searches and the clear button work on this
                    // narrowed list.
                    doctorList = doctors;
                }
                adapter.setDoctors(doctorList);
                isSuccess = true;
            }
            if (!isSuccess) {
                doctorList.clear();
                showEmptyView("暂无医生信息");
            }

            waterDropListView.stopRefresh();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length() > 0) {
            adapter.setDoctors(searchDoctors(s.toString(), doctorList));
        } else {
            adapter.setDoctors(doctorList);
        }
    }

    /**
     * Keeps doctors whose name, or the PingYinUtil form of it, starts with the keyword. startsWith
     * is case-sensitive. It returns null, not an empty list, when the adapter or the keyword is
     * missing or doctors is empty. The local doctorList shadows the field.
     */
    public final List<JieyiDoctor> searchDoctors(String keyword, List<JieyiDoctor> doctors) {
        List<JieyiDoctor> doctorList = null;
        if (adapter != null) {
            if (doctors != null && doctors.size() > 0) {
                if (!TextUtils.isEmpty(keyword)) {
                    doctorList = new LinkedList<>();
                    String str = "";
                    for (JieyiDoctor doctor : doctors) {
                        str = PingYinUtil.getPingYin(doctor.doctorName);
                        if (doctor.doctorName.startsWith(keyword) || str.startsWith(keyword)) {
                            doctorList.add(doctor);
                        }
                    }
                }
            }
        }
        return doctorList;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (searchEdit.getText().toString().length() == 0) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput();
    }

    /**
     * Starts the detail screen with request code 110, which onActivityResult handles. It forwards
     * the session, card, patient, entry source and the "info" extra of this activity.
     */
    public void openDoctorDetail(JieyiDoctor doctor) {
        Intent intent1 = new Intent(context, DoctorActivity1.class);
        intent1.putExtra("data", doctor);
        intent1.putExtra("hospitalCode", hospitalId);
        intent1.putExtra("from", entrySource);
        intent1.putExtra("card", card);
        intent1.putExtra("sessionId", sessionId);
        intent1.putExtra("firstDeptCode", firstDeptCode);
        // With a department list, the first department is passed as "dept". Otherwise the single
        // department is passed.
        if (departmentList != null && departmentList.size() > 0) {
            intent1.putExtra("dept", departmentList.get(0));
        } else {
            intent1.putExtra("dept", department);
        }
        intent1.putExtra("info", getIntent().getSerializableExtra("info"));
        intent1.putExtra("patient", patient);
        startActivityForResult(intent1, 110);
    }

    /**
     * Marks cloud-entry family doctors by setting doctor.patient to the matching FamilyDoctor and
     * inserts them at index 0. Other doctors are kept only when isCanDruedAll or
     * Constants.canAppointAllDoctors is true.
     */
    public final ArrayList<JieyiDoctor> filterDoctors(List<JieyiDoctor> doctors, Boolean isCanDruedAll) {
        ArrayList<JieyiDoctor> doctorList = new ArrayList<>();
        if (doctors != null && doctors.size() > 0) {
            boolean isFamilyDoctor = false;
            for (JieyiDoctor doctor : doctors) {
                isFamilyDoctor = false;
                if (TextUtils.equals(entrySource, "cloud") && familyDoctors != null && familyDoctors.size() > 0) {
                    for (FamilyDoctor doctor1 : familyDoctors) {
                        if (TextUtils.equals(doctor1.doctorNo, doctor.doctorNo)) {
                            doctor.patient = doctor1;
                            isFamilyDoctor = true;
                            break;
                        }
                    }
                }
                if (isFamilyDoctor) {
                    // Inserting at 0 reverses the family doctors' order. For example, input
                    // [A(family), X, B(family)] with everyone allowed becomes [B, A, X]. A null or
                    // empty input returns an empty list.
                    doctorList.add(0, doctor);//将签约医生放在最前面
                } else if (isCanDruedAll || Constants.canAppointAllDoctors) {//是否可以挂其他医生
                    doctorList.add(doctor);
                }
            }
        }
        return doctorList;
    }
}
