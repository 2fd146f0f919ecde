package com.ralvomex.ylibs.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Base of the app's screens: BaseFragmentActivity plus the screen itself under the context names
 * the screens use, the support fragment manager, and the loading dialog and empty view under the
 * names the screens call them by.
 */
public class BaseActivity extends BaseFragmentActivity {
    public Context baseContext;
    public Context mContext;
    public Context activityContext;
    public Context requestContext;
    public Activity activity;
    public FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContext = this;
        mContext = this;
        activityContext = this;
        requestContext = this;
        activity = this;
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Looks up the screen's views. A screen calls it itself after setContentView.
     */
    public void findView() {
    }

    public void back() {
        finish();
    }

    public void hidekybroad() {
        hiddenKeybord();
    }

    /**
     * Adds fragment into the container id and commits.
     */
    public void addFragment(FragmentManager manager, Fragment fragment, int id) {
        manager.beginTransaction().add(id, fragment).commit();
    }

    public void showLoadingDialog() {
        showProgressDialog("加载中...");
    }

    public void closeLoadingDialog() {
        dismissProgressDialog();
    }

    public void hideLoadingDialog() {
        dismissProgressDialog();
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    public void closeProgressDialog() {
        dismissProgressDialog();
    }

    public View showNoData() {
        return showEmptyView("暂无数据");
    }
}
