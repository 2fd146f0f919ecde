/*
 * A horizontal grid RecyclerView that snaps to whole pages after a drag and keeps a
 * PageIndicatorView in step. onScrolled adds up the total horizontal offset, and while the user is
 * dragging it also adds up the drag distance. When scrolling goes idle after a drag,
 * onScrollStateChanged picks a 1-based page from the total offset and the drag direction,
 * smooth-scrolls to that page's left edge and informs the indicator. setIndicator must come before
 * setAdapter, because setAdapter casts the adapter to HomeEntrancePageAdapter and calls
 * updatePages, which uses the indicator.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.hcn.jieyi.adapter.HomeEntrancePageAdapter;
import com.dallavan.hcn.jieyi.util.DisplayUtil;
import com.dallavan.hcn.jieyi.util.HomeGridLayoutManager;

public class PageRecyclerView extends RecyclerView {
    public Context context = null;
    public HomeEntrancePageAdapter pageAdapter = null;
    public float pendingDragX = 0; // 累计拖动偏移量 默认为零
    public float totalScrollX = 0; // 查看总共滑动偏移量
    public int spanCount = 2; // 默认为2
    public int rowCount = 4; // 默认为4
    public int pageCount = 0; // 总共页数
    public int pageThreshold; //每页翻页量所需要的拖动偏移量
    public int currentPage = 1; // 当前滑动页码 默认在第一页
    public int pageMargin = 0; // 页边距
    public PageIndicatorView indicator = null; // 分页器
    public int reserved = 0; //预留
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE; //最新的状态

    public PageRecyclerView(Context context) {
        this(context, null);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void updatePages() {
        double tmp = pageAdapter.getItemCount()
                / (double) (spanCount * rowCount);
        int newPageCount = (int) Math.ceil(tmp);
        if (newPageCount != pageCount) {
            indicator.setItemCount(pageAdapter.getItemCount());
            // When the page count shrinks while the last page is shown, the view moves to the new
            // last page. For example, on page 3 of 3, dropping to 2 pages sets currentPage to 2
            // and scrolls back one view width.
            if ((newPageCount < pageCount) && (currentPage == pageCount)) {
                currentPage = newPageCount;
                smoothScrollBy(-getWidth(), 0);
            }
            // pageCount starts at 0, so the first adapter with at least one item always refreshes
            // the indicator.
            pageCount = newPageCount;
        }
    }

    public final void init(Context context) {
        this.context = context;
        HomeGridLayoutManager mgr = new HomeGridLayoutManager(this.context,
                spanCount, LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(mgr);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    //重写这个方法,滚动停止时自动滑动到整页
    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case SCROLL_STATE_IDLE: {
                // pendingDragX grows only while dragging. The idle that follows the snap's own
                // smoothScrollBy finds it reset to 0, so that idle does not start another snap.
                if (pendingDragX != 0) {
                    scrollState = SCROLL_STATE_IDLE;
                    float offset = 0;
                    // A negative sum means the drag moved the content back toward the start. With
                    // width 1000, threshold 120 and totalScrollX 1300: ceil gives page 2 and
                    // offset 700 ≥ 120, so the view returns to page 2. At 1950, offset 50 < 120
                    // moves it on to page 3.
                    if (pendingDragX < 0) { // 向左拖动
                        currentPage = (int) Math
                                .ceil(totalScrollX / getWidth());
                        offset = currentPage * getWidth() - totalScrollX;
                        if (offset < pageThreshold) {
                            currentPage++;
                        }
                    } else { // 向右拖动
                        // Moving forward with width 1000 and threshold 120: at totalScrollX 1100,
                        // the candidate is page 3 and offset 100 < 120, so page 2 is chosen. At
                        // 1300, offset 300 keeps page 3.
                        currentPage = (int) Math
                                .ceil(totalScrollX / getWidth()) + 1;
                        if (currentPage <= pageCount) {
                            offset = totalScrollX - (currentPage - 2) * getWidth();
                            if (offset < pageThreshold) {
                                currentPage--;
                            }
                        } else {
                            // A candidate past the last page is clamped to pageCount.
                            currentPage = pageCount;
                        }
                    }
                    // Page n starts at (n - 1) * width, so landing on page 3 from 1300 scrolls by
                    // 2000 - 1300 = 700.
                    int moveX = (int) ((currentPage - 1) * getWidth() - totalScrollX);
                    smoothScrollBy(moveX, 0);
                    // The indicator takes 0-based pages, while currentPage is 1-based.
                    indicator.setSelectedPage(currentPage - 1);
                    pendingDragX = 0;
                }
            }
            break;
            case SCROLL_STATE_SETTLING:
                //Settling
                scrollState = SCROLL_STATE_SETTLING;
                break;
            case SCROLL_STATE_DRAGGING: {
                scrollState = SCROLL_STATE_DRAGGING;
                //Dragging
            }
            break;
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Every scroll counts here, including settling and programmatic scrolls, so totalScrollX
        // tracks the absolute offset from the start.
        totalScrollX += dx;
        if (scrollState == SCROLL_STATE_DRAGGING) {
            pendingDragX += dx;
        }
        super.onScrolled(dx, dy);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // This is the same formula as the indicator's bar width: a drag must pass a quarter of the
        // screen width minus 200dp to turn the page.
        pageThreshold = (int) ((DisplayUtil.getScreenWidth(context) - DisplayUtil
                .dip2px(context, 200f)) * 1f / 4);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        pageAdapter = (HomeEntrancePageAdapter) adapter;
        updatePages();
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    public void setPageMargin(int val) {
        pageMargin = val;
    }

    public interface CallBack {
        void onItemClick(View v, int positon);
    }

}
