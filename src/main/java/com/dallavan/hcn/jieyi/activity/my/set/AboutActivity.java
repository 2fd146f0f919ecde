/*
 * Shows an about screen with the app name and the version name read through AppInfoUtil, and opens
 * the update-explanation screen from two of its three rows. onCreate inflates the layout, then
 * findView binds the action bar and views and registers this activity as the rows' click listener,
 * and only then does initData fill in the text. initData depends on that order because it writes
 * into views that findView looks up.
 */
package com.dallavan.hcn.jieyi.activity.my.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public TextView appNameView, versionView;
    public LinearLayout welcomeLayout, functionLayout, explainLayout;

    public void findView() {
        findActionBar();
        actionBar.setTitle("关于我们");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        versionView = (TextView) findViewById(R.id.tv_app_version);

        welcomeLayout = (LinearLayout) findViewById(R.id.ll_welcome);
        functionLayout = (LinearLayout) findViewById(R.id.ll_function);
        explainLayout = (LinearLayout) findViewById(R.id.ll_explain);

        // All three rows share this activity's onClick, which tells them apart by view id.
        welcomeLayout.setOnClickListener(this);
        functionLayout.setOnClickListener(this);
        explainLayout.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findView();
        // Must run after findView, otherwise appNameView and versionView are still null.
        initData();
    }

    public final void initData() {
        appNameView.setText("捷医");
        // The version name gets a "V" prefix, so a version name of 1.2.0 is shown as V1.2.0.
        versionView.setText("V" + AppInfoUtil.getVersionName(context));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_welcome:
                break;
            // The function row has no statements of its own, so it falls through and starts the
            // same UpdateExplainActivity intent as the explain row.
            case R.id.ll_function:
            case R.id.ll_explain:
                Intent explainIntent = new Intent(this, UpdateExplainActivity.class);
                startActivity(explainIntent);
                break;
        }
    }
}
