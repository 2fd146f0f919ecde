/*
 * Form screen for requesting an electronic card: it collects name, ID number, sex, birth date,
 * phone and nation, checks them in the submit action, then posts them from a background task and
 * hands the returned card back to the caller. Typing a valid 15- or 18-character ID fills sex and
 * birth date. Those values go into the same fields the picker screens and the date dialog write,
 * and the submit step reads them. Birth month is held zero-based throughout, and only formatDate
 * turns it into a one-based yyyy-MM-dd string.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 新增电子卡
 */
public class MyCardAddElectronicActivity extends BaseActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {
	public RelativeLayout nationLayout, sexLayout, birthdayLayout;
	public TextView sexText, birthdayText, nationText;
	public ArrayList<ChoiceItem> nationItems, sexItems;
	public ChoiceItem selectedNation, selectedSex;
	/**
	 * A value of -1 means the birth date is not chosen yet; submission is refused until all three
	 * are set by the ID watcher or the date dialog.
	 */
	public int birthYear = -1, birthMonth = -1, birthDay = -1;
	public DatePickerDialog datePickerDialog;
	public EditText nameEdit, phoneEdit, idEdit;
	/**
	 * Kept so that a repeated submit cancels the earlier task before starting a new one, and
	 * onDestroy can cancel it too.
	 */
	public SubmintTask submitTask;
	public JieyiUser currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_add_electronic);
		// initData reads fields of this object without a null check, so the launching screen must
		// put a JieyiUser under "user".
		currentUser = (JieyiUser) getIntent().getSerializableExtra("user");
		findView();
		initData();
	}

	public void findView() {
		findActionBar();
		actionBar.setTitle("新增闵行电子卡");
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
		actionBar.setRefreshTextView("提交", new BsoftActionBar.Action() {

			@Override
			public void performAction(View view) {
				// The checks run in a fixed order and stop at the first failure, so only one toast
				// appears per tap. The extractor is built only for a non-empty ID, and a null
				// validator is treated as a malformed number.
				String idStr = idEdit.getText().toString();
				String phoneStr = phoneEdit.getText().toString();
				String nameStr = nameEdit.getText().toString();
				IdcardInfoExtractor idExtractor = !TextUtils.isEmpty(idStr) ? new IdcardInfoExtractor(
						idStr) : null;
				if (TextUtils.isEmpty(nameStr)) {
					Toast.makeText(context, "姓名不能为空，请输入", Toast.LENGTH_SHORT)
							.show();
					nameEdit.requestFocus();
				} else if (TextUtils.isEmpty(idStr)) {
					Toast.makeText(context, "身份证不能为空，请修改", Toast.LENGTH_SHORT)
							.show();
					idEdit.requestFocus();
				} else if (idExtractor == null
						|| idExtractor.validator == null) {
					Toast.makeText(context, "身份证格式错误，请修改",
							Toast.LENGTH_SHORT).show();
					idEdit.requestFocus();
				} else if (selectedSex == null) {
					Toast.makeText(context, "未选择性别，请选择", Toast.LENGTH_SHORT)
							.show();
				} else if (birthYear == -1 || birthMonth == -1
						|| birthDay == -1) {
					Toast.makeText(context, "未选择出生日期，请选择",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phoneStr)) {
					Toast.makeText(context, "手机不能为空，请输入",
							Toast.LENGTH_SHORT).show();
					phoneEdit.requestFocus();
				} else if (!StringUtil.isMobilPhoneNumber(phoneStr)) {
					Toast.makeText(context, "手机输入错误，请修改",
							Toast.LENGTH_SHORT).show();
					phoneEdit.requestFocus();
				} else if (selectedNation == null) {
					Toast.makeText(context, "未选择民族，请选择",
							Toast.LENGTH_SHORT).show();
				} else {
					// All checks passed, so selectedSex, selectedNation and the birth fields are
					// non-null and set when the task reads them.
					AsyncTaskUtil.cancelTask(submitTask);
					submitTask = new SubmintTask();
					submitTask.execute();
				}

			}

			@Override
			public int getDrawable() {
				return 0;
			}
		});
		nationLayout = (RelativeLayout) findViewById(R.id.rl_nation);
		nationLayout.setOnClickListener(this);
		nationText = (TextView) findViewById(R.id.tv_nation);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_sexchoose);
		sexLayout.setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.tv_sex);
		birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday_choose);
		birthdayLayout.setOnClickListener(this);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		idEdit = (EditText) findViewById(R.id.et_id);
		idEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only trimmed lengths of 15 or 18 are parsed. Other lengths, including partial
				// typing, leave any earlier sex and birth date untouched.
				int strLength = s.toString().trim().length();
				if (strLength == 15 || strLength == 18) {
					IdcardInfoExtractor extractor = new IdcardInfoExtractor(s
							.toString().trim());
					if (extractor.validator != null) {
						int sexInt = extractor.getGender();
						// Only gender codes 1 and 2 are mapped; any other value keeps the previous
						// sex choice while the birth date is still overwritten.
						if (sexInt == 1) {
							selectedSex = new ChoiceItem("1", "男");
							sexText.setText("男");
						} else if (sexInt == 2) {
							selectedSex = new ChoiceItem("2", "女");
							sexText.setText("女");
						}
						birthYear = extractor.getBirthYear();
						// Subtracts one so the month follows the zero-based convention used by
						// formatDate, onDateSet and the date dialog.
						birthMonth = extractor.getBirthMonth() - 1;
						birthDay = extractor.getBirthDay();
						birthdayText.setText(formatDate(birthYear, birthMonth,
								birthDay));
					}
				}
			}
		});

	}

	public final void initData() {
		sexItems = ModelCache.getInstance().getGenders();
		nationItems = ModelCache.getInstance().getEthnicities();
		Calendar calendar = Calendar.getInstance();
		// The dialog starts at today's date and reports picks to onDateSet through this activity.
		datePickerDialog = new DatePickerDialog(MyCardAddElectronicActivity.this,
				AlertDialog.THEME_HOLO_LIGHT, this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		nameEdit.setText(currentUser.realName);
		phoneEdit.setText(currentUser.telePhoneNo);
		if (!TextUtils.isEmpty(currentUser.identifyNo)) {
			// Runs after findView has attached the ID watcher, so this setText also triggers
			// afterTextChanged, which fills selectedSex and the birth fields used by submission.
			idEdit.setText(currentUser.identifyNo);
			IdcardInfoExtractor extractor = new IdcardInfoExtractor(
					currentUser.identifyNo);
			sexText.setText(ModelCache.getInstance().getGenderName(
					extractor.getGender() + ""));
			birthdayText.setText(DateUtil.formatWithPattern(
					extractor.getBirthDate(), "yyyy-MM-dd"));
			// A user who already has an ID number cannot change it on this screen.
			idEdit.setEnabled(false);
			idEdit.setClickable(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored. Request code 110 is the nation list and 120 is the sex
		// list, matching the codes passed in onClick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 110:
				selectedNation = (ChoiceItem) data
						.getSerializableExtra("result");
				nationText.setText(selectedNation.itemName);
				break;
			case 120:
				selectedSex = (ChoiceItem) data.getSerializableExtra("result");
				sexText.setText(selectedSex.itemName);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nation:
			if (!TextUtils.equals("from", "choose")) {
				Intent nationIntent = new Intent(context, DicActivity.class);
				nationIntent.putExtra("title", "民族选择");
				nationIntent.putExtra("data", nationItems);
				nationIntent.putExtra("result", selectedNation);
				nationIntent.putExtra("action",
						"com.dallavan.mhealthp.my.info.nationality");
				startActivityForResult(nationIntent, 110);
			}
			break;
		case R.id.rl_sexchoose:
			Intent sexIntent = new Intent(context, DicActivity.class);
			sexIntent.putExtra("title", "性别选择");
			sexIntent.putExtra("data", sexItems);
			// The current choice is passed as "result" so the list screen can show it; the pick
			// comes back under the same key in onActivityResult.
			sexIntent.putExtra("result", selectedSex);
			sexIntent.putExtra("action",
					"com.dallavan.mhealthp.my.info.nationality");
			startActivityForResult(sexIntent, 120);
			break;
		case R.id.rl_birthday_choose:
			// Passes the stored date to the dialog only when all three parts are set; otherwise
			// the dialog keeps the date it was built with.
			if (birthYear != -1 && birthMonth != -1 && birthDay != -1) {
				datePickerDialog.onDateChanged(datePickerDialog.getDatePicker(),
						birthYear, birthMonth, birthDay);
			}
			datePickerDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		String dateStr;
		// Uses the same zero-padding as formatDate: month index 8 gives "-09", index 9 gives
		// "-10", and day 7 gives "-07".
		if (monthOfYear < 9)
			dateStr = year + "-0" + (monthOfYear + 1);
		else
			dateStr = year + "-" + (monthOfYear + 1);
		if (dayOfMonth < 10)
			dateStr += "-0" + dayOfMonth;
		else
			dateStr += "-" + dayOfMonth;
		// The month is stored zero-based, as the dialog reports it, so reopening the dialog and
		// formatDate both read it correctly.
		birthYear = year;
		birthMonth = monthOfYear;
		birthDay = dayOfMonth;
		birthdayText.setText(dateStr);
	}

	/**
	 * Posts the form to "healthCard/register" off the main thread and shows a progress dialog for
	 * the duration.
	 */
	class SubmintTask extends
			AsyncTask<String, Object, ResultModel<JieyiElectronicCard>> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public ResultModel<JieyiElectronicCard> doInBackground(
				String... params) {
			HashMap<String, Object> parmas = new HashMap<String, Object>();
			// register_time is the current moment as yyyyMMddHHmmss; apply_type and id_type are
			// fixed codes.
			parmas.put("register_no", AppApplication.currentUser.loginName);
			parmas.put("register_time",
					DateUtil.formatWithPattern(new Date(), "yyyyMMddHHmmss"));
			parmas.put("apply_type", "1");
			parmas.put("id_type", "01");
			parmas.put("name", nameEdit.getText().toString().trim());
			parmas.put("id_no", idEdit.getText().toString().trim());
			parmas.put("cellphone", phoneEdit.getText().toString().trim());
			// Gender and nation are sent as the index of the chosen ChoiceItem, not its display
			// name.
			parmas.put("gender", selectedSex.index);
			parmas.put("nation", selectedNation.index);
			// The birthday is sent without separators: year 1990, month index 4, day 7 becomes
			// "19900507".
			parmas.put(
					"birthday",
					formatDate(birthYear, birthMonth, birthDay).replaceAll("-",
							""));
			return HttpApiJieyi.postMapList(
					context,
					JieyiElectronicCard.class, "healthCard/register",
					parmas);
		}

		@Override
		public void onPostExecute(ResultModel<JieyiElectronicCard> result) {
			dismissProgressDialog();
			// Success needs statue 1 and a non-null card. Otherwise a non-empty server message is
			// shown in a dialog, and only when there is no message, or no result at all, does the
			// generic retry toast appear.
			Boolean isSuccess = false;
			if (result != null) {
				if (result.statue == 1) {
					if(result.data != null)
					{
						isSuccess = true;
						showToast("创建成功！");
						Intent intent = new Intent();
						// The caller receives the new card under "electronic" and the tag "from" =
						// "electronic" so it can tell this result apart.
						intent.putExtra("electronic", result.data);
						intent.putExtra("from", "electronic");
						setResult(RESULT_OK, intent);
						closeActivity();
					}
				}
				if (!isSuccess && !TextUtils.isEmpty(result.message)) {
					showAlertDialog("提示", result.message, "", "", null, null);
					isSuccess = true;
				}
			}
			if (!isSuccess) {
				showToast("提交失败，请重试！");
			}
		}

	}

	/** Formats a date as yyyy-MM-dd; month is zero-based. */
	public final String formatDate(int year, int month, int day) {
		String dateStr;
		// Example: (1990, 0, 5) gives "1990-01-05"; month index 11 gives "-12".
		if (month < 9)
			dateStr = year + "-0" + (month + 1);
		else
			dateStr = year + "-" + (month + 1);
		if (day < 10)
			dateStr += "-0" + day;
		else
			dateStr += "-" + day;
		return dateStr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending submission when the screen is destroyed.
		AsyncTaskUtil.cancelTask(submitTask);
	}
}
