/*
 * Renders the patient's cards in the card-switching list. Each row gets a card number (possibly
 * masked), the patient name, a hospital name, a selected or unselected icon and a card-type label.
 * The patient name is the same for every row, fixed in the constructor.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.CardsModel;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 切换就诊卡时的卡片列表
 */

public class CardListAdapter extends BaseQuickAdapter<CardsModel.BodyBean.CardBean, BaseViewHolder> {
    public String patientName;

    public CardListAdapter(int layoutId, String name) {
        super(layoutId);
        this.patientName = name;
    }

    @Override
    public void convert(BaseViewHolder helper, CardsModel.BodyBean.CardBean bean) {
        String mCardNum = bean.getCardNo();
        // Card types "2" and "3" go through maskSegment with 3 and 3. Other types use 6 and 4 only
        // when the number has exactly 15 characters, and are otherwise shown unchanged;
        // getCardNo() must be non-null for the length check.
        if (TextUtils.equals("2", bean.getCardType()) || TextUtils.equals("3", bean.getCardType())) {
            mCardNum = JieyiTextUtil.maskSegment(mCardNum, 3, 3);
        } else if (mCardNum.length() == 15) {
            mCardNum = JieyiTextUtil.maskSegment(mCardNum, 6, 4);
        }

        helper.setText(R.id.cardnum, mCardNum);
        helper.setText(R.id.tv_patient, patientName);
        if (!TextUtils.isEmpty(bean.getOrgName())) {
            helper.setText(R.id.tv_hostpital_name, bean.getOrgName());
        } else {
            helper.setText(R.id.tv_hostpital_name, "");
        }
        // Any non-empty state string, whatever its value, shows the selected icon.
        if (TextUtils.isEmpty(bean.getState())) {
            helper.setImageResource(R.id.iv_choose_state, R.drawable.pic_icon_pay_unsel);
        } else {
            helper.setImageResource(R.id.iv_choose_state, R.drawable.pic_icon_pay_sel);
        }
        // Types other than "2", "3", "4" and "95", including null, leave the label empty.
        String mCardType = "";
        if (!TextUtils.isEmpty(bean.getCardType())) {
            if (TextUtils.equals("2", bean.getCardType())) {
                mCardType = "医保卡";
            } else if (TextUtils.equals("3", bean.getCardType())) {
                mCardType = "社保卡";
            } else if (TextUtils.equals("4", bean.getCardType())) {
                mCardType = "上海市统一自费卡";
            } else if (TextUtils.equals("95", bean.getCardType())) {
                mCardType = "闵行区统一电子自费卡";
            }
        }

        helper.setText(R.id.cardtext, mCardType);
    }
}
