/*
 * Shows each plain address string in the tv_address view of a row.
 */
package com.dallavan.hcn.jieyi.adapter;

import com.dallavan.hcn.jieyi.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 档案领取设置收货地址
 */
public class ArchivesAddressAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, String bean) {
        helper.setText(R.id.tv_address, bean);
    }

    /**
     * Passes layout id 0 to the superclass; being protected, only same-package code or subclasses
     * can construct it.
     */
    protected ArchivesAddressAdapter() {
        super(0);
    }
}
