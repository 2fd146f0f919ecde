/*
 * Forwards a tap on a card's delete button to the fragment's confirmation dialog, passing the card
 * and the row position captured when the row was bound.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.view.View;

import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

public class DeleteClickListener implements View.OnClickListener {
    private final CardListAdapter adapter;
    private final JieyiCard card;
    private final int pos;

    public DeleteClickListener(CardListAdapter adapter, JieyiCard card, int pos) {
        this.adapter = adapter;
        this.card = card;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.showDeleteCardDialog(card, pos);

    }
}
