/*
 * Lets the user choose how to book an appointment at one hospital, either by department or by
 * doctor. The hospital arrives as the "hosVo" extra. Each choice forwards that hospital and a
 * "way" flag to the next screen with request code 110, where 0 means department and 1 means
 * doctor. When that screen returns RESULT_OK, this one also sets RESULT_OK and finishes, so a
 * completed booking closes the whole chain back to its caller.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.HosVo;

public class AppointWayActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout way_dept;
    LinearLayout way_doctor;

    HosVo hosVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_way);
        hosVo = (HosVo) getIntent().getSerializableExtra("hosVo");
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        // hosVo must be present, because its fullName titles the bar here.
        actionBar.setTitle(hosVo.fullName);
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        way_dept = (LinearLayout) findViewById(R.id.ll_appoint_dept);
        way_dept.setOnClickListener(this);
        way_doctor = (LinearLayout) findViewById(R.id.ll_appoint_doctor);
        way_doctor.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_appoint_dept:
                Intent intent =new Intent(baseContext, DeptInHosActivity.class);
                // Forwards the hospital extra by reading it again from the launching intent.
                intent.putExtra("hosVo", getIntent().getSerializableExtra("hosVo"));
                intent.putExtra("way", 0);
                startActivityForResult(intent, 110);
                break;
            case R.id.ll_appoint_doctor:
                Intent intent2 =new Intent(baseContext, AppointChooseDoctorActivity.class);
                intent2.putExtra("way", 1);
                // The doctor path also sends the hospital's orgId separately as "hospitalid".
                intent2.putExtra("hospitalid", hosVo.orgId);
                intent2.putExtra("hosVo", getIntent().getSerializableExtra("hosVo"));
                startActivityForResult(intent2, 110);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves this screen open so the user can choose again.
        if(resultCode== RESULT_OK){
            switch (requestCode) {
                case 110:
                    // Both choices use code 110, so either finished path ends here.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
