/*
 * Lists cards for a patient pick. The adapter keeps its own list, and setData replaces it with a
 * copy. getView reuses rows through a ViewHolder kept in the view's tag. On each bind it sets a
 * click listener holding that position's card, so a tap reports a card object, not a list
 * position.
 */
package com.dallavan.hcn.jieyi.adapter.appoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's cards to pick the patient from: patient name, card type and number. A tap on a row
 * hands its card to the ItemClickListener (rows handle the tap themselves, so header rows of the
 * list don't shift positions).
 */
public class AppointCardAdapter extends BaseAdapter {

    public Context context;
    public List<JieyiCard> cards;
    public LayoutInflater inflater;
    public ItemClickListener itemClickListener;

    public AppointCardAdapter(Context context, List<JieyiCard> cards) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never see null.
        this.cards = cards != null ? cards : new ArrayList<JieyiCard>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shows a copy of cards; null shows none.
     */
    public void setData(List<JieyiCard> cards) {
        // Because the list is copied, later changes to the caller's list don't reach the rows
        // until setData is called again.
        this.cards = new ArrayList<>();
        if (cards != null) {
            this.cards.addAll(cards);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Both setters set the same field; whichever is called last decides the listener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public JieyiCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is made once per inflated row and found again through the tag when the row is
        // reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_appoint_card, parent, false);
            holder = new ViewHolder();
            holder.patientText = (TextView) convertView.findViewById(R.id.tv_patient);
            holder.cardText = (TextView) convertView.findViewById(R.id.tv_card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final, so the listener keeps this row's card. A reused row gets a new listener on every
        // bind, so a tap always reports the card now shown.
        final JieyiCard card = cards.get(position);
        holder.patientText.setText(card.patientName == null ? "" : card.patientName);
        // The card type name from CardUtil, two spaces, then the number, or nothing when the
        // number is null.
        holder.cardText.setText(CardUtil.getCardTypeName(card) + "  " + (card.cardNo == null ? "" : card.cardNo));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(card);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView patientText;
        public TextView cardText;
    }

    public interface ItemClickListener {
        void onItemClick(JieyiCard card);
    }
}
