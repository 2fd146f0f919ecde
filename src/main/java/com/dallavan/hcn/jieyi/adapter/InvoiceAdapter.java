/*
 * Lists hospitals for invoices, writing each item's name into the tv_hospital view. The initial
 * data list is handed straight to BaseQuickAdapter and may be null.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.annotation.Nullable;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.InvoiceHospitalsModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class InvoiceAdapter extends BaseQuickAdapter<InvoiceHospitalsModel, BaseViewHolder> {

    public InvoiceAdapter(int layoutResId, @Nullable List<InvoiceHospitalsModel> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, InvoiceHospitalsModel item) {
        helper.setText(R.id.tv_hospital,item.getName());
    }
}
