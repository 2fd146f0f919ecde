/*
 * Lists the user's queue entries, one row per JieyiQueue, with a ViewHolder caching each row's
 * text views across recycled rows. setQueues and clearQueues replace or empty the list and refresh
 * it. getView writes department, doctor, patient and numbers, and turns the waiting count into a
 * label: passed when negative, called when zero, and the raw value otherwise.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiQueue;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JieyiQueueMyAdapter extends SearchAdapter {
    public Context context;
    /**
     * Held by reference: the constructor keeps the caller's list, and setQueues and clearQueues
     * clear it in place.
     */
    public List<JieyiQueue> queues;

    public JieyiQueueMyAdapter(Context context, List<JieyiQueue> queues) {
        this.context = context;
        this.queues = queues;
    }

    /**
     * Always empties the current list first, so a null or empty argument leaves no rows. Entries
     * are copied in; the argument list itself is not kept.
     */
    public void setQueues(List<JieyiQueue> queues) {
        if (this.queues == null)
            this.queues = new ArrayList<JieyiQueue>();
        else
            this.queues.clear();
        if ((queues != null) && (queues.size() > 0))
            this.queues.addAll(queues);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // Needs queues to be non-null, meaning the constructor got a list or setQueues has run.
        return queues.size();
    }

    @Override
    public JieyiQueue getItem(int position) {
        return queues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void filter(String text) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_queue_my_item, null);
            holder.lastRefreshText = (TextView) convertView.findViewById(R.id.tv_last_refresh);
            holder.timeToWaitText = (TextView) convertView.findViewById(R.id.tv_time_towait);
            holder.orgNameText = (TextView) convertView.findViewById(R.id.tv_orgname);
            holder.currentNumText = (TextView) convertView.findViewById(R.id.tv_curr_num);
            holder.myNumText = (TextView) convertView.findViewById(R.id.tv_my_num);
            holder.waitNumText = (TextView) convertView.findViewById(R.id.tv_wait_num);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JieyiQueue queue = queues.get(position);
        Date now = new Date();
        // The stamp is the moment the row is bound, not a time from the queue data, so every
        // rebind shows the current clock time.
        holder.lastRefreshText.setText("更新于：" + DateUtil.formatWithPattern("HH:mm", now));
        String deptName = "";
        // The hospital name is appended only when a department name is present; for example,
        // department "A" and hospital "B" give "A(B)".
        if (!JieyiTextUtil.isEmptyValue(queue.deptName)) {
            deptName = queue.deptName + "(" + queue.hospitalName + ")";
        }
        String drName = "";
        if (!JieyiTextUtil.isEmptyValue(queue.doctorName)) {
            drName = queue.doctorName;
        }
        // Department and doctor are separated by two tabs, and either part may be empty.
        holder.orgNameText.setText(deptName.toString() + "\t\t" + drName);
        String patientName = "";
        if (!JieyiTextUtil.isEmptyValue(queue.patientName)) {
            patientName = queue.patientName;
        }
        holder.nameText.setText("就诊人" + "\t" + patientName.toString());
        holder.currentNumText.setText(JieyiTextUtil.nullToEmpty(queue.currentNo));
        holder.myNumText.setText(JieyiTextUtil.nullToEmpty(queue.patientNo));
        //显示“已过号”或“已叫号”文字描述的情况
        if (!JieyiTextUtil.isEmptyValue(queue.queueNo)) {
            try {
                // Examples: "-2" gives the passed label, "0" gives the called label except for one
                // hospital code that shows "0", and "5" shows "5". A non-number such as "abc"
                // falls to the catch and is shown as is.
                int waitNum = Integer.parseInt(queue.queueNo);
                //负值表示过号
                if (waitNum < 0)
                    holder.waitNumText.setText("已过号");
                else if (waitNum == 0) {
                    //该医院为0时直接显示0
                    if (TextUtils.equals(queue.hospitalCode, "425048341")) {
                        holder.waitNumText.setText("0");
                    } else {
                        // 0表示已叫号
                        holder.waitNumText.setText("已叫号");
                    }
                } else
                    holder.waitNumText.setText(queue.queueNo);
            } catch (NumberFormatException e) {
                holder.waitNumText.setText(queue.queueNo);
                e.printStackTrace();
            }
        } else {
            // Cleared explicitly because a recycled row may still show a previous entry's count.
            holder.waitNumText.setText("");
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView lastRefreshText;
        public TextView timeToWaitText;
        public TextView orgNameText;
        public TextView currentNumText;
        public TextView myNumText;
        public TextView waitNumText;
        public TextView nameText;
    }

    /**
     * Empties the list in place and refreshes, even when the list is null or already empty.
     */
    public void clearQueues() {
        if (this.queues != null) {
            if (this.queues.size() > 0) {
                this.queues.clear();
            }
        }
        notifyDataSetChanged();
    }
}
