/*
 * Collects a patient's name and ID number, checks them, and then looks up that person's medical
 * cards. For most ID types the lookup runs only after a real-name check passes; type "11" is
 * format-checked and looked up directly. When cards are found the list goes to CardListActivity.
 * When none are found the user picks either the mini-program dialog, allowed only if the logged-in
 * user's normalized ID matches the entered one, or NewCardActivity. The two background tasks read
 * the shared cardType field when their requests run, and a NewAndBindCardEvent from a later screen
 * returns RESULT_OK with the card JSON and closes this screen.
 */
package com.dallavan.hcn.jieyi.activity.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.eventbus.NewAndBindCardEvent;
import com.dallavan.hcn.jieyi.model.jieyi.CardsModel;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.model.jieyi.PersonCardModel;
import com.dallavan.hcn.jieyi.model.jieyi.VerifiedModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.XDialog;
import com.dallavan.hcn.jieyi.view.NoMenuEditText;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xlibs.widget.md.MaterialTextView;

public class BindCardActivity extends BaseActivity {
	public LinearLayout container;
	public NoMenuEditText nameEdit;
	public NoMenuEditText identifyCardEdit;
	public RelativeLayout cardTypeLayout;
	public TextView cardTypeText;
	public MaterialTextView submitText;

	/**
	 * Set by submit from the trimmed input; the no-card dialog compares it with the logged-in
	 * user's ID, so it must hold the number that was submitted.
	 */
	public String identifyNo;// 证件号
	/**
	 * Starts as type "1". The picker result replaces it, and submit and both tasks read its index.
	 */
	public ChoiceItem cardType;// 证件类型
	/**
	 * Replaced by a new object on every buildPersonCard call, so it always holds the latest field
	 * text.
	 */
	public PersonCardModel personCard;// 用于存放新建档用户信息

	public VerifiedTask verifiedTask;
	public GetCardsTask getCardsTask;
	public SelectSmallProgramDialog smallProgramDialog;//选择小程序弹窗
	/**
	 * A snapshot of the current user taken once in findView; the no-card dialog reads its
	 * identifyNo.
	 */
	public JieyiUser user3;

