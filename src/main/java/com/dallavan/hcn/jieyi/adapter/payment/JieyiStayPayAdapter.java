/*
 * Binds unpaid visit bundles (JieyiUnpayVo) to rows that show department, diagnosis date, doctor
 * name, a summed fee total, a nested fee list and a pay button. setItems refills the shared items
 * list and refreshes the list. getView reads each item's unpay and card, sums the fee records,
 * gives the nested NoScrollListView a JieyiStayPayChildAdapter and then resizes it. The pay
 * button's enabled state comes from the card type and the records' required flags. A click hands
 * the row's item to the PaprePayListener set through setListener, if one is set.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeeRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpay;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpayVo;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.view.NoScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JieyiStayPayAdapter extends BaseAdapter {
    public Context context;
    /**
     * The adapter owns this list. setItems and clear change its contents in place and never swap
     * the reference, so caller lists are copied in by addAll rather than shared.
     */
    public List<JieyiUnpayVo> items = new ArrayList<>();
    /**
     * May stay null; clicks are then ignored.
     */
    public PaprePayListener listener;//交费监听器
    public LayoutInflater inflater;

    public JieyiStayPayAdapter(Context context) {
        this.context = context;
        // Fetched once from the context and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JieyiUnpayVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows inflate and look up their child views. Recycled rows reuse the tagged
        // holder, so every field below must be set on each bind, or a row would keep text from an
        // earlier position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_jieyi_staypay, null);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.departmentName = (TextView) convertView.findViewById(R.id.tv_department_name);
            holder.total = (TextView) convertView.findViewById(R.id.tv_total);
            holder.staypayList = (NoScrollListView) convertView.findViewById(R.id.lv_staypay);
            holder.submitButton = (Button) convertView.findViewById(R.id.btn_submit);
            holder.payCard = (TextView) convertView.findViewById(R.id.tv_pay_card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each item must carry a non-null unpay, and further down a non-null card, because both
        // are dereferenced without checks.
        final JieyiUnpay unpay = items.get(position).unpay;
        final JieyiUnpayVo vo = items.get(position);
        // An explicit empty string clears text left on a recycled row.
        if (!TextUtils.isEmpty(unpay.deptName)) {
            holder.departmentName.setText(unpay.deptName);
        } else {
            holder.departmentName.setText("");
        }
        holder.date.setText(unpay.diagnosisDate);
        if (!TextUtils.isEmpty(unpay.doctorName)) {
            holder.payCard.setText(unpay.doctorName);
        } else {
            holder.payCard.setText("");
        }
        // The total starts at zero and adds each record's totalFee through
        // BigDecimal.valueOf(double), which goes via the double's decimal string. For example 12.5
        // and 3.2 sum to exactly 15.7. A record whose fee throws, such as a null totalFee, is
        // logged and skipped. Null feeRecords leave the total at 0.
        BigDecimal bigDecimal = new BigDecimal("0");
        if (unpay.feeRecords != null) for (JieyiFeeRecord record : unpay.feeRecords) {
            try {
                BigDecimal totalFee = BigDecimal.valueOf(record.totalFee.doubleValue());
                bigDecimal = bigDecimal.add(totalFee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The exact sum goes back to a Double for formatMoney, e.g. "15.7" becomes 15.7.
        Double totalFee = Double.parseDouble(bigDecimal.toString());
        holder.total.setText(CommonUtil.formatMoney(totalFee));
        // A fresh child adapter is made on every bind, because recycled rows may show a different
        // item; feeRecords may be null here.
        holder.staypayList.setAdapter(new JieyiStayPayChildAdapter(context, unpay.feeRecords));
        JieyiCard card = vo.card;
        // Card types "2" and "3" always enable the button, whatever the records' required flags
        // say.
        if (TextUtils.equals(card.cardType, "2") || TextUtils.equals(card.cardType, "3")) {
            holder.submitButton.setEnabled(true);
            holder.submitButton.setBackground(context.getResources().getDrawable(R.drawable.btn_rec_green));
        } else {
            // 任一费用项 required 为 "-1" 时禁用交费按钮
            boolean isRequired = true;
            // For any other card the button stays enabled unless some record's required is "-1". A
            // null or empty record list leaves it enabled.
            if (unpay.feeRecords != null && unpay.feeRecords.size() > 0) {
                for (JieyiFeeRecord feeRecord : unpay.feeRecords) {
                    if (TextUtils.equals(feeRecord.required, "-1")) {
                        isRequired = false;
                        break;
                    }
                }

            }
            if (isRequired) {
                holder.submitButton.setEnabled(true);
                holder.submitButton.setBackground(context.getResources().getDrawable(R.drawable.btn_rec_green));
            } else {
                holder.submitButton.setEnabled(false);
                // The disabled state uses a plain color background rather than the green drawable,
                // so each bind must set one or the other.
                holder.submitButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
        }
        // vo is captured per bind. listener is read when the click happens, so a listener set
        // after binding still receives clicks.
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayClick(vo);
                }

            }
        });
        // Must follow setAdapter, because the height is measured from the child adapter's rows.
        adjustListViewHeight(holder.staypayList);//更新listview高度
        return convertView;
    }

    /**
     * 重新设置控件高度
     *
     * @param listView
     */
    public void adjustListViewHeight(ListView listView) {
        // With no adapter the height is left unchanged. Otherwise each child row is built and
        // measured with unspecified size specs, and the divider heights between rows are added.
        // For example, three 40px rows with 1px dividers give 120 + 2 = 122px, which becomes the
        // list's layout height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public static class ViewHolder {
        public TextView departmentName;
        public TextView date;
        public TextView total;
        public TextView payCard;
        public Button submitButton;
        public NoScrollListView staypayList;
    }

    /**
     * 更新数据
     */
    public void setItems(List<JieyiUnpayVo> vos) {
        // A null argument keeps the current items, but the list is still refreshed.
        if (vos != null) {
            items.clear();
            items.addAll(vos);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Always notifies, even when the list was already empty.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Called with the clicked row's item when the pay button is pressed.
     */
    public interface PaprePayListener {
        void onPayClick(JieyiUnpayVo vo);
    }

    /**
     * 交费监听器
     *
     * @param listener
     */
    public void setListener(PaprePayListener listener) {
        this.listener = listener;
    }
}
