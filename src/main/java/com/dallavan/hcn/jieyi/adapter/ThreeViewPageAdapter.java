package com.dallavan.hcn.jieyi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the department levels (first, second, third). Each page takes half the pager's width,
 * so a level and the next one are seen side by side: a tap on a first-level department shows its
 * children without moving the pager, and moving to page 2 shows the second and third levels.
 * The list is the caller's; after changing it (or addView) the caller calls notifyDataSetChanged.
 */
public class ThreeViewPageAdapter extends PagerAdapter {

    public List<View> views;

    public ThreeViewPageAdapter(List<View> views) {
        this.views = views;
    }

    public void addView(View view) {
        views.add(view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public float getPageWidth(int position) {
        return 0.5f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
