/*
 * Shows a summary list of fee groups, each with department, doctor, fee name, a total, a nested
 * list of its detail lines and, for some kinds, a remark. getItemViewType sorts each group into
 * one of four kinds from the text of its feeType. getView uses the kind to pick the holder
 * variable, the detail adapter class and the remark rule. The total is the sum of the details'
 * totalFee values, parsed and formatted through DataUtil. After each nested adapter is attached,
 * adjustListViewHeight gives that nested list a fixed height that fits all its rows.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMedicine;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMedicineDetails;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：处方汇总列表适配器<br>
 */
public class JieyiMedicineAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The adapter's own list; the constructor and setMedicines copy into it rather than keep the
     * caller's list.
     */
    public List<JieyiMedicine> medicines;

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1. As final fields with constant values they are constant variables, which lets them serve
     * as switch case labels.
     */
    public final int typeChineseHerb = 0;
    public final int typeWestern = 1;
    public final int typeCure = 2;
    public final int typeCheck = 3;

    public JieyiMedicineAdapter(Context context, List<JieyiMedicine> medicines) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // The field is always null at this point, so a new list is created and the given groups
        // are copied into it; null or empty input leaves it empty.
        if (this.medicines == null) this.medicines = new ArrayList<>();
        this.medicines.clear();
        if (medicines != null && medicines.size() > 0)
            this.medicines.addAll(medicines);
    }

    /**
     * Gives the nested ListView a fixed height equal to the measured heights of all its rows plus
     * the dividers between them; 4 rows of 40px with 2px dividers give 160 + 3 × 2 = 166. Each row
     * is built without a convertView and measured with spec 0 (UNSPECIFIED), so it takes its
     * natural height.
     */
    public final void adjustListViewHeight(ListView listview) {
        ListAdapter listAdapter = listview.getAdapter();
        // Nothing to measure without an adapter.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        // Null-guarded, although the constructor always sets the list.
        return medicines != null ? medicines.size() : 0;
    }

    @Override
    public JieyiMedicine getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The same fields serve all four kinds, since one layout is used for every kind.
     */
    public class ViewHolder {
        public ListView detailList;
        public TextView deptNameView;
        public TextView doctorNameView;
        public TextView totalMoneyView;
        public TextView feeNameView;
        public TextView remarkView;
        public RelativeLayout remarkLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides which local holder gets filled; only that one is non-null below.
        int type = getItemViewType(position);
        ViewHolder viewMedicineHerbal = null;
        ViewHolder viewMedicineWestern = null;
        ViewHolder viewMedicineCure = null;
        ViewHolder viewMedicineCheck = null;
        // All four kinds inflate the same medicine_item_layout and look up the same ids; only the
        // holder variable differs. The holder goes into the tag so a recycled row skips the
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.medicine_item_layout, null);
            switch (type) {
                case typeChineseHerb:
                    viewMedicineHerbal = new ViewHolder();
                    viewMedicineHerbal.detailList = (ListView) convertView.findViewById(R.id.lv_listview);
                    viewMedicineHerbal.deptNameView = (TextView) convertView.findViewById(R.id.tv_deptName);
                    viewMedicineHerbal.doctorNameView = (TextView) convertView.findViewById(R.id.tv_doctorName);
                    viewMedicineHerbal.totalMoneyView = (TextView) convertView.findViewById(R.id.tv_total_money);
                    viewMedicineHerbal.feeNameView = (TextView) convertView.findViewById(R.id.tv_feeName);
                    viewMedicineHerbal.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
                    viewMedicineHerbal.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
                    convertView.setTag(viewMedicineHerbal);
                    break;
                case typeWestern:
                    viewMedicineWestern = new ViewHolder();
                    viewMedicineWestern.detailList = (ListView) convertView.findViewById(R.id.lv_listview);
                    viewMedicineWestern.deptNameView = (TextView) convertView.findViewById(R.id.tv_deptName);
                    viewMedicineWestern.doctorNameView = (TextView) convertView.findViewById(R.id.tv_doctorName);
                    viewMedicineWestern.totalMoneyView = (TextView) convertView.findViewById(R.id.tv_total_money);
                    viewMedicineWestern.feeNameView = (TextView) convertView.findViewById(R.id.tv_feeName);
                    viewMedicineWestern.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
                    viewMedicineWestern.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
                    convertView.setTag(viewMedicineWestern);
                    break;
                case typeCure:
                    viewMedicineCure = new ViewHolder();
                    viewMedicineCure.detailList = (ListView) convertView.findViewById(R.id.lv_listview);
                    viewMedicineCure.deptNameView = (TextView) convertView.findViewById(R.id.tv_deptName);
                    viewMedicineCure.doctorNameView = (TextView) convertView.findViewById(R.id.tv_doctorName);
                    viewMedicineCure.totalMoneyView = (TextView) convertView.findViewById(R.id.tv_total_money);
                    viewMedicineCure.feeNameView = (TextView) convertView.findViewById(R.id.tv_feeName);
                    viewMedicineCure.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
                    viewMedicineCure.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
                    convertView.setTag(viewMedicineCure);
                    break;
                case typeCheck:
                    viewMedicineCheck = new ViewHolder();
                    viewMedicineCheck.detailList = (ListView) convertView.findViewById(R.id.lv_listview);
                    viewMedicineCheck.deptNameView = (TextView) convertView.findViewById(R.id.tv_deptName);
                    viewMedicineCheck.doctorNameView = (TextView) convertView.findViewById(R.id.tv_doctorName);
                    viewMedicineCheck.totalMoneyView = (TextView) convertView.findViewById(R.id.tv_total_money);
                    viewMedicineCheck.feeNameView = (TextView) convertView.findViewById(R.id.tv_feeName);
                    viewMedicineCheck.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
                    viewMedicineCheck.remarkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remark);
                    convertView.setTag(viewMedicineCheck);
                    break;
            }
        } else {
            // ListView only passes back a convertView made for the same view type, so the tag
            // holds the holder for this kind.
            switch (type) {
                case typeChineseHerb:
                    viewMedicineHerbal = (ViewHolder) convertView.getTag();
                    break;
                case typeWestern:
                    viewMedicineWestern = (ViewHolder) convertView.getTag();
                    break;
                case typeCure:
                    viewMedicineCure = (ViewHolder) convertView.getTag();
                    break;
                case typeCheck:
                    viewMedicineCheck = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        JieyiMedicine medicine = medicines.get(position);
        // The total starts at zero and adds each detail's totalFee as parsed by
        // DataUtil.parseBigDecimal; fees "12.50" and "3.00" give 15.50 before formatting.
        // medicine.result is iterated directly, so it must be non-null.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (JieyiMedicineDetails details : medicine.result) {
            totalAmount = totalAmount.add(DataUtil.parseBigDecimal(details.totalFee));
        }
        switch (type) {
            case typeChineseHerb:
                viewMedicineHerbal.deptNameView.setText(medicine.deptName);
                viewMedicineHerbal.doctorNameView.setText(medicine.doctorName);
                viewMedicineHerbal.totalMoneyView.setText(DataUtil.formatDecimal(totalAmount));
                viewMedicineHerbal.feeNameView.setText(medicine.feeName);
                // Herbal details get their own adapter, created anew on each bind so the nested
                // list shows this group's lines.
                PMChineseHerbalMedicineAdapter adapter = new PMChineseHerbalMedicineAdapter(context, medicine.result);
                viewMedicineHerbal.detailList.setAdapter(adapter);
                // Usage "0" hides the remark text with INVISIBLE, which keeps its space, while the
                // remark row itself stays shown; any other value shows the text, and null shows as
                // empty.
                if ("0".equals(medicine.usage)) {
                    viewMedicineHerbal.remarkView.setVisibility(View.INVISIBLE);
                } else {
                    viewMedicineHerbal.remarkView.setVisibility(View.VISIBLE);
                }
                viewMedicineHerbal.remarkView.setText(JieyiTextUtil.nullToEmpty(medicine.usage));
                viewMedicineHerbal.remarkLayout.setVisibility(View.VISIBLE);
                adjustListViewHeight(viewMedicineHerbal.detailList);
                break;
            case typeWestern:
                viewMedicineWestern.deptNameView.setText(medicine.deptName);
                viewMedicineWestern.doctorNameView.setText(medicine.doctorName);
                viewMedicineWestern.totalMoneyView.setText(DataUtil.formatDecimal(totalAmount));
                viewMedicineWestern.feeNameView.setText(medicine.feeName);
                PMWesternMedicineAdapter adapter1 = new PMWesternMedicineAdapter(context, medicine.result);
                viewMedicineWestern.detailList.setAdapter(adapter1);
                // Western groups take the remark from the first detail line only; with no details,
                // or an empty first remark, the whole remark row is GONE.
                if (medicine.result != null && medicine.result.size() > 0 && !TextUtils.isEmpty(medicine.result.get(0).remark)) {
                    viewMedicineWestern.remarkLayout.setVisibility(View.VISIBLE);
                    viewMedicineWestern.remarkView.setText(JieyiTextUtil.nullToEmpty(medicine.result.get(0).remark));
                } else {
                    viewMedicineWestern.remarkLayout.setVisibility(View.GONE);
                }
                adjustListViewHeight(viewMedicineWestern.detailList);
                break;
            case typeCure:
                viewMedicineCure.deptNameView.setText(medicine.deptName);
                viewMedicineCure.doctorNameView.setText(medicine.doctorName);
                viewMedicineCure.totalMoneyView.setText(DataUtil.formatDecimal(totalAmount));
                viewMedicineCure.feeNameView.setText(medicine.feeName);
                PMCureMedicineAdapter adapter2 = new PMCureMedicineAdapter(context, medicine.result);
                viewMedicineCure.detailList.setAdapter(adapter2);
                // Cure groups never show a remark row; their details use PMCureMedicineAdapter.
                viewMedicineCure.remarkLayout.setVisibility(View.GONE);
                adjustListViewHeight(viewMedicineCure.detailList);
                break;
            case typeCheck:
                viewMedicineCheck.deptNameView.setText(medicine.deptName);
                viewMedicineCheck.doctorNameView.setText(medicine.doctorName);
                viewMedicineCheck.totalMoneyView.setText(DataUtil.formatDecimal(totalAmount));
                viewMedicineCheck.feeNameView.setText(medicine.feeName);
                PMRisMedicineAdapter adapter3 = new PMRisMedicineAdapter(context, medicine.result);
                viewMedicineCheck.detailList.setAdapter(adapter3);
                // Check groups never show a remark row; their details use PMRisMedicineAdapter.
                viewMedicineCheck.remarkLayout.setVisibility(View.GONE);
                adjustListViewHeight(viewMedicineCheck.detailList);
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four type ids, 0 to 3, that getItemViewType can return.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        JieyiMedicine medicine = medicines.get(position);
        // An empty feeType, or the literal text "null", counts as cure.
        if (TextUtils.isEmpty(medicine.feeType) || medicine.feeType.equals("null")) {
            return typeCure;
        } else {
            // Checks run in order and use contains, so the first match wins. "中草药" gives herbal,
            // "中成药" gives western through 成药, and text holding both 治疗 and 检查 gives cure because
            // that branch comes first.
            if (medicine.feeType.contains("草药")) {
                return typeChineseHerb;
            } else if (medicine.feeType.contains("西药") || medicine.feeType.contains("成药")) {//西药和中成药
                return typeWestern;
            } else if (medicine.feeType.contains("治疗") || medicine.feeType.contains("检验")
                    || medicine.feeType.contains("挂号") || medicine.feeType.contains("手术")) {
                // 这些类型都按治疗类显示
            } else if (medicine.feeType.contains("检查")) {
                // Only text that matches none of the earlier words gets here; "检查费" gives the
                // check type.
                return typeCheck;
            }
        }
        // Reached through the empty branch for the treatment, lab, registration and surgery words,
        // and by any unmatched text such as "材料费"; all of these show as cure.
        return typeCure;
    }

    /**
     * Replaces the contents by copying; it does not call notifyDataSetChanged, so the caller must
     * call it for the rows to refresh.
     */
    public void setMedicines(List<JieyiMedicine> medicines) {
        if (this.medicines == null) this.medicines = new ArrayList<>();
        this.medicines.clear();
        if (medicines != null && medicines.size() > 0)
            this.medicines.addAll(medicines);
    }
}
