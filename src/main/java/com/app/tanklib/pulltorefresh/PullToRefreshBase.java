/*
 * Stacks a header, the refreshable view and a footer; the header and footer start at height 0, so
 * only the middle view shows. onInterceptTouchEvent records where a touch went down and takes over
 * the gesture once it passes the touch slop toward an edge the view already shows. onTouchEvent
 * then sets the header (footer) height to half the drag. Releasing at or past the threshold calls
 * startRefresh, which keeps it at threshold height and calls the listener; onRefreshComplete
 * collapses both. The refreshing and pulling fields carry state between these calls.
 */
package com.app.tanklib.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout that wraps a scrolling view (getRefreshableView()) and lets the user pull it
 * down from its top (and/or up from its bottom, per Mode) to ask for a refresh. A pull past the
 * threshold shows the refreshing header (footer) and calls the listener; onRefreshComplete()
 * hides it again. Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which edges may be pulled; DISABLED stops any gesture from being taken over.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The texts of the header and footer.
     */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    /**
     * Values of pulling: no gesture taken, header being pulled, footer being pulled.
     */
    private static final int PULL_NONE = 0, PULL_START = 1, PULL_END = 2;

    private T refreshableView;
    private LoadingLayout header, footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    /**
     * False until the header, refreshable view and footer are added; before then addView puts
     * children in this layout itself.
     */
    private boolean ready;
    private int pulling = PULL_NONE;
    /**
     * Y of the last ACTION_DOWN; onTouchEvent measures the drag from here.
     */
    private float downY;
    private final int touchSlop;
    private final int threshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, for example 120 px at density 2.0. It is the release distance and also
        // the height the header (footer) keeps while refreshing.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 hides the header until it is pulled; the weight of 1 on the refreshable view
        // lets it fill the space left over.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        ready = true;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so a downward pull starts a refresh.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view shows its bottom, so an upward pull starts a refresh.
     */
    protected abstract boolean isReadyForPullEnd();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Once the view is built, children added later, such as those from XML, go into the
        // refreshable view when it is a ViewGroup.
        if (ready && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        // null is stored as DISABLED, so mode is never null where its methods are called.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener is kept; setting either kind clears the other.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * The header and footer texts together.
     */
    public final ILoadingLayout getLoadingLayoutProxy() {
        // Each call returns a new proxy; the label goes to both the header and the footer.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                header.setLastUpdatedLabel(label);
                footer.setLastUpdatedLabel(label);
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header; with notify set the listener is called as after a pull.
     */
    public final void setRefreshing(boolean notify) {
        // A second call during a refresh does nothing, so the listener is not called twice.
        if (refreshing) {
            return;
        }
        // Uses the footer only in PULL_FROM_END; BOTH, PULL_FROM_START and DISABLED all use the
        // header.
        startRefresh(mode.showFooter() && !mode.showHeader() ? PULL_END : PULL_START, notify);
    }

    /**
     * Ends the refresh: hides the header (footer).
     */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = PULL_NONE;
        // Both are reset whichever side refreshed; this puts them back at height 0 with the pull
        // label.
        header.setPull(0, threshold, false);
        footer.setPull(0, threshold, false);
    }

    private void startRefresh(int side, boolean notify) {
        refreshing = true;
        // Cleared so that onTouchEvent passes the rest of the gesture to LinearLayout.
        pulling = PULL_NONE;
        (side == PULL_START ? header : footer).setPull(threshold, threshold, true);
        if (!notify) {
            return;
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (side == PULL_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No new gesture is taken over while a refresh is shown.
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new touch starts with no side chosen.
                pulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The header is checked first. With a touch slop of 16 px, a move to 17 px below
                // downY takes over the gesture, but only while the view shows its top. Returning
                // true sends the later events to onTouchEvent.
                if (dy > touchSlop && mode.showHeader() && isReadyForPullStart()) {
                    pulling = PULL_START;
                    return true;
                }
                if (-dy > touchSlop && mode.showFooter() && isReadyForPullEnd()) {
                    pulling = PULL_END;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events from gestures that were not taken over get the default handling.
        if (refreshing || pulling == PULL_NONE) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        // Half the drag toward the chosen side, at least 0. Pulling the header 250 px down gives
        // 125, and moving back above downY gives 0.
        int pulled = (int) Math.max(0, (pulling == PULL_START ? dy : -dy) / 2);
        LoadingLayout layout = pulling == PULL_START ? header : footer;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                layout.setPull(pulled, threshold, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a threshold of 120, releasing after a 250 px drag (pulled 125) refreshes,
                // while 200 px (pulled 100) springs back. CANCEL always springs back.
                if (pulled >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(pulling, true);
                } else {
                    layout.setPull(0, threshold, false);
                    pulling = PULL_NONE;
                }
                return true;
        }
        // Other actions of a taken-over gesture are consumed as well.
        return true;
    }

    /**
     * The header or footer: a state text and the last-updated text under it.
     */
    private static class LoadingLayout extends LinearLayout {
        private final TextView stateText;
        private final TextView subText;
        /**
         * setPull chooses which of these the state text shows.
         */
        private final String pullLabel, releaseLabel, refreshingLabel;

        LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            stateText = new TextView(context);
            stateText.setTextColor(Color.DKGRAY);
            stateText.setText(pullLabel);
            subText = new TextView(context);
            subText.setTextColor(Color.GRAY);
            subText.setTextSize(12);
            subText.setVisibility(GONE);
            addView(stateText);
            addView(subText);
        }

        void setLastUpdatedLabel(CharSequence label) {
            subText.setText(label);
            // An empty or null label hides the second line.
            subText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        void setPull(int height, int threshold, boolean refreshing) {
            // refreshing wins over height; otherwise a height at or past threshold shows the
            // release label.
            stateText.setText(refreshing ? refreshingLabel : height >= threshold ? releaseLabel : pullLabel);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // With no layout params yet (the view has no parent), only the text changes.
            if (lp != null) {
                lp.height = height;
                setLayoutParams(lp);
            }
        }
    }
}
