/*
 * Shows news categories as swipeable pages under a tab strip. After onCreateView inflates the
 * layout, onActivityCreated finds the views in initUI and starts GetDataTask, which fetches the
 * category list in the background. On a successful, non-empty result the task hands the list to
 * setupTabs. setupTabs creates one JieyiNewsItemFragment per category and wraps them in a
 * TabAdapter that shares the fragments list. It then chooses how the tab strip is shown from the
 * page count and attaches the adapter to the pager. The task is cancelled in onDestroy.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.healthyNews.JieyiNewsItemFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNewTag;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JieyiNewsFragment extends BaseFragment {
    public TabLayout tabLayout;
    public TextView topText;
    public ViewPager viewPager;
    public TabAdapter tabAdapter;
    /**
     * Page fragments, one per tag, shared by reference with TabAdapter, so its getItem and
     * getCount read this same list.
     */
    public List<Fragment> fragments;
    public GetDataTask dataTask;
    /**
     * Created in setupTabs on first use and appended to on each call; the single-page label is
     * read from its first entry.
     */
    public List<JieyiNewTag> tags;

    public LayoutInflater mLayoutInflater;

    /**
     * Must run after onCreateView has set rootView, since every lookup goes through it.
     */
    public final void initUI() {
        findActionBar();
        actionBar.setTitle("健康资讯");

        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tab);
        this.topText = (TextView) rootView.findViewById(R.id.top);
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The strip is bound to the pager before any adapter exists; the adapter is attached later
        // in setupTabs.
        this.tabLayout.setupWithViewPager(viewPager);
        // Created here, so setupTabs depends on initUI having run first.
        fragments = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initUI();
        // Loading starts only after the views are found, because onPostExecute feeds setupTabs,
        // which writes to them.
        this.dataTask = new GetDataTask();
        this.dataTask.execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_healthy_news, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the category request through AsyncTaskUtil when the fragment is destroyed.
        AsyncTaskUtil.cancelTask(dataTask);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Page N shows fragments[N] titled with tags[N].name, so both lists must hold the same entries
     * in the same order; the page count follows the fragments list only.
     */
    public class TabAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;
        public List<JieyiNewTag> tags;

        public TabAdapter(FragmentManager fm, List<Fragment> fragments, List<JieyiNewTag> tags) {
            super(fm);
            this.fragments = fragments;
            // Copies the tags, so later changes to the caller's list do not alter titles; a null
            // or empty argument leaves an empty list.
            this.tags = new ArrayList<>();
            if (tags != null && tags.size() > 0) {
                this.tags.addAll(tags);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no tags every page gets an empty title instead of an index error.
            if (tags == null || tags.size() <= 0)
                return "";
            return tags.get(position).name;
        }
    }

    /* 获取数据 */
    private class GetDataTask extends AsyncTask<Object, Void, ResultModel<ArrayList<JieyiNewTag>>> {
        /**
         * Hides the loader first so it goes away on every outcome; tabs are built only for status
         * 1 with a non-empty list, otherwise the screen stays without pages.
         */
        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiNewTag>> resultModel) {
            hideLoadView();
            if (resultModel == null)
                return;
            if (resultModel.statue == 1 && resultModel.list != null && resultModel.list.size() > 0) {
                setupTabs(resultModel.list);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadView();
        }

        @Override
        public ResultModel<ArrayList<JieyiNewTag>> doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<>();
            // Requests the news categories with an empty parameter map; the trailing 1 is passed
            // to HttpApiJieyi as is.
            return HttpApiJieyi.requestMapModelWithCls(getContext(), JieyiNewTag.class, "admin/newsCategory/GetNewsTypes", map, 1);
        }
    }

    /**
     * Pages follow the list order of tags. One page hides the strip and shows the default_tab view
     * with the tag name in topText. Two to six pages get fixed tabs, and more get a scrollable
     * strip: 4 tags give fixed tabs, 9 tags scroll.
     */
    public final void setupTabs(List<JieyiNewTag> tags) {
        if (this.tags == null)
            this.tags = new ArrayList<>();
        this.tags.addAll(tags);
        for (JieyiNewTag tag : tags) {
            fragments.add(JieyiNewsItemFragment.newInstance(tag));
        }
        tabAdapter = new TabAdapter(getChildFragmentManager(), fragments, tags);
        int count = fragments.size();
        if (count == 1) {
            hideView(this.tabLayout);
            showView(findViewById(R.id.default_tab));
            if (this.tags.size() > 0) {
                this.topText.setText(JieyiTextUtil.nullToEmpty(this.tags.get(0).name));
            }
        } else if (count <= 6) {
            this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // Keeps every page alive off screen: 5 pages give a limit of 5, so swiping back never
        // rebuilds a page's view.
        this.viewPager.setOffscreenPageLimit(fragments.size());
        this.viewPager.setAdapter(tabAdapter);
    }

    @Override
    public void onPageReady() {

    }

    @Override
    public void markLoading() {

    }
}
