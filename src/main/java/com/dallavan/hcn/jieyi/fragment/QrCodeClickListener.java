/*
 * Handles a tap on a card's QR button. Types "2" and "3" open the shared program-selection dialog,
 * but only when the logged-in user's normalized identity number equals the card's; otherwise an
 * alert refuses. Every other type shows the fragment's QR dialog for that card.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.text.TextUtils;
import android.view.View;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CommonUtil;

public class QrCodeClickListener implements View.OnClickListener {
    private final CardListAdapter adapter;
    private final JieyiCard card;

    public QrCodeClickListener(CardListAdapter adapter, JieyiCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.equals(card.cardType, "2") || TextUtils.equals(card.cardType, "3")) {
            // 单独处理电子医保凭证
            if (TextUtils.equals(CommonUtil.normalizeIdNo(AppApplication.currentUser.identifyNo), CommonUtil.normalizeIdNo(card.identifyNo))) {
                // Created on first use and stored on the fragment, so later taps from any row
                // reuse the same dialog.
                if (adapter.fragment.smallProgramDialog == null) {
                    adapter.fragment.smallProgramDialog = new SelectSmallProgramDialog(adapter.getContext(), 1);
                }
                adapter.fragment.smallProgramDialog.show();
            } else {
                adapter.fragment.showAlertDialog("提示", "非本人账号不能获取电子医保凭证", "确定", "", null, null, null);
            }
        } else {
            adapter.fragment.showQRCodeDialog(card);
        }

    }
}
