package com.app.tanklib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.tanklib.R;

/**
 * The loading, empty and error states of a list. Its view goes beside the list, in the list's
 * place, and is the list's empty view: it shows while the list has no rows, with the state last
 * chosen. The error state's button shows loading again and calls the retry listener.
 */
public class EmptyLayout {
    private final Context context;
    private final View rootView;
    private final View loadingView;
    private final View errorView;
    private final TextView errorText;
    private final ViewGroup emptyContainer;
    private View emptyView;
    private View.OnClickListener errorButtonClickListener;

    public EmptyLayout(Context context, AbsListView listView) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.empty_layout, null);
        loadingView = rootView.findViewById(R.id.empty_layout_loading);
        errorView = rootView.findViewById(R.id.empty_layout_error);
        errorText = (TextView) rootView.findViewById(R.id.empty_layout_error_text);
        emptyContainer = (ViewGroup) rootView.findViewById(R.id.empty_layout_empty);
        emptyView = rootView.findViewById(R.id.empty_layout_empty_text);
        rootView.findViewById(R.id.empty_layout_error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (errorButtonClickListener != null) {
                    errorButtonClickListener.onClick(v);
                }
            }
        });
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent != null) {
            parent.addView(rootView, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
        }
        listView.setEmptyView(rootView);
        show(null);
    }

    private void show(View state) {
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
        emptyContainer.setVisibility(state == emptyContainer ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyContainer);
    }

    public void showError(String message) {
        if (message != null) {
            errorText.setText(message);
        }
        show(errorView);
    }

    /**
     * Shows none of the three states.
     */
    public void showNoror() {
        show(null);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        this.errorButtonClickListener = listener;
    }

    /**
     * Replaces the empty state's view with the given layout.
     */
    public void setEmptyViewRes(int layoutRes) {
        emptyContainer.removeAllViews();
        emptyView = LayoutInflater.from(context).inflate(layoutRes, emptyContainer, false);
        emptyContainer.addView(emptyView);
    }

    /**
     * The empty state's text, when its view is a TextView (the default one is).
     */
    public void setEmptyMessage(String message) {
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(message);
        }
    }

    /**
     * The text of the TextView textViewId inside the empty state's view.
     */
    public void setEmptyMessage(String message, int textViewId) {
        View view = emptyView.findViewById(textViewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(message);
        }
    }
}
