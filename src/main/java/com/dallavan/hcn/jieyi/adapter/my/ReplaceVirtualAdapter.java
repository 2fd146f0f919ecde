/*
 * Lists cards with their appointment records, each card row holding a checkbox and a nested list
 * of that card's records. The adapter keeps its own list: setAppointVos refills it by copying and
 * clear empties it, and both then call notifyDataSetChanged. getView binds the card number, the
 * patient name and a hospital title looked up from the card's issuer code. It then builds a new
 * QuickAdapter for the records and sets the nested list's height to fit all record rows.
 * getCheckedVo reads the check flags to find the chosen card.
 */
package com.dallavan.hcn.jieyi.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiVirtualAppointVo;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：监护卡预约转移适配器<br>
 */
public class ReplaceVirtualAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Own list, created once and never replaced; getAppointVos hands out this same instance, so
     * edits made through it change what the rows show after the next refresh.
     */
    public List<JieyiVirtualAppointVo> appointVos = new ArrayList<JieyiVirtualAppointVo>();

    public ReplaceVirtualAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAppointVos(List<JieyiVirtualAppointVo> appointVos) {
        // Null input leaves the current items in place, but listeners are notified either way.
        if (appointVos != null) {
            this.appointVos.clear();
            this.appointVos.addAll(appointVos);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose check flag is set, scanning in list order, or null when none is
     * set; it does not enforce that only one is set.
     */
    public JieyiVirtualAppointVo getCheckedVo() {
        for (JieyiVirtualAppointVo vo : appointVos) {
            if (vo.check) {
                return vo;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return appointVos.size();
    }

    public List<JieyiVirtualAppointVo> getAppointVos() {
        return this.appointVos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.item_replace_viartual_card, null);
            holder.cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_card_hospital);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.recordList = (NoScrollListView) convertView.findViewById(R.id.lv_record);
            holder.cardCheckBox = (CheckBox) convertView.findViewById(R.id.cb_card);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        JieyiVirtualAppointVo vo = appointVos.get(position);
        StringBuilder builder = new StringBuilder();
        // The card number is shown after the label "卡号："; vo.card is read without a null check, so
        // each item needs a non-null card.
        builder.append("卡号：")
                .append(vo.card.cardNo);
        holder.cardNoView.setText(JieyiTextUtil.nullToEmpty(builder.toString()));
        holder.nameView.setText(JieyiTextUtil.nullToEmpty(vo.card.patientName));
        // The hospital name comes from the LocalDataUtil singleton, looked up by the card's issuer
        // code.
        holder.hospitalView.setText(LocalDataUtil.getInstance().getTitleByOrgCode(vo.card.issuer));
        // The checkbox mirrors the item's check flag on each bind, so a recycled row does not keep
        // another card's state.
        holder.cardCheckBox.setChecked(vo.check);
        //预约记录列表
        holder.recordList.setAdapter(new QuickAdapter<JieyiScheduleRecord>(context, R.layout.item_replace_viartual_card_record, vo.records) {
            @Override
            public void convert(BaseAdapterHelper helper, JieyiScheduleRecord item) {
                helper.setText(R.id.tv_doctor_name,item.doctorName);
                helper.setText(R.id.tv_department_name,item.deptName);
                StringBuilder builder = new StringBuilder();
                builder.append(item.clinicDate)
                        .append(" ")
                        .append(item.startTime);
                helper.setText(R.id.tv_schedule_time,builder.toString());
            }
        });
        // Must come after setAdapter, because the height is computed from the adapter just
        // attached.
        adjustHeightToContent(holder.recordList);
        return convertView;
    }

    @Override
    public JieyiVirtualAppointVo getItem(int position) {
        return appointVos.get(position);
    }

    /**
     * 清理
     */
    public void clear() {
        // Empties the list and refreshes; the size check only skips clearing a list that is
        // already empty.
        if (appointVos != null && appointVos.size() > 0) {
            appointVos.clear();
        }
        notifyDataSetChanged();
    }

    static public class ViewHolder {
        public TextView cardNoView;
        public TextView hospitalView;
        public TextView nameView;
        public CheckBox cardCheckBox;
        public NoScrollListView recordList;
    }

    /**
     * 重新设置ListView的高度
     * @param listView
     */
    public void adjustHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it is.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int itemSize = adapter.getCount();
        // Each row is built fresh and measured with spec 0 (UNSPECIFIED), which gives its natural
        // height. The total, plus one divider between each pair of rows, becomes a fixed height: 3
        // rows of 50px with a 1px divider give 150 + 2 = 152.
        for (int i = 0; i < itemSize; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
