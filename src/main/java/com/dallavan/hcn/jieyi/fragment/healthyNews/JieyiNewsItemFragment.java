/*
 * Shows one category of health news as a paged list that can be pulled down to reload and pulled
 * up to load more. newInstance stores the category in the arguments, and initUI reads it back.
 * Each pull calls loadData(boolean), which sets the page and starts a GetDataTask. The task
 * requests that page for the category's id. Its onPostExecute then replaces or extends the
 * adapter's items, updates hasMore and shows or clears the empty view. Tapping an item opens
 * JieyiNewsDetailActivity with that news object.
 */
package com.dallavan.hcn.jieyi.fragment.healthyNews;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralvomex.ylibs.core.BaseRecyclerFragment;
import com.ralvomex.ylibs.core.recycler.BaseAdapter;
import com.ralvomex.ylibs.core.recycler.RecyclerDivider;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.app.tanklib.pulltorefresh.PullToRefreshBase;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.service.healthyNews.JieyiNewsDetailActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNew;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNewTag;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 健康资讯item
 */
public class JieyiNewsItemFragment extends BaseRecyclerFragment<JieyiNew> {

    /**
     * Category this list shows; initUI sets it from the "key1" argument, and its id becomes the
     * typeId of every request.
     */
    public JieyiNewTag tag;

    public static JieyiNewTag getTag(JieyiNewsItemFragment fragment) {
        return fragment.tag;
    }

