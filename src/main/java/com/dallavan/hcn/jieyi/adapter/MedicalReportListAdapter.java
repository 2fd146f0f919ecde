/*
 * Binds report entries into rows showing each entry's examination number and date, plus the one
 * patient name given at construction, which is the same on every row.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.annotation.NonNull;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.ReportResultModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MedicalReportListAdapter extends BaseQuickAdapter<ReportResultModel.DataDTO, BaseViewHolder> {
    /**
     * Set by the constructor. Since the field is public, a later change affects only rows bound
     * after it.
     */
    public String patientName;

    public MedicalReportListAdapter(int layoutResId, String patientName) {
        super(layoutResId);
        this.patientName = patientName;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ReportResultModel.DataDTO item) {
        helper.setText(R.id.tv_examinationNo, item.getExaminationNo());
        helper.setText(R.id.tv_totalExaminationDate, item.getTotalExaminationDate());
        helper.setText(R.id.tv_name, patientName);
    }
}
