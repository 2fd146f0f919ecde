/*
 * Binds one upcoming schedule record per home-screen list row. It shows or hides a map link, shows
 * the clinic date and the period derived from the start time, and picks a status line.
 * Registration records show the department and a status taken from the payment state. Other
 * records show the doctor and compare the visit start with the current time. Tapping the map link
 * hands the record to AppointMapClickListener, which reads the context back through getContext.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;

import java.util.Date;

public class AppointAdapter extends QuickAdapter<JieyiScheduleRecord> {
    private final JieyiHomeFragment fragment;

    public AppointAdapter(JieyiHomeFragment fragment, Context context, int layoutResId) {
        super(context, layoutResId);
        this.fragment = fragment;
    }

    /**
     * Exposes the inherited context so that listeners created per row can start activities from
     * it.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public void bindItem(BaseAdapterHelper helper, JieyiScheduleRecord schedule) {// 填充数据
        // A new listener is attached on every bind, so a recycled row always carries the record it
        // currently shows.
        helper.setOnClickListener(R.id.ll_map, new AppointMapClickListener(this, schedule));//医院地理位置
        final LinearLayout llMap = (LinearLayout) helper.getView().findViewById(R.id.ll_map);
        // The link is hidden when the address is empty or contains the cloud-clinic marker, so
        // visits with no physical address get no map entry.
        if (TextUtils.isEmpty(schedule.clinicAddress) || schedule.clinicAddress.contains("云诊室")) {
            llMap.setVisibility(View.GONE);
        } else {
            llMap.setVisibility(View.VISIBLE);
        }

        helper.setText(R.id.tv_home_appoint_time, schedule.clinicDate + " " + JieyiTextUtil.translatePeriod(schedule.startTime));
        if (TextUtils.equals(schedule.type, "register")) {
            helper.setText(R.id.tv_home_appoint_doctor, schedule.deptName + " " + LocalDataUtil.getInstance().getTitleByCode(schedule.hospitalCode));
            // Status 1 shows the pending-registration-fee text and 4 shows the awaiting-visit
            // text. Any other value clears the line, so a recycled row keeps no stale status.
            if (schedule.payOrderStatus == 1) {
                helper.setText(R.id.tv_home_appoint_info, "待支付挂号费");
            } else if (schedule.payOrderStatus == 4) {
                helper.setText(R.id.tv_home_appoint_info, "待就诊");
            } else {
                helper.setText(R.id.tv_home_appoint_info, "");
            }
        } else {
            helper.setText(R.id.tv_home_appoint_doctor, schedule.doctorName + " " + LocalDataUtil.getInstance().getTitleByCode(schedule.hospitalCode));
            if (!TextUtils.isEmpty(schedule.clinicDate) && !TextUtils.isEmpty(schedule.startTime)) {
                // Date and time are joined with one space to match the pattern, for example a
                // yyyy-MM-dd date plus an HH:mm:ss start time.
                Date startTime = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", schedule.clinicDate + " " + schedule.startTime);
                // A start earlier than now gives a negative result and the time-has-arrived text;
                // a start equal to or later than now gives the time-is-approaching text.
                if (startTime.compareTo(new Date()) < 0) {
                    helper.setText(R.id.tv_home_appoint_info, "就诊时间已至");
                } else {
                    helper.setText(R.id.tv_home_appoint_info, "就诊时间将至");
                }
            } else {
                // Without both date and start time nothing can be parsed, so the row shows a
                // data-error text instead.
                helper.setText(R.id.tv_home_appoint_info, "数据异常！");
            }
        }
    }
}
