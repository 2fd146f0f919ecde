/*
 * Binds each JieyiCard into a BaseQuickAdapter row built from the layout passed to the
 * constructor, filling the name and ID-number views with masked text from JieyiTextUtil rather
 * than the raw fields.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.annotation.NonNull;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MedicalPersonListAdapter extends BaseQuickAdapter<JieyiCard, BaseViewHolder> {
    public MedicalPersonListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, JieyiCard item) {
        //设置患者名称脱敏
        helper.setText(R.id.tv_name, JieyiTextUtil.maskName(item.patientName));
        //设置身份证号脱敏
        helper.setText(R.id.tv_identify_card, JieyiTextUtil.maskSegment(item.identifyNo, 3, 4));
    }
}