    /**
     * 上拉加载
     *
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
        // Pull-up means "load the next page"; loadData(true) refuses if hasMore is already false.
        loadData(true);
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Cancels any running fetch once the page is hidden, so a late result does not update a
        // list the user has left.
        AsyncTaskUtil.cancelTask(dataTask);
    }

    @Override
    public void loadData() {
        super.loadData();
        // isAutoRefresh always returns true here, so the refresh indicator is always shown 500 ms
        // after the base loadData runs.
        if (isAutoRefresh()) {
            getRefreshView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRefreshView().setRefreshing(true);
                }
            }, 500);
        }
        // Marks the page as loaded so the base class's own dataLoaded checks treat it as done.
        this.dataLoaded = true;
    }

    @Override
    public BaseAdapter<JieyiNew> initAdapter() {
        return new BaseAdapter<JieyiNew>(this.attachedContext) {
            @Override
            public int getLayoutId() {
                return R.layout.item_healthy_news;
            }

            @Override
            public void bindView(View convertView, int position, JieyiNew item) {
                BitmapUtil.loadImage(this.context, (ImageView) ViewHolder.get(convertView, R.id.img), item.Img,R.drawable.pic_default);
                setText(convertView, R.id.title, item.Title);
                // The views field is always filled with blank spaces, so no view count is ever
                // shown.
                setText(convertView, R.id.views, "   ");
                // Only non-empty dates are reformatted: the time part is dropped from "yyyy-MM-dd
                // HH:mm:ss" to leave "yyyy-MM-dd".
                if (!TextUtils.isEmpty(item.Date)) {
                    setText(convertView, R.id.date,DateFormatUtils.reformat(item.Date,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"));
                }
                setText(convertView, R.id.author, item.Source);
                bindItemClick(convertView, item, position);
            }
        };
    }

    @Override
    public void initUI() {
        // Needs the fragment to have been built by newInstance; otherwise the arguments, and so
        // tag, are missing.
        tag = (JieyiNewTag) getArguments().getSerializable("key1");
        hideView(findView(R.id.title_bar_layout));
        initRecyclerView();
        initDivider();
    }

    public BaseRecyclerFragment initDivider() {
        RecyclerDivider divider = new RecyclerDivider();
        // Starts the divider 15 dp from the left edge, converted to pixels for the current screen
        // density.
        divider.setLeftMargin(DensityUtil.dip2px(attachedContext, 15));
        divider.setColor(ContextCompat.getColor(attachedContext, R.color.grey_stroke)).setHeight(1);
        refreshView.getRefreshableView().addItemDecoration(divider);
        return this;
    }

    public static JieyiNewsItemFragment newInstance(JieyiNewTag tag) {
        JieyiNewsItemFragment fragment = new JieyiNewsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key1",tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        JieyiNew news = (JieyiNew) item;
        Intent intent = new Intent(attachedContext,JieyiNewsDetailActivity.class);
        intent.putExtra("key2",news);
        intent.putExtra("from","news");
        // Started from the host activity, so request code 100 is delivered to the activity's
        // onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent,100);
    }

    public GetDataTask dataTask;

    public void loadData(boolean isLoadMore) {
        if (isLoadMore) {
            // When hasMore is false, no request is made; the indicator is stopped so the pull-up
            // spinner does not stay on.
            if (!hasMore) {
                showToast("没有更多了");
                getRefreshView().onRefreshComplete();
                return;
            }
            // The page is advanced before the task runs, and the task reads the page field when it
            // builds its URL.
            page++;
        } else {
            // A pull-down always restarts at page 1.
            page = 1;
        }
        dataTask = new GetDataTask();
        dataTask.execute(isLoadMore,page);
    }

    /**
     * 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        loadData(false);
    }

    @Override
    public boolean isAutoRefresh() {
        return true;
    }

    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<JieyiNew>>> {

        /**
         * Holds the isLoadMore flag passed to execute: true means append the results, false means
         * replace the list.
         */
        public boolean refresh;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ResultModel<ArrayList<JieyiNew>> doInBackground(Object... params) {
            refresh = (boolean) params[0];
            // Reads page in the background thread; the page number is not passed in as a
            // parameter.
            String url = "admin/newsNotices/GetNews?typeId="+getTag(JieyiNewsItemFragment.this).id+"&&Page="+page;
            ResultModel<ArrayList<JieyiNew>> result = HttpApiJieyi.requestMapModelWithCls(getContext(),JieyiNew.class,url,new HashMap<String, Object>(),1);
            return result;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiNew>> result) {
            // Stops the indicator first, so it closes on every outcome, including the early return
            // below.
            getRefreshView().onRefreshComplete();
            dataLoaded = true;
            if (result != null) {
                if (result.statue == 1) {
                    if (result.list != null && result.list.size() > 0) {
                        getRefreshView().hideEmptyView();
                        // More pages remain while the rows fetched so far are fewer than the
                        // server's total count; for example, with pageSize 10, page 2 and count
                        // 25, 20 < 25 gives true.
                        hasMore = pageSize * page < result.count;
                        // A reload clears the old rows before adding the new ones; a load-more
                        // keeps them and appends.
                        if (!refresh) {
                            getRecyclerAdapter().clear();
                        }
                        getRecyclerAdapter().addAll(result.list);
                    } else {
                        hasMore = false;
                        // An empty load-more page leaves the current list as it is and returns
                        // before the pull mode is reset.
                        if (refresh) {
                            showToast("没有更多了");
                            return;
                        } else {
                            if (getRecyclerAdapter() != null && getRecyclerAdapter().getItemCount() > 0) {
                                getRecyclerAdapter().clear();
                            }
                            // An empty first page clears any stale rows and shows the "no data"
                            // empty view.
                            getRefreshView().setEmptyView(showEmptyView("暂无数据"));
                        }
                    }
                    // Turns on both pull directions only after a successful response and only if
                    // the base class allows pull-up.
                    if (pullUpEnabled) {
                        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // On a server error, only a reload replaces the list area with the error text;
                    // a failed load-more keeps the rows already shown.
                    showToast(result.message);
                    if (!refresh) {
                        getRefreshView().setEmptyView(showEmptyView(result.message));
                    }
                }
            } else {
                showToast("加载失败");
                if (!refresh) {
                    getRefreshView().setEmptyView(showEmptyView("加载失败"));
                }
            }
        }
    }
}