	public void findView() {
		findActionBar();
		actionBar.setTitle("添加就诊卡");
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
		container = (LinearLayout) findViewById(R.id.ll_container);
		nameEdit = (NoMenuEditText) findViewById(R.id.et_name);
		identifyCardEdit = (NoMenuEditText) findViewById(R.id.et_identify_card);
		cardTypeLayout = (RelativeLayout) findViewById(R.id.rl_card_type);
		cardTypeText = (TextView) findViewById(R.id.tv_card_type);
		submitText = (MaterialTextView) findViewById(R.id.tv_submit);
		// Marked as chosen before it is handed to the picker as the current selection under the
		// "result" extra.
		cardType = new ChoiceItem("1", "居民二代身份证(居住证)");
		cardTypeText.setText(cardType.itemName);
		cardType.isChoice = true;
		user3 = AppApplication.currentUser;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 120 pairs with the picker started in bindListeners. Any other result, such
		// as a cancelled pick, keeps the previous type.
		if (resultCode == RESULT_OK && requestCode == 120) {
			cardType = (ChoiceItem) data.getSerializableExtra("result");
			cardTypeText.setText(cardType.itemName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);
		// Registered before any task can start and unregistered in onDestroy, so events reach only
		// a live screen.
		EventBus.getDefault().register(this);
		findView();
		bindListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Either field is still null if that task never started, for example when the user leaves
		// without submitting.
		AsyncTaskUtil.cancelTask(verifiedTask);
		AsyncTaskUtil.cancelTask(getCardsTask);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NewAndBindCardEvent event) {
		// Reusing the launching intent sends its original extras back with the result, and
		// cardListJson is added only when the event carries non-empty text.
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(event.getCardListJson())) {
			intent.putExtra("cardListJson", event.getCardListJson());
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideSoftInput();
	}

	/**
	 * 填充新建卡信息对象
	 */
	public final PersonCardModel buildPersonCard() {
		// Reads the edit fields at call time rather than values saved by submit, so edits made
		// after submitting show up here.
		personCard = new PersonCardModel();
		personCard.setName(nameEdit.getText().toString().trim());
		personCard.setCertificateNo(identifyCardEdit.getText().toString().trim());
		personCard.setCertificateType(cardType.index);
		personCard.setCertificateName(cardType.itemName);
		return personCard;
	}

	/**
	 * 直接打开新建档出面
	 */
	public final void openNewCard() {
		Intent intent = new Intent(this, NewCardActivity.class);
		intent.putExtra("person", buildPersonCard());
		startActivity(intent);
	}

	/**
	 * 给view绑定事件
	 */
	public final void bindListeners() {
		// Returning false hides the keyboard without consuming the touch, so child views still get
		// it.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});
		cardTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DicActivity.class);
				// The current type is sent under "result", and the picker answers under the same
				// key, which onActivityResult reads.
				intent.putExtra("data", ModelCache.getInstance().getExtendedIdTypes());
				intent.putExtra("result", cardType);
				intent.putExtra("title", "证件类型");
				startActivityForResult(intent, 120);
			}
		});
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * 打开小程序
	 */
	public final void openSmallProgram() {
		if (smallProgramDialog == null) {
			// Created on first use and reused afterwards; the 5 is only passed through to the
			// constructor.
			smallProgramDialog = new SelectSmallProgramDialog(context, 5);//小程序弹窗
		}
		smallProgramDialog.show();
		// Parameters are set after show() from the current field text. For example, name "Li" and
		// ID "X1" give "type=createCardAndRecord&identityNo=X1&patientName=Li&token=" followed by
		// the login token.
		smallProgramDialog.setParams("type=createCardAndRecord&identityNo=" + identifyCardEdit.getText().toString().trim() + "&patientName=" + nameEdit.getText().toString().trim() + "&token=" + AppApplication.loginToken);
	}

	/**
	 * 校验用户输入的信息，然后进行实名认证
	 */
	public final void submit() {
		String name = nameEdit.getText().toString().trim();
		identifyNo = identifyCardEdit.getText().toString().trim();
		// Both inputs are trimmed first, so text made only of spaces counts as empty and stops
		// here.
		if (TextUtils.isEmpty(name)) {//姓名
			nameEdit.requestFocus();
			showToast("请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(identifyNo)) {//证件号
			identifyCardEdit.requestFocus();
			showToast("请输入证件号");
			return;
		}

		//是否是居民身份证
		if (!TextUtils.equals("1", cardType.index) && !TextUtils.equals("1001", cardType.index) && !TextUtils.equals("1002", cardType.index)) {
			if (TextUtils.equals("11", cardType.index)) {//出生证明编号
				if (!StringUtils.isCodeFormat(identifyNo)) {
					identifyCardEdit.requestFocus();
					showAlertDialog(context, "提醒", "出生证明格式错误，请修改", "确定", null, null, null);
					return;
				}
				fetchCards(identifyNo);
				return;
			} else if (TextUtils.equals("98", cardType.index)) {

			} else if (TextUtils.equals("4", cardType.index)) {

			}
		}
		// Runs for every type that passes the checks above. Type "11" returns earlier, after the
		// card lookup has started.
		startVerify(identifyNo, name);
	}

	/**
	 * 获取卡列表
	 */
	public final void fetchCards(String identifyNo) {
		// Replaces the field on each call, so onDestroy can cancel only the most recent lookup.
		getCardsTask = new GetCardsTask(identifyNo);
		getCardsTask.execute();
	}

	/**
	 * 联网实名认证
	 */
	public final void startVerify(String identifyNo, String patientName) {
		verifiedTask = new VerifiedTask(identifyNo, patientName);
		verifiedTask.execute();
	}

	/**
	 * 显示卡列表页面
	 */
	public final void showCardList(CardsModel cards,PersonCardModel personCard) {
		// The extras "cards" and "person" are the keys CardListActivity reads in its findView.
		Intent intent = new Intent();
		intent.setClass(this, CardListActivity.class);
		intent.putExtra("cards", cards);
		intent.putExtra("person", personCard);
		startActivity(intent);
	}

	/**
	 * 验证实名认证
	 */
	class VerifiedTask extends AsyncTask<Void, Void, ResultModel<VerifiedModel>> {
		/**
		 * Copies that shadow the outer identifyNo, so the request uses the values passed at
		 * construction.
		 */
		public String identifyNo;
		public String patientName;

		public VerifiedTask(String identifyNo, String patientName) {
			this.identifyNo = identifyNo;
			this.patientName = patientName;
		}

		@Override
		public ResultModel<VerifiedModel> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<>();
			//姓名，身份证号/证件号码，证件类型
			map.put("name", patientName);
			map.put("identifyNo", identifyNo);
			// cardType is read when the background thread runs, not when the task is created.
			map.put("identifyType", cardType.index);
			// Called with the bare endpoint name and no trailing argument, unlike the card lookup,
			// which builds a full URL and passes 4.
			return HttpApiJieyi.postMapList(context, VerifiedModel.class, "authenticate", map);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("");
		}

		@Override
		public void onPostExecute(ResultModel<VerifiedModel> result) {
			super.onPostExecute(result);
			// 认证通过后获取卡列表
			if ((result.statue == 1) && result.data != null) {
				// On success the progress dialog stays open. fetchCards shows it again, and
				// GetCardsTask dismisses it once the lookup finishes.
				if (result.data.ifSuccess()) {// 认证通过
					fetchCards(identifyNo);
				} else {// 认证失败
					dismissProgressDialog();
					showAlertDialog(context, "提醒", result.data.getMsg(), "确定", null, null, null);
				}
			} else {
				// A status other than 1 or missing data both produce the same generic toast.
				dismissProgressDialog();
				showToast("实名认证失败");
			}
		}
	}

	/**
	 * 获取卡列表
	 */
	class GetCardsTask extends AsyncTask<Void, Void, ResultModel<CardsModel>> {
		public String identifyNo;

		public GetCardsTask(String identifyNo) {
			this.identifyNo = identifyNo;
		}

		@Override
		public ResultModel<CardsModel> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("identityNo", identifyNo);
			map.put("identityType", cardType.index);
			// Uses the base URL plus the lookup path, with 4 as the extra argument.
			return HttpApiJieyi.postMapList(context, CardsModel.class, URLUtil.getBaseUrl() + "manageCard/cms/getMPI", map, 4);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("");
		}

		@Override
		public void onPostExecute(ResultModel<CardsModel> result) {
			super.onPostExecute(result);
			// Dismissed before any branch, which also closes the dialog left open by a successful
			// VerifiedTask.
			dismissProgressDialog();
			if ((result.statue == 1) && result.data != null) {
				// "00000" means cards were found; a fresh person object from the current fields
				// goes along for manual card creation later.
				if (TextUtils.equals("00000", result.data.getCode())) {//有卡
					showCardList(result.data,buildPersonCard());
				} else if (TextUtils.equals("00001", result.data.getCode())) {//查询不到卡信息
					showToast("未查询到卡信息，请新建卡");
					XDialog.showSelectDialog(BindCardActivity.this, "请选择建卡类型", new String[]{"社保卡/医保卡", "闵行区统一电子自费卡"}, new XDialog.DialogItemClickListener() {
							@Override
							public void confirm(String result) {
								// Only the first option label contains this substring. Its branch
								// compares against the outer identifyNo set by submit, not the
								// task's own copy.
								if (result.contains("医保卡")) {
									// 登录人是否是本人
									if (TextUtils.equals(CommonUtil.normalizeIdNo(user3.identifyNo), CommonUtil.normalizeIdNo(BindCardActivity.this.identifyNo))) {
										// 小程序建档
										openSmallProgram();
									} else {
										showAlertDialog(context, "提醒", "非本人账号，无法使用医保卡建档", "确定", null, null, null);
									}
								} else {
									// The second option always opens the manual creation screen,
									// with no check for an existing card.
									openNewCard();
								}
							}
						});
				} else {
					// For any other code the server message is shown only if it is non-empty;
					// otherwise nothing is shown.
					if (!TextUtils.isEmpty(result.data.getMsg())) {
						showToast(result.data.getMsg());
					}
				}
			} else {
				showToast("获取卡列表失败");
			}
		}
	}
}
