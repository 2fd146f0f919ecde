/*
 * Lets the signed-in user set a new password after confirming a verification code sent to their
 * phone. onCreate calls findView to bind the views and the voice-code option, then setupListeners
 * to build the countdown timer and the code, clear and submit handlers. CheckTask asks the server
 * for a code, by text or by voice call, and a successful text request starts a two-minute
 * countdown that keeps the code button disabled. GetTask sends the code and the hashed new
 * password to person/update; on success it broadcasts a logout action and opens the main tab
 * screen.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.PwdCheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过验证码重新设置密码
 */
public class SettingPwdActivity extends BaseActivity {
	/** 验证码验证 */
	public EditText checkCardEdit;
	/**
	 * Shows "获取验证码" when idle, "获取中..." while a text request runs, and the remaining seconds
	 * during the countdown.
	 */
	public TextView checkCardButton;
	/** 处理中进度框 */
	public ProgressDialog progressDialog6;

	public void findView() {
		findActionBar();
		actionBar.setTitle("密码设置");
		actionBar.setBackAction(new BsoftActionBar.Action() {

			@Override
			public void performAction(View view) {
				// Hides the soft keyboard first, but only when some view has focus and a window
				// token, so the keyboard does not stay up after the screen closes.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				closeActivity();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		newPwdEdit = (EditText) this.findViewById(R.id.newpwd);
		clearButton = (ImageView) this.findViewById(R.id.newclear);
		mainView = findViewById(R.id.mainView);
		checkCardButton = (TextView) this.findViewById(R.id.tv_checkcard);
		phoneText = (TextView) this.findViewById(R.id.tv_phone);
		phoneText.setText(AppApplication.currentUser.telePhoneNo);
		checkCardEdit = (EditText) this.findViewById(R.id.et_checkcard);
		voiceLayout = (LinearLayout) this.findViewById(R.id.ll_voice);
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This must be checked before cancelling, because the task's status changes once
				// it is cancelled.
				boolean smsPending = checkTask != null
						&& !TextUtils.equals("3", checkTask.type)
						&& checkTask.getStatus() != AsyncTask.Status.FINISHED;
				AsyncTaskUtil.cancelTask(checkTask);
				// A cancelled AsyncTask skips onPostExecute, so an unfinished text request would
				// leave the button disabled on "获取中..." unless it is restored here.
				if (smsPending) {
					resetCodeButton();
				}
				checkTask = new CheckTask("3");
				checkTask.execute();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the code and password fields out of screenshots and non-secure
		// displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_settingpwd);
		// findView must run first, because setupListeners attaches handlers to the views it binds.
		findView();
		setupListeners();
	}


	/**
	 * Set only after a text code is sent successfully; from then on, each reset of the code button
	 * also reveals the voice-code option.
	 */
	public boolean codeSent = false;
	public LinearLayout voiceLayout;
	/** 新密码输入框 */
	public EditText newPwdEdit;
	public ImageView clearButton;
	/** 页面点击按钮，键盘消失 */
	public View mainView;
	public TextView phoneText;


	/** 计时器 */
	public CountDownTimer countDownTimer;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer keeps its ticks from writing to views after the screen is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		AsyncTaskUtil.cancelTask(getTask);
		AsyncTaskUtil.cancelTask(checkTask);
	}

	/** 重置验证码按钮 */
	public final void resetCodeButton() {
		// Cancelling first stops a running countdown from overwriting the restored label on its
		// next tick.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		checkCardButton.setText("获取验证码");
		checkCardButton.setEnabled(true);
		checkCardButton.setBackgroundResource(R.drawable.btn_yellow);
		if (codeSent) {
			voiceLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setupListeners() {
		// 计时器
		countDownTimer = new CountDownTimer(120 * 1000, 1) {
			// Runs for 120 seconds with a 1 ms interval; onTick shows the whole seconds left.
			@Override
			public void onTick(long millisUntilFinished) {
				// Adding 15 ms rounds values just below a whole second up; 119990 ms left gives
				// 120005 / 1000 = 120, and 985 ms left gives 1.
				checkCardButton.setText("(" + (millisUntilFinished + 15) / 1000
						+ "秒)");
			}

			@Override
			public void onFinish() {
				resetCodeButton();
			}
		};
		// 验证码
		checkCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any earlier request, text or voice, is cancelled before a new text request
				// starts.
				AsyncTaskUtil.cancelTask(checkTask);
				checkTask = new CheckTask();
				checkTask.execute();
			}

		});
		newPwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the new password field has text.
				if (newPwdEdit.getText().toString().length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// 新密码清除按钮
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newPwdEdit.setText("");
			}
		});

