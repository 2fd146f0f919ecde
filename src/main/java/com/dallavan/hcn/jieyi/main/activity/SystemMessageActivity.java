/*
 * Shows the IM system messages in a ListView, with an empty-state view and a back button in the
 * action bar. onCreate inflates the layout and then calls findView, which wires the action bar,
 * the list and an inline adapter. The adapter reads the messages field on every call, so rows show
 * whatever that list holds when the list view asks. Each row is filled by a
 * SystemMessageViewHolder that is created once per recycled view and kept in the view's tag.
 */
package com.dallavan.hcn.jieyi.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.main.viewholder.SystemMessageViewHolder;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM system messages (verification reminders), one SystemMessageViewHolder row each. The IM
 * stand-in keeps no system messages, so the list starts empty.
 */
public class SystemMessageActivity extends BaseActivity {
    public List<SystemMessage> messages = new ArrayList<>();
    public ListView listView;
    public View emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings a running instance to the front and drops the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because findViewById finds nothing until it is
        // inflated.
        setContentView(R.layout.activity_system_message);
        findView();
    }

    @Override
    public void findView() {
        findActionBar();
        actionBar.setTitle("验证提醒");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        listView = (ListView) findViewById(R.id.lv_system_message);
        emptyView = findViewById(R.id.tv_system_message_empty);
        // While messages is empty, getCount returns 0, so the list view hides itself and shows
        // emptyView instead.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SystemMessageViewHolder holder;
                // A holder is inflated only for a fresh row view and stored in its tag; a recycled
                // view gets its holder back from that tag.
                if (convertView == null) {
                    holder = new SystemMessageViewHolder();
                    convertView = holder.getView(getLayoutInflater());
                    convertView.setTag(holder);
                } else {
                    holder = (SystemMessageViewHolder) convertView.getTag();
                }
                // The holder gets the row's index together with the total count, for example index
                // 2 of 3.
                holder.setPosition(position, messages.size());
                holder.refresh(messages.get(position));
                return convertView;
            }
        });
    }
}
