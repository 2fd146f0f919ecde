package com.ralvomex.ylibs.core;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.ralvomex.ylibs.R;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.widget.pulltorefresh.PullToRefreshRecyclerView;

/**
 * A fragment showing one pull-to-refresh list: a title bar, the list and the empty view in its
 * place. A subclass gives the adapter (initAdapter), sets its views up (initUI) and answers the
 * pulls and the item clicks. The list pulls down only; initRecyclerView makes it page with pull-up
 * too.
 */
public abstract class BaseRecyclerFragment<T> extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<RecyclerView>, BaseAdapter.OnItemClickListener {
    public PullToRefreshRecyclerView refreshView;
    public BaseAdapter<T> recyclerAdapter;
    public int page = 1;
    public int pageSize = 10;
    public boolean hasMore = true;
    public boolean pullUpEnabled = true;

    public abstract BaseAdapter<T> initAdapter();

    public abstract void initUI();

    /**
     * Whether the subclass starts a refresh by itself when its data first loads.
     */
    public boolean isAutoRefresh() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycler_ylibs, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = findView(R.id.refresh_view);
        recyclerAdapter = initAdapter();
        recyclerAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
        recyclerView.setAdapter(recyclerAdapter);
        refreshView.setOnRefreshListener(this);
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        initUI();
    }

    /**
     * Lets the list load further pages by pulling up, while pullUpEnabled is set.
     */
    public void initRecyclerView() {
        refreshView.setMode(pullUpEnabled ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public PullToRefreshRecyclerView getRefreshView() {
        return refreshView;
    }

    public BaseAdapter<T> getRecyclerAdapter() {
        return recyclerAdapter;
    }
}
