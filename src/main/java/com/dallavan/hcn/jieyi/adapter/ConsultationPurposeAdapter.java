/*
 * Lists consultation purposes, writing each purpose name into tv_purpose of the row layout given
 * to the constructor.
 */
package com.dallavan.hcn.jieyi.adapter;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.PurposeModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 描述：选择问诊目的adapter
 */
public class ConsultationPurposeAdapter extends BaseQuickAdapter<PurposeModel.BodyBean, BaseViewHolder> {
    /**
     * The layout id is forwarded unchanged to BaseQuickAdapter, which inflates it for each row.
     */
    public ConsultationPurposeAdapter(int layoutResId) {
        super(layoutResId);
    }
    @Override
    public void convert(BaseViewHolder helper, PurposeModel.BodyBean item) {
        helper.setText(R.id.tv_purpose,item.getPurposeName());
    }
}
