/*
 * Shows a list of JieyiMedicineDetails as rows with name, position, quantity, unit price and total
 * fee. It reuses the item_pm_curenmedicine layout, but the tv_g slot shows details.position with
 * no "/" prefix. The caller's list is stored by reference, so it must be non-null, and changes
 * appear after notifyDataSetChanged. Rows are recycled through a tagged ViewHolder, and the
 * divider under the last row is hidden.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMedicineDetails;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.List;

public class PMRisMedicineAdapter extends BaseAdapter {

    public Context context;
    public List<JieyiMedicineDetails> medicines;

    public PMRisMedicineAdapter(Context context, List<JieyiMedicineDetails> medicines) {
        this.context = context;
        this.medicines = medicines;
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JieyiMedicineDetails details = medicines.get(position);
        ViewHolder viewHolder = null;
        // New rows inflate the shared layout and cache their child views; recycled rows read the
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pm_curenmedicine, null);
            viewHolder.medicineType = (TextView) convertView.findViewById(R.id.tv_medicine_type);
            // The holder field named position holds the tv_g view, which the other layout users
            // fill with a specification.
            viewHolder.position = (TextView) convertView.findViewById(R.id.tv_g);
            viewHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.moneyTotal = (TextView) convertView.findViewById(R.id.tv_money_total);
            viewHolder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches run each time, so a recycled row's divider matches its current position.
        if (position == medicines.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }


        viewHolder.medicineType.setText(JieyiTextUtil.nullToEmpty(details.itemName));
        viewHolder.position.setText(JieyiTextUtil.nullToEmpty(details.position));
        // Quantity gets an "x" prefix and price a "￥" suffix, as in PMCureMedicineAdapter. The
        // position text gets no prefix.
        viewHolder.num.setText("x" + JieyiTextUtil.nullToEmpty(details.quantity));
        viewHolder.money.setText(JieyiTextUtil.nullToEmpty(details.price) + "￥");
        viewHolder.moneyTotal.setText(JieyiTextUtil.nullToEmpty(details.totalFee));

        return convertView;
    }

    public class ViewHolder {
        public TextView medicineType;
        public TextView position;
        public TextView num;
        public TextView money;
        public TextView moneyTotal;
        public View divider;

    }
}
