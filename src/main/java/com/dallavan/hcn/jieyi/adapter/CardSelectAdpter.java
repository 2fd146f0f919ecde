/*
 * Backs a drop-down list of cards for a ListView-style widget. The adapter owns its own list,
 * which setCards refills and clear empties, and each of those triggers a redraw. getView reuses
 * row views through a tagged holder. It colors the row whose card number matches selectedCard with
 * the primary color and gives other rows the dark text color.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片选择下拉列表适配器
 */
public class CardSelectAdpter extends BaseAdapter {
    public Context context;
    public List<JieyiCard> cards;
    public LayoutInflater inflater;

    /**
     * Rows are compared with it only by cardNo, so a different object with the same number is also
     * highlighted.
     */
    public JieyiCard selectedCard;

    /**
     * The inflater is resolved once here and reused for every row; cards starts out as an empty
     * list.
     */
    public CardSelectAdpter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (cards == null)
            cards = new ArrayList<>();
        else
            cards.clear();
    }

    @Override
    public int getCount() {
        return null == cards ? 0 : cards.size();
    }

    @Override
    public JieyiCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list are not
     * seen. The argument must not be null, because addAll is called on it.
     */
    public void setCards(List<JieyiCard> cards, JieyiCard myCard) {
        if (this.cards == null)
            this.cards = new ArrayList<JieyiCard>();
        else
            this.cards.clear();
        this.cards.addAll(cards);
        this.selectedCard = myCard;
        notifyDataSetChanged();
    }

    public void clear() {
        if (cards == null)
            cards = new ArrayList<>();
        else
            cards.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already drawn keep their colors until they are
     * bound again.
     */
    public void setSelectedCard(JieyiCard selectedCard) {
        this.selectedCard = selectedCard;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            //列表项无缓存时
            holder = new ViewHolder();
            //从布局文件实例化ListView的每一项
            convertView = inflater.inflate(R.layout.layout_card_select_item, null);
            holder.cardText = (TextView) convertView.findViewById(R.id.tv_card);
            holder.patientText = (TextView) convertView.findViewById(R.id.tv_patient);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JieyiCard card = cards.get(position);

        // Card type "7" shows the masked identifyNo after the type name instead of the card
        // number.
        if(TextUtils.equals(card.cardType, "7")){
            holder.cardText.setText(CardUtil.getCardTypeName(card) + "-" + JieyiTextUtil.maskSegment(card.identifyNo, 2, 3));
        }else{
            holder.cardText.setText(CardUtil.getCardTypeName(card) + "-" + card.cardNo);
        }
        // patientName goes through JieyiTextUtil.trimOrEmpty before display.
        holder.patientText.setText(JieyiTextUtil.trimOrEmpty(card.patientName));

        //更新被选中Item的TextView的数字颜色
        if (selectedCard != null && TextUtils.equals(selectedCard.cardNo, card.cardNo)) {
            holder.cardText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.patientText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.cardText.setTextColor(context.getResources().getColor(R.color.black_text333));
            holder.patientText.setTextColor(context.getResources().getColor(R.color.black_text333));
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView cardText;
        public TextView patientText;
    }
}
