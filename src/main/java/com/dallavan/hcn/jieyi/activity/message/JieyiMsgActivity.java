/*
 * Shows the current user's messages from the last three months in a list. onCreate inflates the
 * layout and binds the list to an adapter, then, only if the network check passes, starts a
 * background task that posts the login name and a date range to the "app/query" endpoint. The task
 * shows a loading state before the request and afterwards fills the adapter or switches to the
 * empty or failed state; onDestroy cancels it through AsyncTaskUtil.
 */
package com.dallavan.hcn.jieyi.activity.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JieyiMsgActivity extends BaseActivity {
	public ListView listView;
	public QuickAdapter<JieyiMsg> msgAdapter;
	/**
	 * Held so onDestroy can cancel it; it stays null when there was no network at startup, because
	 * only onCreate assigns it.
	 */
	public GetDataTask dataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jieyi_msg);
		findView();
		// Without a connection no task is started, so the list stays empty.
		if (CommonUtil.checkNetwork(this)) {
			dataTask = new GetDataTask();
			dataTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(dataTask);
	}

	/**
	 * 实例化控件
	 */
	public void findView() {
		findActionBar();
		actionBar.setTitle("消息");
		// 处理左事件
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

		listView = (ListView) findViewById(R.id.lv_msg);
		// Each row shows a message's title and creation date, and nullToEmpty keeps a null field
		// from reaching setText.
		msgAdapter = new QuickAdapter<JieyiMsg>(JieyiMsgActivity.this, R.layout.item_msg_list) {
			@Override
			public void convert(BaseAdapterHelper helper, JieyiMsg item) {
				helper.setText(R.id.tv_msg_title, JieyiTextUtil.nullToEmpty(item.title));
				helper.setText(R.id.tv_msg_date, JieyiTextUtil.nullToEmpty(item.createDate));
			}
		};
		listView.setAdapter(msgAdapter);
	}

	/**
	 * 获取响应内容
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiMsg>>> {

		@Override
		public ResultModel<ArrayList<JieyiMsg>> doInBackground(Void... params) {
			// This instant is the end of the range; the start is a fresh date moved back three
			// months by addToDate, and both are formatted as yyyy-MM-dd.
			Date date = new Date();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("username", AppApplication.currentUser.loginName);
			// 查询最近三个月的消息
			map.put("begin", DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -3), "yyyy-MM-dd"));
			map.put("end", DateUtil.formatWithPattern(date, "yyyy-MM-dd"));
			// The response is parsed into a list of JieyiMsg wrapped in a ResultModel, and this
			// call runs on the background thread.
			ResultModel<ArrayList<JieyiMsg>> resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiMsg.class, "app/query", map);
			return resultModel;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		public void onPostExecute(ResultModel<ArrayList<JieyiMsg>> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						msgAdapter.addAll(result.list);
					} else {
						showEmpty();
					}
				} else {
					showLoadFailed();
				}
			} else {
				showLoadFailed();
			}
		}
	}
}
