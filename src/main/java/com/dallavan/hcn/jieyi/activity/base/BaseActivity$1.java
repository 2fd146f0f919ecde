package com.dallavan.hcn.jieyi.activity.base;

import android.content.Intent;
import android.view.View;

import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;

/**
 * Logout confirm: closes logoutDialog, broadcasts the close action so screens using the default
 * action finish, then opens login.
 */
public class BaseActivity$1 implements View.OnClickListener {
    public BaseActivity activity;

    @Override
    public void onClick(View v) {
        activity.logoutDialog.dismiss();
        activity.sendBroadcast(new Intent("com.dallavan.mhealthp.close.action"));
        Intent toLogin = new Intent(activity.context, LoginActivity.class);
        activity.startActivity(toLogin);
    }
}
