/*
 * Renders each card in the fragment's card list and wires its buttons back to JieyiCardsFragment.
 * Each bind sets the type name, masked patient name and masked card number, and picks a cancelled
 * or normal background. It marks the default row by comparing the card number with the fragment's
 * defaultCardNo, and fills a nested list with the issuing organisation. Delete and QR taps go
 * through DeleteClickListener and QrCodeClickListener, which reach the fragment through the public
 * field.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter<JieyiCard> {
    /**
     * Public so that the per-card listeners can reach the fragment's dialogs and shared state.
     */
    public final JieyiCardsFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.layout_mycard_item;
    }

    public CardListAdapter(JieyiCardsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void bindView(View mainView, int pos, JieyiCard card) {
        setText(mainView, R.id.cardtext, CardUtil.getCardTypeName(card));
        setText(mainView, R.id.tv_patient, JieyiTextUtil.maskName(card.patientName));
        // Status "0" marks a cancelled card, which gets the cancelled background.
        if (!TextUtils.isEmpty(card.status) && TextUtils.equals("0", card.status)) {// 注销
            ViewHolder.get(mainView, R.id.mainView).setBackgroundResource(R.drawable.yzx_card21_bg);
        } else {
            ViewHolder.get(mainView, R.id.mainView).setBackgroundResource(R.drawable.card21_bg);
        }
        // The nested list holds at most one entry, the issuing organisation name, and stays empty
        // when that name is blank.
        List<String> hospitals = new ArrayList<>();
        if (!TextUtils.isEmpty(card.initOrgName)) {
            hospitals.add(card.initOrgName);
        } else {
            hospitals.clear();
        }

        if (TextUtils.equals(fragment.defaultCardNo, card.cardNo)) {
            fragment.showView(ViewHolder.get(mainView, R.id.iv_card_default));
        } else {
            fragment.hideView(ViewHolder.get(mainView, R.id.iv_card_default));
        }
        String cardNumV = card.cardNo;
        // Types "2" and "3" are passed to maskSegment with 3 and 3, and other 15-character numbers
        // with 6 and 4; any other length is shown unmasked.
        if (TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType)) {
            cardNumV = JieyiTextUtil.maskSegment(cardNumV, 3, 3);
        } else if (cardNumV.length() == 15) {
            cardNumV = JieyiTextUtil.maskSegment(cardNumV, 6, 4);
        }
        setText(mainView, R.id.cardnum, "NO " + cardNumV);
        // Both buttons are shown first, so a recycled row that last held a type "20" card gets
        // them back before the check below hides them again.
        fragment.showView(ViewHolder.get(mainView, R.id.iv_delete));
        fragment.showView(ViewHolder.get(mainView, R.id.iv_qr_code));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.hostContext, R.layout.my_card_list_item, R.id.tv_item_card, hospitals);
        NoScrollListView listView = ViewHolder.get(mainView, R.id.lv_hostpital);
        listView.setAdapter(adapter);
        // The nested list does not scroll, so its height is set from its measured items; this must
        // follow setAdapter, because with no adapter the height is left unchanged.
        fragment.adjustListViewHeight(listView);
        if (TextUtils.equals(card.cardType, "20")) {
            // 电子就诊卡的二维码和删除都隐藏掉
            fragment.hideView(ViewHolder.get(mainView, R.id.iv_delete));
            fragment.hideView(ViewHolder.get(mainView, R.id.iv_qr_code));
        }
        // Each listener captures the card and position of this bind.
        ViewHolder.get(mainView, R.id.iv_delete).setOnClickListener(new DeleteClickListener(this, card, pos));
        ViewHolder.get(mainView, R.id.iv_qr_code).setOnClickListener(new QrCodeClickListener(this, card));
        bindItemClick(ViewHolder.get(mainView, R.id.mainView), card, pos);
    }

}