		// 提交
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 密码不能为空且格式必须对
				String errorMsg = PwdCheckUtil.checkPassword(newPwdEdit.getText().toString());
				// The code is checked before the password, so when both are wrong only the
				// missing-code message appears.
				if (StringUtil.isEmpty(checkCardEdit.getText().toString())) {
					checkCardEdit.requestFocus();
					Toast.makeText(SettingPwdActivity.this, "验证码为空，请输入",
							Toast.LENGTH_SHORT).show();
				} else if (!TextUtils.isEmpty(errorMsg)) {
					newPwdEdit.requestFocus();
					Toast.makeText(SettingPwdActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				} else {
					// The code is passed first and the password second, matching param[0] and
					// param[1] in GetTask.
					getTask = new GetTask();
					getTask.execute(checkCardEdit.getText()
							.toString(),newPwdEdit.getText().toString());
				}
			}
		});
		// 隐藏键盘
		mainView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				// Returning false lets the touch continue on to the views under mainView.
				return false;
			}
		});
	}

	public CheckTask checkTask;
	/** 申请验证码的异步任务 */
	class CheckTask extends AsyncTask<String, Object, ResultModel<String>> {
		/** 1 为短信，3为语音 */
		public String type = "1";

		public CheckTask() {
			super();

		}

		/**
		 * Used with "3" by the voice-code option.
		 */
		public CheckTask(String cateId) {
			super();
			this.type = cateId;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Voice requests leave the code button alone, so a countdown that is already running
			// keeps going.
			if (!TextUtils.equals("3", type)) {
				checkCardButton
						.setBackgroundResource(R.drawable.yellow_corners_p);
				checkCardButton.setEnabled(false);
				checkCardButton.setText("获取中...");
			}
		}

		@Override
		public ResultModel<String> doInBackground(String... params) {
			// doInBackground ignores its arguments; the code always goes to the current user's
			// phone number.
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("path", type);
			params2.put("dest", AppApplication.currentUser.telePhoneNo);
			params2.put("echo", false);
			ResultModel<String> result = HttpApiJieyi.postObject(
					"validCode/apply", params2);
			return result;
		}

		@Override
		public void onPostExecute(ResultModel<String> result) {
			// issucc records whether the user has already been given feedback, so the generic
			// failure toast appears only when there is no result or no server message.
			boolean issucc = false;
			if (result != null) {
				if (result.statue == 1) {
					if (TextUtils.equals("3", type)) {
						showAlertDialog("语音验证码",
								"我们将以电话的方式告诉你验证码，请注意接听", "确定", "", null, null);
					} else {
						countDownTimer.start();
						codeSent = true;
					}
					issucc = true;
				}
				if (!issucc) {
					if (!TextUtils.isEmpty(result.message)) {
						showToast(result.message);
						issucc = true;
					}
				}
			}
			// After any failed text request, the button is re-enabled so the user can try again at
			// once.
			if (!issucc) {
				showToast("请求失败，请重试！");
			}
			// 请求失败时恢复获取验证码按钮
			if ((result == null || result.statue != 1) && !TextUtils.equals("3", type)) {
				resetCodeButton();
			}
		}
	}

	/** 重置密码的异步任务 */
	public GetTask getTask;

	class GetTask extends AsyncTask<String, Object, ResultModel<JieyiUser>> {
		public GetTask() {
			super();

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only when none exists; onPostExecute dismisses and clears it,
			// so the next submit creates a fresh one.
			if (progressDialog6 == null) {
				progressDialog6 = new ProgressDialog(context);
				progressDialog6.message("处理中...");
			}
			progressDialog6.show();
		}

		@Override
		public ResultModel<JieyiUser> doInBackground(String... param) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("validCode", param[0]);
			params.put("loginName", AppApplication.currentUser.loginName);
			// The new password is not sent as typed; Encrypt.digest2 receives the phone number
			// followed by the password, together with "SHA-256".
			params.put("password", Encrypt.digest2(AppApplication.currentUser.telePhoneNo+param[1], "SHA-256"));
			ResultModel<JieyiUser> resultModel = HttpApiJieyi
					.postMapList(context, JieyiUser.class, "person/update",
							(HashMap) params);
			return resultModel;
		}

		@Override
		public void onPostExecute(ResultModel<JieyiUser> result) {
			if (progressDialog6 != null) {
				progressDialog6.dismiss();
				progressDialog6 = null;
			}
			if (result == null) {
				Toast.makeText(context, "密码修改失败", Toast.LENGTH_SHORT).show();
			} else {
				if (result.statue == 1) {
					// Success needs both statue 1 and a non-null user; a status of 1 with no data
					// only shows the server message.
					if (result.data != null) {
						Toast.makeText(SettingPwdActivity.this.context,
								"密码修改成功", Toast.LENGTH_SHORT).show();
						// The logout broadcast goes out before MainTabActivity starts and this
						// screen finishes.
						Intent logoutIntent=new Intent();
						logoutIntent.setAction("com.dallavan.hcn.pub.logout.action");
						sendBroadcast(logoutIntent);
						startActivity(new Intent(SettingPwdActivity.this, MainTabActivity.class));
						SettingPwdActivity.this.finish();
					} else {
						Toast.makeText(context, result.message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, result.message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

}
