/*
 * Fills a ListView with one row per payment order, using convertView plus a ViewHolder kept in the
 * view's tag so views are looked up once per inflated row. Each bind sets the time, fee, subject,
 * a vendor icon, the hospital title looked up by code, the card type and number, and a status
 * label picked from the order's numeric status. The adapter holds the caller's list directly, and
 * refresh swaps that list and asks the ListView to redraw.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.List;

/**
 * Rows of payment orders; refresh shows a new list.
 */
public class TransactionRecordAdapter extends BaseAdapter {
    /**
     * Both the constructor and refresh store the caller's list itself, not a copy, and count and
     * item lookups read it directly.
     */
    public List<JieyiPayOrder> payOrders;
    public Context context;

    public TransactionRecordAdapter(Context context, List<JieyiPayOrder> payOrders) {
        this.context = context;
        this.payOrders = payOrders;
    }

    public void refresh(List<JieyiPayOrder> payOrders) {
        // Because the list is adopted as is, later changes the caller makes to it appear on the
        // next redraw.
        this.payOrders = payOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return payOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to an order across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout params declared on the layout's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_transactionrecord, null);
            holder.moneyText = convertView.findViewById(R.id.tv_money);
            holder.tradeTypeText = convertView.findViewById(R.id.tv_trade_type);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.payTypeIcon = convertView.findViewById(R.id.iv_pay_type);
            holder.statusText = convertView.findViewById(R.id.iv_pay_statue);
            holder.hospitalText = convertView.findViewById(R.id.tv_hospital);
            holder.cardText = convertView.findViewById(R.id.tv_card);
            // The holder rides on the view's tag so a recycled convertView skips the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JieyiPayOrder payOrder = payOrders.get(position);
        int status = payOrder.status;
        holder.timeText.setText(payOrder.createDate);
        holder.moneyText.setText(payOrder.tradeFee);
        holder.tradeTypeText.setText(payOrder.subject);
        // Only the one vendor code compared here gets the first icon; every other code shows the
        // second icon.
        if (payOrder.payVendorCode.equals("alipay"))
            holder.payTypeIcon.setImageResource(R.drawable.icon_alipay);
        else
            holder.payTypeIcon.setImageResource(R.drawable.icon_weixin);
        String title;
        // Cleared first because the lookup below may leave it unset, and a recycled row would
        // otherwise keep an earlier hospital title.
        holder.hospitalText.setText("");
        if (!StringUtil.isEmpty(payOrder.hospitalCode)) {
            title = LocalDataUtil.getInstance().getTitleByOrgCode(payOrder.hospitalCode);
            if (!StringUtil.isEmpty(title))
                holder.hospitalText.setText(title);
        }
        JieyiCard card = payOrder.card;
        // For example, a card whose type name is X and whose number is 1234 shows "X  1234" with
        // two spaces; with no card the text is cleared.
        if (card != null)
            holder.cardText.setText(CardUtil.getCardTypeName(card) + "  " + card.cardNo);
        else
            holder.cardText.setText("");
        // The title variable is reused here for the status label. For example, status 4 shows 已支付
        // and status 7 shows 全部退款, while any unlisted code such as 3 or 5 falls to 未知.
        switch (status) {
            case 2:
                title = "取消支付";
                break;
            case 1:
                title = "待支付";
                break;
            case 6:
                title = "部分退款";
                break;
            case 4:
                title = "已支付";
                break;
            case 7:
                title = "全部退款";
                break;
            default:
                title = "未知";
                break;
        }

        holder.statusText.setText(title);

        return convertView;
    }

    /**
     * Caches the child views found when a row is inflated.
     */
    public class ViewHolder {
        public TextView moneyText, tradeTypeText, timeText, statusText, hospitalText, cardText;
        public ImageView payTypeIcon;
    }
}
