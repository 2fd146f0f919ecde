/*
 * Lets the user pick the default or the elder layout, saves that choice to the server off the main
 * thread, and opens the elder web page when the server confirms style "1". A click passes "0" or
 * "1" to saveVersion, which starts a SaveAppVersionTask. The task shows the loading dialog before
 * posting loginName and style, then hides it, closes this dialog and reads the reply. The loading
 * dialog is created once and reused for later saves.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.VersionModel;
import com.dallavan.hcn.jieyi.util.CustomProgressDialog;
import com.dallavan.hcn.jieyi.util.URLUtil;

import java.util.HashMap;

/**
 * 长辈版选择器框
 */
public class SelectVersionDialog extends Dialog implements View.OnClickListener {
	public TextView defaultVersionView;
	public TextView elderVersionView;
	public Context hostContext;
	public CustomProgressDialog loadingDialog;
	/**
	 * Holds the latest task. Each click builds a new one, since an AsyncTask instance can be
	 * executed only once.
	 */
	public SaveAppVersionTask saveTask;

	public SelectVersionDialog(@NonNull Context context) {
		super(context, R.style.dialog_fullscreen);
		this.hostContext = context;
	}

	public final void initViews() {
		defaultVersionView = findViewById(R.id.tv_default_version);
		elderVersionView = findViewById(R.id.tv_elder_version);

		defaultVersionView.setOnClickListener(this);
		elderVersionView.setOnClickListener(this);
	}

	/**
	 * 显示正在加载
	 */
	public void showLoading() {
		// Reuses the dialog if one exists; only this path enables cancel on outside touch. With no
		// hostContext, nothing is shown.
		ProgressDialog loadingDialog = this.loadingDialog;
		if (loadingDialog != null && hostContext != null) {
			loadingDialog.show();
			this.loadingDialog.setCanceledOnTouchOutside(true);
		} else if (hostContext != null) {
			this.loadingDialog = new CustomProgressDialog(this.hostContext, R.style.loading_dialog, "加载中...", R.anim.loading_frame);
			this.loadingDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_default_version:
			    saveVersion("0");
				break;
			case R.id.tv_elder_version:
				saveVersion("1");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_version);

		initViews();
	}

	/**
	 * 保存版本选择状态
	 */
	public final void saveVersion(String style) {
		saveTask = new SaveAppVersionTask(style);
		saveTask.execute();
	}

	class SaveAppVersionTask extends AsyncTask<Void, Void, ResultModel<VersionModel>> {
	    public String style;

	    public SaveAppVersionTask(String style) {
	        this.style = style;
        }

		@Override
		public ResultModel<VersionModel> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<>();
			// Reads the logged-in user, so AppApplication.currentUser must be set before a version
			// is saved.
			map.put("loginName", AppApplication.currentUser.loginName);
            map.put("style", style);
			return HttpApiJieyi.postMapList(hostContext, VersionModel.class, "appStyle/saveAppStyle", map);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		public void onPostExecute(ResultModel<VersionModel> resultModel) {
			super.onPostExecute(resultModel);
			dismissLoading();
            // Closes the selector whatever the server replied.
            dismiss();
			// Per the comment below, statue 1 marks a successful change; any other value just
			// leaves the dialog closed.
			if (resultModel.statue == 1) {
			    //更改成功后，选择长辈版时跳转到长辈版页面
			    if (TextUtils.isEmpty(resultModel.data.getStyle())) {
                    return;
                }
                // Style "0" ends here. Style "1" opens the elder page with the user's identifyNo
                // appended to the base URL's "jy-old-h5/#/index?identifyNo=" path.
                if (TextUtils.equals("1", resultModel.data.getStyle())) {
			        Intent intent = new Intent(hostContext, WebViewActivity.class);
                    intent.putExtra("url", URLUtil.getBaseUrl() + "jy-old-h5/#/index?identifyNo="+ AppApplication.currentUser.identifyNo);
                    intent.putExtra("title", "长辈版");
                    hostContext.startActivity(intent);
                }
            }
		}
	}

	/**
	 * 关闭正在加载
	 */
	public void dismissLoading() {
		// cancel hides the dialog but keeps the instance, so the next showLoading reuses it.
		ProgressDialog loadingDialog = this.loadingDialog;
		if (loadingDialog != null && hostContext != null) {
			loadingDialog.cancel();
		}
	}

}
