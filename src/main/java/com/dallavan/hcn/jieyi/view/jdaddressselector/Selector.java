/*
 * Keeps the address picker's state in two parallel per-level arrays: levels holds each level's
 * choices, null until the provider answers, and selected holds the picked index, -1 for none. A
 * list tap calls pick, which clears every deeper level and calls request for the next one; the
 * DataReceiver answer fills that level and shows it, or ends the picking. refresh rebuilds the
 * tabs from this state, and ChoiceAdapter reads the list of shownLevel on every call.
 * setDataProvider starts the first request, so the listener should be set before any picking can
 * finish.
 */
package com.dallavan.hcn.jieyi.view.jdaddressselector;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker of an address level by level (province, city, district, ...): a row of tabs, one per
 * level picked so far plus "请选择" for the next, above the list of the shown level's choices.
 * Each level's choices come from the DataProvider. Picking in the last level, or reaching a
 * level without choices, ends the picking and reports every level's choice to the
 * SelectedListener. Tapping a tab shows that level again to pick differently.
 */
public class Selector {
    private final Context context;
    /**
     * Sizes levels and selected; refresh reads selected[shownLevel] in the constructor, so it must
     * be at least 1.
     */
    private final int deep;
    private final List<List<ISelectAble>> levels = new ArrayList<>();
    private final int[] selected;
    private final View view;
    private final LinearLayout tabLayout;
    private final ListView listView;
    private final ProgressBar progressBar;
    private final ChoiceAdapter adapter = new ChoiceAdapter();
    private DataProvider dataProvider;
    private SelectedListener selectedListener;
    /**
     * The level whose list is shown.
     */
    private int shownLevel;
    /**
     * Counts requests, so an answer to a request that a newer one replaced is dropped.
     */
    private int requestCount;

    public Selector(Context context, int deep) {
        this.context = context;
        this.deep = deep;
        // Every slot is filled, so get and set work at every level from the start.
        selected = new int[deep];
        for (int i = 0; i < deep; i++) {
            levels.add(null);
            selected[i] = -1;
        }
        view = LayoutInflater.from(context).inflate(R.layout.util_address_selector, null);
        tabLayout = (LinearLayout) view.findViewById(R.id.util_selector_tabs);
        listView = (ListView) view.findViewById(R.id.util_selector_list);
        progressBar = (ProgressBar) view.findViewById(R.id.util_selector_progress);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                pick(position);
            }
        });
        // Until the first answer there are no tabs and the list is empty.
        refresh();
    }

    public View getView() {
        return view;
    }

    /**
     * Asks the provider for the top level at once.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        request(0, "");
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    private void pick(int position) {
        int level = shownLevel;
        // position indexes the list of shownLevel, the same list the adapter shows.
        selected[level] = position;
        // A new choice makes every deeper level's choices and picks stale.
        for (int i = level + 1; i < deep; i++) {
            levels.set(i, null);
            selected[i] = -1;
        }
        if (level + 1 < deep) {
            // The picked choice's id becomes the next level's preId; shownLevel stays put until
            // that answer arrives.
            request(level + 1, levels.get(level).get(position).getId());
        } else {
            // Raising the count drops any answer still pending, so a late answer cannot fill in a
            // level after picking has finished.
            requestCount++;
            progressBar.setVisibility(View.GONE);
            refresh();
            finishPicking();
        }
    }

    private void request(final int level, String preId) {
        if (dataProvider == null) {
            return;
        }
        // Only the newest request's answer applies: if picks A and B are made before A's answer,
        // A's callback sees 1 against 2 and returns.
        final int request = ++requestCount;
        progressBar.setVisibility(View.VISIBLE);
        refresh();
        dataProvider.provideData(level, preId, new DataProvider.DataReceiver() {
            @Override
            public void send(List<ISelectAble> data) {
                // A stale answer also leaves the progress bar alone, since the newer request is
                // still running.
                if (request != requestCount) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Null and empty answers are treated alike: the level stays null and its result
                // entry is null.
                if (data == null || data.isEmpty()) {
                    refresh();
                    finishPicking();
                } else {
                    // The copy keeps later changes to the provider's list out of the shown list.
                    levels.set(level, new ArrayList<>(data));
                    // The list switches to the new level only now, so the old level stays shown
                    // while loading.
                    shownLevel = level;
                    refresh();
                }
            }
        });
    }

    private void finishPicking() {
        // Without a listener the picks stay on screen but are reported to no one.
        if (selectedListener == null) {
            return;
        }
        ArrayList<ISelectAble> result = new ArrayList<>();
        for (int i = 0; i < deep; i++) {
            List<ISelectAble> choices = levels.get(i);
            // With deep 4, picks at levels 0 and 1 and an empty answer for level 2, the result is
            // the two picks followed by null, null.
            result.add(choices != null && selected[i] >= 0 ? choices.get(selected[i]) : null);
        }
        selectedListener.onAddressSelected(result);
    }

    /**
     * Rebuilds the tabs and the list from the current state.
     */
    private void refresh() {
        // Tabs hold no state of their own, so they are rebuilt from scratch on each call.
        tabLayout.removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < deep; i++) {
            List<ISelectAble> choices = levels.get(i);
            // Loaded levels run contiguously from 0, since a pick clears every deeper level, so
            // the first null ends the tabs.
            if (choices == null) {
                break;
            }
            final int level = i;
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A loaded level that has no pick yet is shown with the placeholder text.
            tab.setText(selected[i] >= 0 ? choices.get(selected[i]).getName() : "请选择");
            tab.setTextColor(context.getResources().getColor(i == shownLevel ? R.color.util_accent : R.color.util_text_dark));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching tabs only changes the shown list; deeper picks stay until a
                    // different choice is picked here.
                    shownLevel = level;
                    refresh();
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter.notifyDataSetChanged();
        // Reopening a level scrolls to its picked row.
        if (selected[shownLevel] >= 0) {
            listView.setSelection(selected[shownLevel]);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 12 dp at density 2 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The choices of the shown level; the picked one is marked in the accent colour.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private List<ISelectAble> choices() {
            List<ISelectAble> choices = levels.get(shownLevel);
            // An empty list stands in while the shown level is unloaded, for example before the
            // first answer.
            return choices == null ? new ArrayList<ISelectAble>() : choices;
        }

        @Override
        public int getCount() {
            return choices().size();
        }

        @Override
        public ISelectAble getItem(int position) {
            return choices().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a TextView made below, so the recycled view casts to one.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(16), 0, dp(16), 0);
                row.setMinHeight(dp(44));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            row.setText(getItem(position).getName());
            // Text and colour are set on each bind, so a recycled row keeps no previous pick's
            // colour.
            row.setTextColor(context.getResources().getColor(position == selected[shownLevel] ? R.color.util_accent : R.color.util_text_dark));
            return row;
        }
    }
}
