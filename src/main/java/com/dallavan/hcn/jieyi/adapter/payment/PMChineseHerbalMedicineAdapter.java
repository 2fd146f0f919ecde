/*
 * Shows a list of JieyiMedicineDetails as rows with item name, remark, price, quantity,
 * specification and total fee, hiding the divider under the last row. The list given to the
 * constructor is stored by reference and read on each getCount and getView. It must therefore be
 * non-null, and later changes to it appear only after the owner calls notifyDataSetChanged. Rows
 * are recycled through a ViewHolder kept in the view's tag.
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

public class PMChineseHerbalMedicineAdapter extends BaseAdapter {

    public Context context;
    public List<JieyiMedicineDetails> medicines;

    public PMChineseHerbalMedicineAdapter(Context context, List<JieyiMedicineDetails> medicines) {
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
        // New rows inflate item_pm_chineseherbal and cache their child views in the tag; recycled
        // rows read them back.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pm_chineseherbal, null);
            vHolder.medicineType = (TextView) convertView.findViewById(R.id.tv_medicine_type);
            vHolder.mark = (TextView) convertView.findViewById(R.id.tv_mark);
            vHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            vHolder.num = (TextView) convertView.findViewById(R.id.tv_num);
            vHolder.grams = (TextView) convertView.findViewById(R.id.tv_g);
            vHolder.moneyTotal = (TextView) convertView.findViewById(R.id.tv_money_total);
            vHolder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(vHolder);

            int divider = medicines.size() - 1;
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches run on every bind, because a recycled row may come from the last position
        // or from another one.
        if (position == medicines.size() - 1) {
            vHolder.divider.setVisibility(View.GONE);
        } else {
            vHolder.divider.setVisibility(View.VISIBLE);
        }

        vHolder.medicineType.setText(details.itemName);
        // A remark of exactly "0" hides the mark with INVISIBLE, which keeps its space in the
        // layout. The text is still set to the remark either way.
        if ("0".equals(details.remark)) {
            vHolder.mark.setVisibility(View.INVISIBLE);
        } else {
            vHolder.mark.setVisibility(View.VISIBLE);
        }
        vHolder.mark.setText(details.remark);
        // Price, quantity, specification and total fee are each passed through
        // JieyiTextUtil.nullToEmpty before display; the item name is not.
        vHolder.money.setText(JieyiTextUtil.nullToEmpty(details.price));
        vHolder.num.setText(JieyiTextUtil.nullToEmpty(details.quantity));
        vHolder.grams.setText(JieyiTextUtil.nullToEmpty(details.specification));
        vHolder.moneyTotal.setText(JieyiTextUtil.nullToEmpty(details.totalFee));

        return convertView;
    }

    public class ViewHolder {

        public TextView medicineType;
        public TextView mark;
        public TextView money;
        public TextView num;
        public TextView grams;
        public TextView moneyTotal;
        public View divider;
    }
}
