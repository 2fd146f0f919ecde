package com.app.tanklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.R;

/**
 * The title bar of a screen: back button on the left, title in the middle (optionally clickable,
 * with an arrow, and with a spinner while refreshing), a text button and image actions on the
 * right. Each button runs its Action.
 */
public class BsoftActionBar extends RelativeLayout {

    /**
     * A title-bar button: its image, and what a tap does.
     */
    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    private final ImageView backView;
    private final View titleLayout;
    private final TextView titleView;
    private final View progress;
    private final View arrow;
    private final TextView textView;
    private final LinearLayout actionsLayout;

    public BsoftActionBar(Context context) {
        this(context, null);
    }

    public BsoftActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bsoft_action_bar, this, true);
        backView = (ImageView) findViewById(R.id.actionbar_back);
        titleLayout = findViewById(R.id.actionbar_title_layout);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        progress = findViewById(R.id.actionbar_progress);
        arrow = findViewById(R.id.actionbar_arrow);
        textView = (TextView) findViewById(R.id.actionbar_text);
        actionsLayout = (LinearLayout) findViewById(R.id.actionbar_actions);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Title with a down arrow; a tap on either runs listener.
     */
    public void setTitleClick(String title, OnClickListener listener) {
        titleView.setText(title);
        arrow.setVisibility(VISIBLE);
        titleLayout.setOnClickListener(listener);
    }

    public void setBackAction(final Action action) {
        if (action == null) {
            backView.setVisibility(GONE);
            return;
        }
        if (action.getDrawable() != 0) {
            backView.setImageResource(action.getDrawable());
        }
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
    }

    /**
     * Adds an image button at the right end.
     */
    public void addAction(final Action action) {
        ImageView view = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.bsoft_action_bar_item, actionsLayout, false);
        if (action.getDrawable() != 0) {
            view.setImageResource(action.getDrawable());
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        actionsLayout.addView(view);
    }

    /**
     * The text button at the right; a tap runs action (none when action is null).
     */
    public void setRefreshTextView(String text, final Action action) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
        if (action == null) {
            textView.setOnClickListener(null);
            textView.setClickable(false);
        } else {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.performAction(v);
                }
            });
        }
    }

    /**
     * Shows the spinner beside the title.
     */
    public void startTitleRefresh() {
        progress.setVisibility(VISIBLE);
    }

    public void endTitleRefresh() {
        progress.setVisibility(GONE);
    }

    public void setBackGround(int color) {
        setBackgroundColor(color);
    }
}
