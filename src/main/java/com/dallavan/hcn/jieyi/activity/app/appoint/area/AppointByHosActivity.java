/*
 * Lets the user pick a hospital and then opens a follow-up screen for it. onCreate reads the
 * "from" extra, builds the views and, if a network is available, starts PMSelectHospitalTask. That
 * task first fills the shared departments list from one request, then fetches the hospitals that
 * onPostExecute filters into hospitals and gives to the adapter. Typing narrows the shown list by
 * title or pinyin, and tapping a row collects that hospital's departments and routes by the "from"
 * value. When the follow-up screen returns RESULT_OK, this screen also finishes with RESULT_OK.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.area;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.ImmunityActivity;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.register.RegisterDeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.appoint.AppointHosAdater;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartmentRsp;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.PingYinUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AppointByHosActivity extends BaseActivity {
    public EditText searchEdit;
    public ImageView clearButton;
    public View layoutView;
    public TextView appointRuleView;
    public ListView hospitalListView;
    /**
     * Full, unfiltered list from the last successful load; the search box always filters from this
     * list, never from what the adapter currently shows.
     */
    public List<JieyiHospital> hospitals = new ArrayList();
    /**
     * Departments for every hospital, filled on the background thread; rows are matched to a
     * hospital by hospitalCode when one is tapped.
     */
    public List<CloudDepartment> departments = new ArrayList();
    public AppointHosAdater hospitalAdapter;
    public PMSelectHospitalTask hospitalTask;
    /**
     * Value of the "from" extra; it picks the target screen in navigateToNext and is passed on to
     * that screen.
     */
    public String fromSource;

    public void findView() {
        initActionBar();
        this.actionBar.setTitle("选择医院");

        this.layoutView = findViewById(R.id.layoutView);
        this.hospitalListView = (ListView) findViewById(R.id.lv_hospitals);
        this.appointRuleView = (TextView) findViewById(R.id.tv_appoint_rule);

        this.hospitalAdapter = new AppointHosAdater(context, null);
        this.hospitalListView.setAdapter(this.hospitalAdapter);

        this.searchEdit = (EditText) findViewById(R.id.tv_search_hint);
        // The watcher uses clearButton, which is assigned only below; that works because the
        // watcher runs on later text changes, after findView has returned.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (searchEdit.getText().toString().length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // A non-empty query shows the filtered subset, and an empty query restores the
                // full list, so clearing the box undoes any filter.
                if (charSequence.toString().length() > 0) {
                    hospitalAdapter.setHospitals(filterHospitalList(charSequence.toString(), hospitals));
                } else {
                    hospitalAdapter.setHospitals(hospitals);
                }
            }
        });
        this.clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchEdit.getText().clear();
            }
        });
    }

    public final void initActionBar() {
        findActionBar();
        actionBar.setBackAction(new BsoftActionBar.Action() {
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            public void performAction(View view) {
                finish();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 0x6e is 110, the request code used in navigateToNext, so a successful result from the
        // next screen passes RESULT_OK back and closes this chooser as well.
        if (resultCode == RESULT_OK && requestCode == 0x6e) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appoint_by_hos);

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");

        findView();
        setupItemClickListener();
        // With no network, no task runs and the list stays empty.
        if (CommonUtil.isNetworkAvailable(context)) {
            hospitalTask = new PMSelectHospitalTask();
            hospitalTask.execute(new Void[0]);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Stops the load if the screen closes first, so the task does not go on to touch this
        // activity afterwards.
        AsyncTaskUtil.cancelTask(hospitalTask);
    }

    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    public final void setupItemClickListener() {
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
                JieyiHospital hospitalVo = hospitalAdapter.getItem(position);
                ArrayList departments = new ArrayList();
                // TextUtils.equals counts two null codes as equal, so a department without a code
                // would match a hospital without one.
                if (AppointByHosActivity.this.departments.size() > 0) {
                    for (CloudDepartment cloudDepartment : AppointByHosActivity.this.departments) {
                        if (TextUtils.equals(cloudDepartment.hospitalCode, hospitalVo.code)) {
                            departments.add(cloudDepartment);
                        }
                    }
                }
                navigateToNext(hospitalVo, departments);
            }
        });
    }

    /**
     * Returns null, not an empty list, when the adapter is not set, the list is null or empty, or
     * the query is empty. Otherwise it keeps each hospital whose title, or the string
     * PingYinUtil.getPingYin builds from that title, contains the query as a case-sensitive
     * substring, in the original order.
     */
    public final List<JieyiHospital> filterHospitalList(String str, List<JieyiHospital> list) {
        if (hospitalAdapter == null || list == null || list.size() <= 0 || TextUtils.isEmpty(str)) {
            return null;
        }
        LinkedList linkedList = new LinkedList();
        for (JieyiHospital hospitalVo : list) {
            String fullPinyin = PingYinUtil.getPingYin(hospitalVo.title);
            if (hospitalVo.title.contains(str) || fullPinyin.contains(str)) {
                linkedList.add(hospitalVo);
            }
        }
        return linkedList;
    }

    public void navigateToNext(JieyiHospital hospitalVo, ArrayList<CloudDepartment> arrayList) {
        Intent intent;
        // Three routes: "register" and "Evaluation" each open their own screen, and any other
        // value, null included, opens DeptInHosActivity. Only that default route gets the matched
        // departments; the "Evaluation" route sends the hospital as a JSON string instead of the
        // object.
        if (TextUtils.equals(fromSource, "register")) {
            intent = new Intent(this.context, RegisterDeptInHosActivity.class);
            intent.putExtra("hosVo", hospitalVo);
        } else if (TextUtils.equals(fromSource, "Evaluation")) {
            intent = new Intent(this.context, ImmunityActivity.class);
            intent.putExtra("data", JSON.toJSONString(hospitalVo));
        } else {
            intent = new Intent(this.context, DeptInHosActivity.class);
            intent.putExtra("hosVo", hospitalVo);
            intent.putExtra("cloud", arrayList);
        }
        intent.putExtra("from", this.fromSource);
        // 110 is the code onActivityResult checks (as 0x6e) before closing this screen.
        startActivityForResult(intent, 110);
    }

    class PMSelectHospitalTask extends AsyncTask<Void, Void, ResultModel<List<JieyiHospital>>> {
        public PMSelectHospitalTask() {
        }

        public ResultModel<List<JieyiHospital>> doInBackground(Void... voidArr) {
            String url = "https://cloud-office.example/ywy-cloudOffice/clouddrug/queryCloudDoctor";
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Empty hospital and department codes are sent, so the request is not narrowed to one
            // hospital.
            hashMap.put("hospitalCode", "");
            hashMap.put("departmentCode", "");
            ResultModel rfs = HttpApiJieyi.postMapList(context, CloudDepartmentRsp.class, url, hashMap, 4);
            // Cleared before the response is checked, so a failed or empty reply leaves no
            // departments from an earlier load.
            departments.clear();
            if (!(rfs == null || rfs.data == null || ((CloudDepartmentRsp) rfs.data).result == null || ((CloudDepartmentRsp) rfs.data).result.size() <= 0)) {
                // Each result string is parsed on its own, and a parse failure is only printed, so
                // one bad entry does not drop the others.
                for (String str : ((CloudDepartmentRsp) rfs.data).result) {
                    try {
                        // Each entry is an object whose first key maps to a JSON array of departments
                        JSONObject jSONObject = JSON.parseObject(str);
                        // Only the value under the first key of each object is read, and it is
                        // parsed as a list of CloudDepartment.
                        List parseArray = JSON.parseArray(jSONObject.getString((String) jSONObject.keySet().toArray()[0]), CloudDepartment.class);
                        if (parseArray.size() > 0) {
                            departments.addAll(parseArray);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The hospital list is fetched only after the department request has finished, and its
            // result is what onPostExecute receives.
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiHospital.class, "schedule/hospitals", new HashMap<String, Object>());
        }

        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        public void onPostExecute(ResultModel<List<JieyiHospital>> resultModel) {
            dismissProgressDialog();

            // Success needs statue equal to 1 and at least one hospital; anything else shows a
            // short toast and leaves the current list as it is.
            if (resultModel.statue == 1 && resultModel.list != null && resultModel.list.size() > 0) {
                if (hospitals == null) {
                    hospitals = new ArrayList();
                } else {
                    hospitals.clear();
                }
                // Only hospitals kept by RegisterLogic.filterEnabledHospitals are stored, so the
                // search filter and item clicks see only those.
                hospitals.addAll(RegisterLogic.getInstance().filterEnabledHospitals(resultModel.list));
                hospitalAdapter.setHospitals(hospitals);
            } else {
                Toast.makeText(context, "暂无开通预约挂号的医院", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
