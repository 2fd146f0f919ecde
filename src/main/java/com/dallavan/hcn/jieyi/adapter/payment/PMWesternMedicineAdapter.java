/*
 * Backs a list of medicine line items, one row per JieyiMedicineDetails in the supplied list.
 * getView inflates the row layout only when no recycled view is offered, keeps its child views in
 * a ViewHolder stored as the view's tag, and then refills every field on each call. Because rows
 * are recycled, each field and each visibility flag must be set on every pass, or a row would show
 * stale values from its previous position. The list is kept as passed rather than copied, so later
 * changes to it appear only after the adapter is notified.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMedicineDetails;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.List;

/***
 * 西药/中成药的List
 */
public class PMWesternMedicineAdapter extends BaseAdapter {

    public Context context;
    /**
     * Must be non-null: getCount, getItem and getView all read it directly without a null check.
     */
    public List<JieyiMedicineDetails> medicines;

    public PMWesternMedicineAdapter(Context context, List<JieyiMedicineDetails> medicines) {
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
        // The row id is simply the position, so ids follow positions and change when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        JieyiMedicineDetails medicine = medicines.get(i);
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_pm_westernmedicine, null);
            holder.medicineType = (TextView) view.findViewById(R.id.tv_medicine_type);
            holder.gram = (TextView) view.findViewById(R.id.tv_g);
            holder.quantity = (TextView) view.findViewById(R.id.tv_num);
            holder.price = (TextView) view.findViewById(R.id.tv_money);
            holder.dosageCount = (TextView) view.findViewById(R.id.tv_count);
            holder.frequency = (TextView) view.findViewById(R.id.tv_time);
            holder.usage = (TextView) view.findViewById(R.id.tv_type);
            holder.totalPrice = (TextView) view.findViewById(R.id.tv_money_total);
            holder.line = view.findViewById(R.id.v_line);
            // The holder is stored as the tag so that the else branch can reuse the child views
            // without looking them up again.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // The divider is hidden only under the last row. Both branches are needed because a
        // recycled view may still carry the visibility from the row it showed before.
        if (i == medicines.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.medicineType.setText(JieyiTextUtil.nullToEmpty(medicine.itemName));
        holder.gram.setText(JieyiTextUtil.nullToEmpty(medicine.specification));
        holder.quantity.setText(JieyiTextUtil.nullToEmpty(medicine.quantity));
        holder.price.setText(JieyiTextUtil.nullToEmpty(medicine.price));
        holder.frequency.setText(JieyiTextUtil.nullToEmpty(medicine.frequency));
        // Dosage counts as absent when it is empty, "0", or the literal text "null". INVISIBLE
        // rather than GONE keeps the row's layout stable. For example, dosage "2" with unit "克"
        // shows "一次2克".
        if (TextUtils.isEmpty(medicine.dosage) || "0".equals(medicine.dosage) || "null".equals(medicine.dosage)) {
            holder.dosageCount.setVisibility(View.INVISIBLE);
        } else {
            holder.dosageCount.setVisibility(View.VISIBLE);
            holder.dosageCount.setText("一次" + JieyiTextUtil.nullToEmpty(medicine.dosage) + JieyiTextUtil.nullToEmpty(medicine.dosageUnit));
        }
        holder.usage.setText(JieyiTextUtil.nullToEmpty(medicine.usage));
        // The total is shown as the record supplies it. It is not computed here from price and
        // quantity.
        holder.totalPrice.setText(JieyiTextUtil.nullToEmpty(medicine.totalFee));
        return view;
    }

    public class ViewHolder {

        public TextView medicineType; //药名
        public TextView gram;         //0.5g(1g)/55克(20丸)
        public TextView quantity;     //4天份

        public TextView price;        //单价
        public TextView dosageCount;   //一次2克

        public TextView frequency; //每天1次
        public TextView usage;      //口服类型

        public TextView totalPrice;  //单价×数量
        public View line;

    }
}
