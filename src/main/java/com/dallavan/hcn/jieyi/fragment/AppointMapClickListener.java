/*
 * Opens the map screen for an appointment row. On click it looks up the record's hospital code in
 * the locally cached hospital list. It then passes the whole converted list and the matched
 * position to AmapActivity, tagged as coming from an appointment.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;

import java.util.List;

public class AppointMapClickListener implements View.OnClickListener {
    private final AppointAdapter adapter;
    private final JieyiScheduleRecord schedule;

    public AppointMapClickListener(AppointAdapter adapter, JieyiScheduleRecord schedule) {
        this.adapter = adapter;
        this.schedule = schedule;
    }

    @Override
    public void onClick(View v) {
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        int index = 0;
        // The scan does not stop at a match, so with duplicate codes the last match wins; with no
        // match the index stays 0 and the first hospital is preselected.
        for (int i = 0; i < hospitals.size(); i++) {
            if (TextUtils.equals(schedule.hospitalCode, hospitals.get(i).code)) {
                index = i;
            }
        }
        Intent intent = new Intent(adapter.getContext(), AmapActivity.class);
        intent.putExtra("from", "appoint");
        intent.putExtra("data", RegisterLogic.getInstance().toHosVoList(hospitals));
        intent.putExtra("check", index);
        adapter.getContext().startActivity(intent);
    }
}
