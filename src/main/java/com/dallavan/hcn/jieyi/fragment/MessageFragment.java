/*
 * Lists the current user's messages, grouped by kind, with pull to refresh. Every load goes
 * through GetDataTask, which each trigger cancels and restarts. The triggers are onActivityCreated
 * (through onRefresh, network permitting), onResume, the two broadcast actions, a pull and the
 * error view's retry button. A result is sorted newest first, split by groupMessages into action
 * groups and passed to MessageAdapter, or turned into an empty or error view. The receiver lives
 * from onActivityCreated to onDestroy, and the dialog field is closed by the two listener classes.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.adapter.MessageAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.view.OutlineRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

public class MessageFragment extends BaseFragment implements WaterDropListView.IWaterDropListViewListener {

    public RelativeLayout listLayout;
    public OutlineRelativeLayout outlineLayout;
    public WaterDropListView listView;
    /**
     * Set true once a non-empty list arrives and never reset here.
     */
    public boolean loaded = false;
    public MessageAdapter adapter;
    /**
     * Closed by MessageDialogCloseListener and MessageDialogDismissListener through their fragment
     * field.
     */
    public Dialog dialog;
    public ProgressBar progressBar;
    public GetDataTask dataTask;

    /**
     * Raises the inherited loading flag; further calls return early while it is set.
     */
    @Override
    public void markLoading() {
        if (loading)
            return;
        loading = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_message, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // Either action reloads through messageReceiver, which stays registered until onDestroy
        // unregisters it and clears the field.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallavan.mhealthp.push.message");
        intentFilter.addAction("com.dallavan.mhealthp.message.home");
        getActivity().registerReceiver(messageReceiver, intentFilter);
        // The first load happens only when a network is available.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
        if (messageReceiver != null) {
            getActivity().unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the load when the views go away, since onPostExecute writes to them.
        AsyncTaskUtil.cancelTask(dataTask);
    }

    @Override
    public void onRefresh() {
        // Does nothing without a network; otherwise the older task is cancelled before the new one
        // starts.
        if (CommonUtil.isNetworkAvailable(AppApplication.getAppContext())) {
            AsyncTaskUtil.cancelTask(dataTask);
            dataTask = new GetDataTask();
            dataTask.execute();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, regardless of network state, replacing any running task.
        AsyncTaskUtil.cancelTask(dataTask);
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    /**
     * Needs rootView from onCreateView; a key1 argument set to true hides the action bar.
     */
    public void initViews() {
        findActionBar();
        actionBar.setTitle("消息");

        Bundle bundle = getArguments();
        if (bundle != null)
            if (bundle.getBoolean("key1", false))
                hideView(actionBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.emptyProgress);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.rl_listView);
        outlineLayout = (OutlineRelativeLayout) rootView.findViewById(R.id.rl_outline);
        listView = (WaterDropListView) rootView.findViewById(R.id.waterDropListView);
        adapter = new MessageAdapter(context, this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setWaterDropListViewListener(this);
        // Paging is off, so only the pull gesture reaches this fragment, through onRefresh.
        listView.setPullLoadEnable(false);
        // The error button of this layout reruns the query through retryListener.
        emptyLayout = new EmptyLayout(context, listView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        adapter.setDeleteClickListener(new MessageAdapter.DeleClick() {
        });
        // Touches on the outline area are forwarded to the list, so a pull started there still
        // drives the list's gestures.
        outlineLayout.setOnTouch(new OutlineRelativeLayout.OnTouch() {
            @Override
            public void onTouch(MotionEvent event) {
                listView.onTouchEvent(event);
            }
        });
    }

    /**
     * Stretches the list container to full height before an empty or error view is shown, and does
     * nothing when the container or its params are missing. The cast means the container must sit
     * in a RelativeLayout.
     */
    public final void expandListLayout() {
        if (listLayout != null && listLayout.getLayoutParams() != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout
                    .getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            listLayout.setLayoutParams(params);
        }
    }

    /* 获取数据 */
    private class GetDataTask extends
            AsyncTask<Void, Void, ResultModel<ArrayList<JieyiMsg>>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadView();
        }

        /**
         * A null result gives the error view, and status 1 with messages gives the content. Status
         * 1 with none gives the empty view, and any other status gives the error view. The refresh
         * indicator is stopped in every case.
         */
        @Override
        public void onPostExecute(
                ResultModel<ArrayList<JieyiMsg>> resultModel) {
            super.onPostExecute(resultModel);
            if (resultModel == null) {
                expandListLayout();
                showErrorView();
            } else {
                if (resultModel.statue == 1) {
                    if (resultModel.list != null && resultModel.list.size() > 0) {
                        loaded = true;

                        // Sorts newest first by plain string order of createDate. That matches
                        // time order only for fixed-width formats such as yyyy-MM-dd HH:mm:ss. A
                        // null date sorts after every non-null date.
                        Collections.sort(resultModel.list, new Comparator<JieyiMsg>() {
                            @Override
                            public int compare(JieyiMsg msg1, JieyiMsg msg2) {
                                String date1 = msg1.createDate;
                                String date2 = msg2.createDate;
                                if (date1 == null || date2 == null)
                                    return date1 == null ? (date2 == null ? 0 : 1) : -1;
                                // 降序
                                return date2.compareTo(date1);
                            }
                        });

                        List<ArrayList<JieyiMsg>> msgGroups = groupMessages(resultModel.list);
                        MessageAdapter adapter = MessageFragment.this.adapter;
                        // The adapter is read from the outer fragment and checked, since the
                        // result can arrive after the views are gone.
                        if(adapter != null) {
                            adapter.setMessageGroups(msgGroups);
                        }
                        showContentView();
                    } else {
                        expandListLayout();
                        showEmptyView();
                    }
                } else {
                    expandListLayout();

                    showErrorView();
                }
            }
            WaterDropListView listView = MessageFragment.this.listView;
            if (listView != null) {
                listView.stopRefresh();
            }
        }

        @Override
        public ResultModel<ArrayList<JieyiMsg>> doInBackground(
                Void... arg0) {
            // Queries app/query for the logged-in user's messages. The range runs from
            // DateUtil.addToDate(now, "M", -3) to today, both formatted as yyyy-MM-dd.
            Date today = new Date();
            HashMap<String, Object> param = new HashMap<>();
            param.put("username", AppApplication.currentUser.loginName);
            param.put("begin", DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -3), "yyyy-MM-dd"));
            param.put("end", DateUtil.formatWithPattern(today, "yyyy-MM-dd"));
            return HttpApiJieyi.requestMapModelWithCls(getContext(), JieyiMsg.class,
                    "app/query", param);
        }
    }

    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only these two actions, so every delivered intent passes. A
            // running task is cancelled before the new one starts.
            if (intent.getAction().equals("com.dallavan.mhealthp.message.home")
                    || intent.getAction().equals("com.dallavan.mhealthp.push.message")) {
                AsyncTaskUtil.cancelTask(dataTask);
                dataTask = new GetDataTask();
                dataTask.execute();
            }
        }
    };
    /**
     * Reruns the query from the error view's button, cancelling any running task first; unlike
     * onRefresh it does not check the network.
     */
    public View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AsyncTaskUtil.cancelTask(dataTask);
            dataTask = new GetDataTask();
            dataTask.execute();
        }
    };

    /* 消息分组 */
    public final List<ArrayList<JieyiMsg>> groupMessages(List<JieyiMsg> msgList) {
        // Splits messages into at most three groups in a fixed order: schedule and register first,
        // then location, then everything else, null actions included since TextUtils.equals
        // accepts null. Empty groups are left out, and each group keeps the input order, newest
        // first here. Actions register, news, schedule give [[register, schedule], [news]].
        ArrayList<JieyiMsg> regList;
        ArrayList<JieyiMsg> locList;
        ArrayList<JieyiMsg> othList;
        List<ArrayList<JieyiMsg>> msgLis = new ArrayList<>();
        if (msgList != null && msgList.size() > 0) {
            regList = new ArrayList<>();
            locList = new ArrayList<>();
            othList = new ArrayList<>();

            for (JieyiMsg msg : msgList) {
                if (TextUtils.equals(msg.action, "schedule")
                        || TextUtils.equals(msg.action, "register"))
                    regList.add(msg);
                else if (TextUtils.equals(msg.action, "location"))
                    locList.add(msg);
                else
                    othList.add(msg);
            }
            if (regList.size() > 0)
                msgLis.add(regList);
            if (locList.size() > 0)
                msgLis.add(locList);
            if (othList.size() > 0)
                msgLis.add(othList);
        }
        // Null rather than an empty list when the input was null or empty; a non-empty input
        // always yields at least one group.
        return msgLis.size() > 0 ? msgLis : null;
    }
}
