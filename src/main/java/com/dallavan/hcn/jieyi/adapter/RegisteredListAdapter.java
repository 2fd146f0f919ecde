/*
 * Binds each schedule record into one row of a quick-adapter list. The base class inflates the
 * layout given to the constructor and calls convert for each item, which fills the texts and
 * registers a child click on one view for the host to handle.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.text.TextUtils;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RegisteredListAdapter extends BaseQuickAdapter<JieyiScheduleRecord, BaseViewHolder> {

    public RegisteredListAdapter(int layoutId) {
        //指定需要绑定的布局
        super(layoutId);
    }


    @Override
    public void convert(BaseViewHolder holder, final JieyiScheduleRecord mRecord) {
        holder.setText(R.id.tv_createdatefmt, "挂号提交时间："+ mRecord.scheduleTime);
        holder.setText(R.id.tv_hospname, LocalDataUtil.getInstance().getTitleByCode(mRecord.hospitalCode));
        // When the doctor name is empty, the department name moves into the doctor slot and the
        // department slot is set to an empty string, so a recycled row never keeps an older
        // department.
        String deptName = mRecord.deptName;
        if (!StringUtil.isEmpty(mRecord.doctorName)) {
            holder.setText(R.id.tv_docname, mRecord.doctorName);
            holder.setText(R.id.tv_deptname, deptName);
        } else {
            holder.setText(R.id.tv_docname, deptName);
            holder.setText(R.id.tv_deptname, "");
        }
        holder.setText(R.id.tv_regname, JieyiTextUtil.nullToEmpty(mRecord.patientName));
        // Clinic date is preferred, and an empty one falls back to the schedule time, so the
        // period slot is filled whenever either value exists.
        if (!TextUtils.isEmpty(mRecord.clinicDate))
            holder.setText(R.id.tv_timeperiod, mRecord.clinicDate);
        else
            holder.setText(R.id.tv_timeperiod, mRecord.scheduleTime);
        // The status label is fixed, so every row shows the same completed-payment text whatever
        // the record holds.
        holder.setText(R.id.tv_appoint_pay_statue, "支付完成");
        holder.addOnClickListener(R.id.tv_wj);
    }
}
