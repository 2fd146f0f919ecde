/*
 * The header's height carries the pull state: onTouchEvent grows or shrinks it while the finger
 * moves and decides on release whether to refresh. After onRefresh, refreshing stays true and
 * further pulls are ignored until the caller calls stopRefresh. loadingMore blocks further
 * load-more calls in the same way until stopLoadMore or setPullLoadEnable is called.
 */
package com.app.tanklib.waterdroplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.R;

/**
 * A ListView with a pull-down-to-refresh header (list position 0) and an optional load-more
 * footer. Pulling the header past its threshold and letting go calls onRefresh; stopRefresh()
 * folds it again. With pull-load enabled, the footer calls onLoadMore when tapped or scrolled
 * into view by an upward pull; stopLoadMore() resets it.
 */
public class WaterDropListView extends ListView {

    public interface IWaterDropListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private View header;
    private TextView headerText;
    private View footer;
    private TextView footerText;
    private IWaterDropListViewListener listener;
    private boolean refreshing, loadingMore, pullLoadEnable;
    /**
     * -1 means there is no reference point yet; the next touch event's raw Y becomes it.
     */
    private float lastY = -1;
    private int threshold;

    public WaterDropListView(Context context) {
        super(context);
        init(context);
    }

    public WaterDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60 dp as pixels, e.g. 180 px at density 3.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.water_drop_list_view_header, this, false);
        headerText = (TextView) header.findViewById(R.id.water_drop_header_text);
        // The header starts folded at height 0; it is added as a non-selectable header at list
        // position 0.
        setHeaderHeight(0);
        addHeaderView(header, null, false);
        footer = inflater.inflate(R.layout.water_drop_list_view_footer, this, false);
        footerText = (TextView) footer.findViewById(R.id.water_drop_footer_text);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // The footer stays in the list but hidden until setPullLoadEnable(true) shows it.
        footer.setVisibility(GONE);
    }

    public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the load-more footer.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Turning pull-load on or off also drops a load-more still marked as running and resets
        // the footer text.
        loadingMore = false;
        footerText.setText("点击加载更多");
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Ends a refresh: folds the header.
     */
    public void stopRefresh() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    /**
     * Ends a load-more: the footer offers loading again.
     */
    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("点击加载更多");
    }

    private void startLoadMore() {
        // Tapping the footer and pulling up both land here, so this guard keeps a second
        // onLoadMore from firing before stopLoadMore, and keeps load-more from starting during a
        // refresh.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            // A second finger is ignored; lifting one clears the reference, so the next move takes
            // a new one and gives dy 0 instead of jumping by the distance between fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so the list moving as the header grows does not change dy.
                // dy is positive when the finger moves down.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulling only works with the top of the list showing. Once the header is open,
                // upward moves shrink it again instead of scrolling the list.
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (header.getLayoutParams().height > 0 || dy > 0)) {
                    // The header moves half as far as the finger and never goes below 0: a 40 px
                    // pull adds 20 px.
                    int height = Math.max(0, header.getLayoutParams().height + (int) (dy / 2));
                    setHeaderHeight(height);
                    headerText.setText(height >= threshold ? "松开刷新" : "下拉刷新");
                    // Keeps the list at the top while the header changes. Returning true stops the
                    // list from scrolling with the same move.
                    setSelection(0);
                    return true;
                }
                // An upward move with the last position visible starts load-more; getCount
                // includes the header and the footer.
                if (dy < 0 && pullLoadEnable && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            default:
                // Finger up, cancel and any other action end the pull. If the header reached the
                // threshold, it is held at exactly threshold height while refreshing: with
                // threshold 180 and height 200 it is set to 180. Otherwise it folds to 0.
                lastY = -1;
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (header.getLayoutParams().height >= threshold) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        headerText.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
