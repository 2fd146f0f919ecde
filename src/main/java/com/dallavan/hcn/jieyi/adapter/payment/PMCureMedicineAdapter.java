/*
 * Shows a list of JieyiMedicineDetails as rows with name, specification, quantity, unit price and
 * total fee, using the item_pm_curenmedicine layout. The constructor stores the caller's list by
 * reference, so it must be non-null, and changes appear after notifyDataSetChanged. Rows are
 * recycled through a tagged ViewHolder, and the divider is hidden under the last row only.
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

public class PMCureMedicineAdapter extends BaseAdapter {

    public Context context;
    public List<JieyiMedicineDetails> medicines;

    public PMCureMedicineAdapter(Context context, List<JieyiMedicineDetails> medicines) {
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
        ViewHolder vHolder = null;
        // Only new rows inflate and look up child views; recycled rows get them back from the tag.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pm_curenmedicine, null);
            vHolder.medicineType = (TextView) convertView.findViewById(R.id.tv_medicine_type);
            vHolder.grams = (TextView) convertView.findViewById(R.id.tv_g);
            vHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
            vHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            vHolder.moneyTotal = (TextView) convertView.findViewById(R.id.tv_money_total);
            vHolder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // Both visibilities are set on each bind so that a recycled row gets the right divider for
        // its new position.
        if (position == medicines.size() - 1) {
            vHolder.divider.setVisibility(View.GONE);
        } else {
            vHolder.divider.setVisibility(View.VISIBLE);
        }

        vHolder.medicineType.setText(JieyiTextUtil.nullToEmpty(details.itemName));
        // Text is added around what nullToEmpty returns: "/" before the specification, "x" before
        // the quantity and "￥" after the price. For values it passes through unchanged, a
        // specification of 10g, a quantity of 2 and a price of 3.5 display as "/10g", "x2" and
        // "3.5￥".
        vHolder.grams.setText("/" + JieyiTextUtil.nullToEmpty(details.specification));
        vHolder.num.setText("x" + JieyiTextUtil.nullToEmpty(details.quantity));
        vHolder.money.setText(JieyiTextUtil.nullToEmpty(details.price) + "￥");
        // The total fee gets no currency mark, unlike the unit price.
        vHolder.moneyTotal.setText(JieyiTextUtil.nullToEmpty(details.totalFee));

        return convertView;
    }

    public class ViewHolder {
        public TextView medicineType;
        public TextView grams;
        public TextView num;
        public TextView money;
        public TextView moneyTotal;
        public View divider;
    }
}
