/*
 * Binds wallet sign entries into rows that show the operator name with the wallet id in brackets,
 * a selected-state mark that follows isChecked, and an icon loaded through Glide from the entry's
 * icon value.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.NumberWalletModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NumberWalletAdapter extends BaseQuickAdapter<NumberWalletModel.SignInfosDTO, BaseViewHolder> {
    public NumberWalletAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NumberWalletModel.SignInfosDTO item) {
        helper.setText(R.id.tv_bank_name, item.getOperatorName() + "(" + item.getWalletId() + ")");
        ImageView ivState = helper.getView(R.id.iv_state);
        ImageView ivIcon = helper.getView(R.id.iv_bank_logo);
        // Both branches set the state, so a recycled row never keeps the previous entry's
        // selection.
        if (item.isChecked()) {
            ivState.setSelected(true);
        } else {
            ivState.setSelected(false);
        }
        Glide.with(mContext).load(item.getIcon()).into(ivIcon);
    }
}
