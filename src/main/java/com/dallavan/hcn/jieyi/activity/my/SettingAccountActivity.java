/*
 * Account settings screen that shows the current user's phone number and has rows for changing the
 * password and the phone number. The password screen is started plainly. The phone screen is
 * started with request code 220, and a RESULT_OK return for that code shows the number again from
 * the current user.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;

public class SettingAccountActivity extends BaseActivity{
	
	public RelativeLayout pwdLayout, phoneLayout;
	public TextView phoneNumText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingaccount);
		findView();
		// setupClicks uses the views found in findView, so it must run after it.
		setupClicks();
	}

	public void findView() {
		findActionBar();
		actionBar.setTitle("账号设置");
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
		
		pwdLayout = (RelativeLayout)findViewById(R.id.layout1);
		phoneLayout = (RelativeLayout)findViewById(R.id.layout2);
		phoneNumText = (TextView)findViewById(R.id.tv_phone_num);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// 修改手机号返回后刷新显示
			if(requestCode == 220){
				// Reads the number from the shared current user, not from the returned intent.
				phoneNumText.setText(AppApplication.currentUser.telePhoneNo);
			}
		}
	}
	
	public void setupClicks(){
		// Fills the number once at start; later changes show only through the 220 result.
		phoneNumText.setText(AppApplication.currentUser.telePhoneNo);
		
		pwdLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SettingPwdActivity.class);
				startActivity(intent);
			}
		});
		
		phoneLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, SettingPhoneActivity.class);
				// Request code 220 must match the check in onActivityResult.
				startActivityForResult(intent, 220);
			}
		});
	}

}
