package com.dallavan.hcn.jieyi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.ralvomex.ylibs.core.SetReadyRunnable;

/**
 * Base of the app's fragments, hosted by the app's BaseActivity screens. On top of the library
 * fragment it keeps the host under the names the fragments use, finds the action bar, guards
 * clicks against repeats and against a missing login, and shows the loading, empty and error
 * states of the fragment's EmptyLayout.
 */
public class BaseFragment extends com.ralvomex.ylibs.core.BaseFragment {
    public BsoftActionBar actionBar;
    public EmptyLayout emptyLayout;
    public Context context;
    public Context baseContext;
    public Context appContext;
    public Activity activity;
    public FragmentActivity baseFragmentActivity;
    /**
     * Set by a subclass while its data is being fetched.
     */
    public boolean loading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
        baseContext = activity;
        appContext = activity.getApplicationContext();
        baseFragmentActivity = (FragmentActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onPageReady();
    }

    @Override
    public void loadData() {
        markLoading();
        super.loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startHint();
        } else {
            endHint();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onShown();
        }
    }

    /**
     * Runs once the fragment's view exists, before onActivityCreated.
     */
    public void setupViews() {
    }

    /**
     * Runs when the host activity has been created.
     */
    public void onPageReady() {
    }

    /**
     * Runs when the lazy first load starts.
     */
    public void markLoading() {
    }

    /**
     * Runs when the fragment becomes the user-visible page of a pager.
     */
    public void startHint() {
    }

    /**
     * Runs when the fragment stops being the user-visible page of a pager.
     */
    public void endHint() {
    }

    /**
     * Runs when the host shows this fragment again.
     */
    public void onShown() {
    }

    /**
     * Runs when the host hides this fragment.
     */
    public void onHidden() {
    }

    /**
     * Reloads what the fragment shows. onLogout calls it.
     */
    public void refreshData() {
    }

    /**
     * Called by the host when the user logs out: the data is loaded again when next shown.
     */
    public void onLogout() {
        dataLoaded = false;
        refreshData();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View findById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Sets listener on the view id of rootView and returns the view.
     */
    public View bindClick(int id, View.OnClickListener listener) {
        return findClickableView(id, listener);
    }

    /**
     * False while an earlier click is within its 500 ms, so a double tap opens one screen.
     */
    public boolean checkClick(View v) {
        if (!ready) {
            return false;
        }
        ready = false;
        SetReadyRunnable setReady = new SetReadyRunnable();
        setReady.fragment = this;
        v.postDelayed(setReady, 500);
        return true;
    }

    /**
     * True when a user is logged in; otherwise opens the login screen and returns false.
     */
    public boolean ensureLogin() {
        if (AppApplication.currentUser != null) {
            return true;
        }
        startActivity(new Intent(getActivity(), LoginActivity.class));
        return false;
    }

    /**
     * The BsoftActionBar with id actionbar in rootView, coloured like the screens' action bar.
     */
    public void findActionBar() {
        actionBar = (BsoftActionBar) rootView.findViewById(R.id.actionbar);
        actionBar.setBackGround(getResources().getColor(R.color.actionbar_bg));
    }

    /**
     * The host screen's alert dialog.
     */
    public void showAlertDialog(String title, String content, String okText, String cancelText,
                                View.OnClickListener okListener, View.OnClickListener cancelListener,
                                DialogInterface.OnDismissListener dismissListener) {
        ((BaseActivity) getActivity()).showAlertDialog(title, content, okText, cancelText, okListener,
                cancelListener, dismissListener);
    }

    public void showLoadingDialog(String hint) {
        showProgressDialog(hint);
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public void showLoadView() {
        if (emptyLayout != null) {
            emptyLayout.showLoading();
        } else {
            showEmptyView("加载中...", 0, true, null);
        }
    }

    @Override
    public void hideLoadView() {
        super.hideLoadView();
        if (emptyLayout != null) {
            emptyLayout.showNoror();
        }
    }

    public void showEmptyView() {
        if (emptyLayout != null) {
            emptyLayout.showEmpty();
        }
    }

    public void showErrorView() {
        if (emptyLayout != null) {
            emptyLayout.showError("加载失败，点击重试");
        }
    }

    public void showContentView() {
        if (emptyLayout != null) {
            emptyLayout.showNoror();
        }
    }

    /**
     * Shows rootView's rl_loading and runs the frame animation behind its loadingIv.
     */
    public void showLoadingView() {
        View loadingLayout = rootView.findViewById(R.id.rl_loading);
        showView(loadingLayout);
        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
        if (loadingImage != null) {
            Drawable background = loadingImage.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).start();
            }
        }
    }

    public void hideLoadingView() {
        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
        if (loadingImage != null) {
            Drawable background = loadingImage.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).stop();
            }
        }
        hideView(rootView.findViewById(R.id.rl_loading));
    }
}
