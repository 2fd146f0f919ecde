// Stand-in for ConvenientBanner: a ViewPager of pages made by a holder from a list of data, with indicator dots under it.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorLayout;
    private final List<ImageView> mDots = new ArrayList<>();
    private int[] mIndicatorRes;
    private List<T> mData = new ArrayList<>();

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(10);
        addView(mIndicatorLayout, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows one page per item; each page's view comes from a holder the creator makes. */
    public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count equals the item count, so paging stops at the first and last item
                // in this stub; ConvenientBanner by default loops, going on from the last page
                // back to the first.
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = (Holder<T>) holderCreator.createHolder();
                View view = holder.createView(container.getContext());
                holder.UpdateUI(container.getContext(), position, mData.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (mIndicatorRes != null) {
            setPageIndicator(mIndicatorRes);
        }
        return this;
    }

    /** One dot per page: the first drawable for the others, the second for the page shown. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        mIndicatorRes = pageIndicatorId;
        mIndicatorLayout.removeAllViews();
        mDots.clear();
        for (int i = 0; i < mData.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(5), 0, dp(5), 0);
            mIndicatorLayout.addView(dot);
            mDots.add(dot);
        }
        updateDots(mViewPager.getCurrentItem());
        return this;
    }

    /**
     * The align argument is ignored in this stub, so the dots always sit at the bottom centre;
     * ConvenientBanner also offers left and right alignment and places the dots to match.
     */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) mIndicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mIndicatorLayout.setLayoutParams(lp);
        return this;
    }

    public void setcurrentitem(int index) {
        mViewPager.setCurrentItem(index, false);
        updateDots(index);
    }

    private void updateDots(int current) {
        if (mIndicatorRes == null) {
            return;
        }
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(i == current ? mIndicatorRes[1] : mIndicatorRes[0]);
        }
    }
}
