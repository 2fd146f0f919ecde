package com.dallavan.hcn.jieyi.activity.base;

import android.view.View;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;

/**
 * Back action for the action bar: shows btn_back and finishes the owning activity.
 */
public class BaseActivity$13 implements BsoftActionBar.Action {
    public BaseActivity activity;
    @Override
    public void performAction(View view) {
        activity.finish();
    }

    @Override
    public int getDrawable() {
        return R.drawable.btn_back;
    }
}
