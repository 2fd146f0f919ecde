/*
 * Loads the user's notification preferences from the "hcn.userPreference" service and shows them
 * as six checkboxes. Each toggle updates SettingMsgVo, and the whole object is saved back when the
 * back action is tapped. GetDataTask starts in onCreate; on success it swaps the placeholder text
 * views for the checkboxes and calls setClick, which copies the "1"/"0" switch strings onto the
 * boxes before attaching the shared listener. The news box acts as the master switch over the
 * other five. SaveTask sends all six strings as one map and, if the save succeeds, caches the
 * object locally under "settingMsg".
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApi;
import com.dallavan.hcn.jieyi.model.SettingMsgVo;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息通知
 */
public class SettingMsgActivity extends BaseActivity {
	CheckBox cb_news,cb_system,cb_medical,cb_service,cb_sound,cb_vibrate;
	TextView tv_news,tv_system,tv_medical,tv_service,tv_sound,tv_vibrate;
	public SettingMsgVo settingMsgVo;
	/** 获取个人设置的 */
	GetDataTask getDataTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settingmsg);
		
		findView();
		
		getDataTask = new GetDataTask();
		getDataTask.execute();

	}

	void setClick() {
		// Requires settingMsgVo to be set. Any value other than "1", including null, counts as
		// off, and when the global switch is off the five child boxes are disabled.
		boolean isOn = "1".equals(settingMsgVo.globalSwitch);
		cb_news.setChecked(isOn);
		cb_system.setEnabled(isOn);
		cb_medical.setEnabled(isOn);
		cb_service.setEnabled(isOn);
		cb_sound.setEnabled(isOn);
		cb_vibrate.setEnabled(isOn);
		
		cb_system.setChecked("1".equals(settingMsgVo.systemSwitch));
		cb_medical.setChecked("1".equals(settingMsgVo.medicalSwitch));
		cb_service.setChecked("1".equals(settingMsgVo.servicePatientSwitch));
		cb_sound.setChecked("1".equals(settingMsgVo.soundSwitch));
		cb_vibrate.setChecked("1".equals(settingMsgVo.vibrateSwitch));
		
		// Listeners are attached only after the initial setChecked calls. If they were attached
		// earlier, setting cb_news would fire the master-switch branch and overwrite the five
		// loaded child values with the global value.
		cb_news.setOnCheckedChangeListener(listener);
		cb_system.setOnCheckedChangeListener(listener);
		cb_medical.setOnCheckedChangeListener(listener);
		cb_service.setOnCheckedChangeListener(listener);
		cb_sound.setOnCheckedChangeListener(listener);
		cb_vibrate.setOnCheckedChangeListener(listener);
	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("消息通知");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				// settingMsgVo stays null unless loading succeeded, so a failed load never sends a
				// save. The save runs on its own while back() closes the screen at once, so its
				// result toasts appear after the screen has gone.
				if (settingMsgVo != null) {
					new SaveTask().execute();
				}
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});

		cb_news = (CheckBox) findViewById(R.id.cb_news);
		cb_system=(CheckBox) findViewById(R.id.cb_system);
		cb_medical=(CheckBox) findViewById(R.id.cb_medical);
		cb_service = (CheckBox) findViewById(R.id.cb_service);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		cb_vibrate = (CheckBox) findViewById(R.id.cb_vibrate);

		tv_news = (TextView) findViewById(R.id.tv_news);
		tv_medical = (TextView) findViewById(R.id.tv_medical);
		tv_system = (TextView) findViewById(R.id.tv_system);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_sound = (TextView) findViewById(R.id.tv_sound);
		tv_vibrate = (TextView) findViewById(R.id.tv_vibrate);
	}

	/**
	 * Always returns the text of an empty JSONObject; nothing is put into it.
	 */
	public String getText() {
		JSONObject ob = new JSONObject();

		return ob.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			// Each child setChecked below fires this listener again and rewrites that child's
			// field. For example, unchecking news sets globalSwitch, systemSwitch, medicalSwitch,
			// servicePatientSwitch, soundSwitch and vibrateSwitch all to "0"; checking it sets all
			// six to "1".
			case R.id.cb_news:
				settingMsgVo.globalSwitch = isChecked ? "1" : "0";
				cb_system.setEnabled(isChecked);
				cb_medical.setEnabled(isChecked);
				cb_service.setEnabled(isChecked);
				cb_sound.setEnabled(isChecked);
				cb_vibrate.setEnabled(isChecked);
				cb_system.setChecked(isChecked);
				cb_medical.setChecked(isChecked);
				cb_service.setChecked(isChecked);
				cb_sound.setChecked(isChecked);
				cb_vibrate.setChecked(isChecked);
				break;
			case R.id.cb_system:
				settingMsgVo.systemSwitch = isChecked ? "1" : "0";
				break;
			case R.id.cb_medical:
				settingMsgVo.medicalSwitch = isChecked ? "1" : "0";
				break;
			case R.id.cb_service:
				settingMsgVo.servicePatientSwitch = isChecked ? "1" : "0";
				break;
			case R.id.cb_sound:
				settingMsgVo.soundSwitch = isChecked ? "1" : "0";
				break;
			case R.id.cb_vibrate:
				settingMsgVo.vibrateSwitch = isChecked ? "1" : "0";
				break;
			}
		}
	};

	/** 获取个人预设 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ResultModel<SettingMsgVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected ResultModel<SettingMsgVo> doInBackground(Void... params) {

			// null is passed as the argument list because the read request takes no arguments.
			return HttpApi.parserData(SettingMsgVo.class, "*.jsonRequest",
					"hcn.userPreference", "getUserPreference", null);
		}

		@Override
		protected void onPostExecute(ResultModel<SettingMsgVo> result) {
			super.onPostExecute(result);
			if (result != null) {
				// statue 1 marks success. Only then are the checkboxes shown and the "加载失败"
				// placeholders hidden.
				if (result.statue == 1) {

					cb_news.setVisibility(View.VISIBLE);
					cb_system.setVisibility(View.VISIBLE);
					cb_medical.setVisibility(View.VISIBLE);
					cb_service.setVisibility(View.VISIBLE);
					cb_sound.setVisibility(View.VISIBLE);
					cb_vibrate.setVisibility(View.VISIBLE);

					tv_news.setVisibility(View.GONE);
					tv_medical.setVisibility(View.GONE);
					tv_system.setVisibility(View.GONE);
					tv_service.setVisibility(View.GONE);
					tv_sound.setVisibility(View.GONE);
					tv_vibrate.setVisibility(View.GONE);

					// A successful response with no data still yields an object, so setClick and
					// the listener always have a non-null settingMsgVo.
					if (result.data == null) {
						settingMsgVo = new SettingMsgVo();
					} else {
						settingMsgVo = result.data;
					}
					setClick();
				} else {
					// On failure the text views stay visible with the error text, and settingMsgVo
					// is left as it was, so the back action skips saving.
					tv_news.setText("加载失败");
					tv_system.setText("加载失败");
					tv_medical.setText("加载失败");
					tv_service.setText("加载失败");
					tv_sound.setText("加载失败");
					tv_vibrate.setText("加载失败");
					result.showToast(baseContext);
				}
			} else {
				tv_news.setText("加载失败");
				tv_system.setText("加载失败");
				tv_medical.setText("加载失败");
				tv_service.setText("加载失败");
				tv_sound.setText("加载失败");
				tv_vibrate.setText("加载失败");
				Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
			}

			// The loading dialog is closed on every branch, after the views are updated.
			closeLoadingDialog();
		}
	}

	class SaveTask extends AsyncTask<String, Object, ResultModel<NullModel>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultModel<NullModel> doInBackground(String... params) {

			// The service takes a positional argument list, and its single element is the
			// preference map. Because each value has "" appended, a null switch is sent as the
			// text "null".
			ArrayList<Object> list = new ArrayList<>();
			Map<String, String> s = new HashMap<>();
			// hcn.userPreference#saveUserPreference
			s.put("globalSwitch", settingMsgVo.globalSwitch + "");    // 全局开关
			s.put("systemSwitch", settingMsgVo.systemSwitch + "");    // 系统消息
			s.put("medicalSwitch", settingMsgVo.medicalSwitch + "");  // 就医服务
			s.put("servicePatientSwitch", settingMsgVo.servicePatientSwitch + "");          // 家庭服务
			s.put("soundSwitch", settingMsgVo.soundSwitch + "");      // 声音
			s.put("vibrateSwitch", settingMsgVo.vibrateSwitch + "");   //振动
			list.add(s);

			return HttpApi.parserData(NullModel.class, "*.jsonRequest",
					"hcn.userPreference", "saveUserPreference", list);
		}

		@Override
		protected void onPostExecute(ResultModel<NullModel> result) {

			if (result != null) {
				if (result.statue == 1) {
					// The local copy is written only after the server reports success, so the
					// cache never holds settings the server rejected.
					LocalDataUtil.getInstance().saveObject("settingMsg", settingMsgVo);
				} else {
					result.showToast(baseContext);
				}

			} else {
				Toast.makeText(baseContext, "保存失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
