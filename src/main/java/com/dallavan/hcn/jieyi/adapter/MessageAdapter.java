/*
 * Shows message groups, one row per group. The group's first message supplies the body, relative
 * time, business label and icon, and a badge counts the group's unread messages. fillBusinessInfo
 * derives the label and icon from each message's action and must run before the row reads them.
 * Tapping a row clears all push notifications, puts the group in DataHolder under "msg" and opens
 * MessageDetailActivity.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.app.tanklib.view.BadgeView;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.message.MessageDetailActivity;
import com.dallavan.hcn.jieyi.fragment.MessageFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.util.DataHolder;
import com.dallavan.hcn.jieyi.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Null until setMessageGroups first runs; getCount treats null as zero rows.
     */
    public List<ArrayList<JieyiMsg>> messageGroups = null;

    public LayoutInflater inflater;

    public MessageFragment fragment;

    public Context context;

    public MessageAdapter(Context context, MessageFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Copies the groups into the adapter's own list, so a null or empty argument leaves zero rows.
     */
    public void setMessageGroups(List<ArrayList<JieyiMsg>> messageGroups){
        if (this.messageGroups ==null){
            this.messageGroups = new ArrayList<>();
        }
        this.messageGroups.clear();
        if (messageGroups!=null && messageGroups.size()>0){
            this.messageGroups.addAll(messageGroups);
        }
        notifyDataSetChanged();
    }


    /**
     * A message counts as unread only when readStatus is exactly "0". For example, statuses "0",
     * "1", "0" give 2, and a null or empty list gives 0.
     */
    public final int countUnread(List<JieyiMsg> messages) {
        int result = 0;
        if ((messages != null) && (messages.size() > 0)) {
            for (JieyiMsg msg : messages
            ) {
                if (TextUtils.equals(msg.readStatus, "0"))
                    result++;
            }
        }
        return result;
    }
    /**
     * Writes businessName and iconId into each message in place. "register" or "schedule" map to
     * appointment, "location" maps to escort notice, and anything else, including null, maps to
     * system notice.
     */
    public void fillBusinessInfo(List<JieyiMsg> messages){
        if ((messages!=null)&&(messages.size()>0)){
            for (JieyiMsg msg:messages
            ) {
                if (TextUtils.equals(msg.action,"register")||TextUtils.equals(msg.action,"schedule")){
                    msg.businessName = "预约挂号";
                    msg.iconId = R.drawable.msg_appoint;
                }else if (TextUtils.equals(msg.action,"location")){
                    msg.businessName = "陪诊通知";
                    msg.iconId = R.drawable.msg_danger;
                }else{
                    msg.businessName = "系统通知";
                    msg.iconId = R.drawable.msg_system;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return messageGroups != null ? messageGroups.size() : 0;
    }

    @Override
    public List<JieyiMsg> getItem(int position) {
        return messageGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.countBadge = (BadgeView) convertView.findViewById(R.id.count);
            holder.headerView = (ImageView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each group must hold at least one message, because group.get(0) is read below.
        final List<JieyiMsg> group = messageGroups.get(position);
        holder.textView.setText(group.get(0).messageBody);
        // createDate is parsed to epoch millis and then shown relative to the current time.
        holder.timeView.setText(DateUtil.formatRelativeTime(DateUtil.parseDateTimeToMillis(group.get(0).createDate)));
        int unreadCount = countUnread(group);
        if (unreadCount > 0) {
            holder.countBadge.setVisibility(View.VISIBLE);
            holder.countBadge.setText("" + unreadCount);
        } else {
            // A zero count is hidden with INVISIBLE rather than GONE, so the badge keeps its
            // space. The text is reset so a recycled row never shows an old count.
            holder.countBadge.setText("0");
            holder.countBadge.setVisibility(View.INVISIBLE);
        }
        //填充businessInfo
        fillBusinessInfo(group);
        // Reads the label and icon that fillBusinessInfo wrote just above; calling it later would
        // leave these reads without the derived values.
        holder.nameView.setText(group.get(0).businessName);
        holder.headerView.setImageResource(group.get(0).iconId);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every push notification, not just this group's, before opening the
                // detail.
                JPushInterface.clearAllNotifications(context);
                Intent intent = new Intent(context, MessageDetailActivity.class);
                // The group is handed over through DataHolder rather than the intent, so it is
                // stored before the activity starts.
                DataHolder.getInstance().put("msg", group);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public BadgeView countBadge;
        public ImageView headerView;
        public TextView textView;
    }

    public void setDeleteClickListener(DeleClick delListener) {
        deleteClickListener = delListener;
    }

    public interface DeleClick {
    }

    public DeleClick deleteClickListener;

}
