/*
 * Lists the cards found for one person and lets the user tap rows to mark them, then binds the
 * marked cards to the logged-in account. A card counts as marked while its state field is
 * non-empty: a tap sets it to "0" and a second tap clears it. The bind action turns each marked
 * card into a map that also holds the owner details from the response body. On success it posts a
 * NewAndBindCardEvent carrying those maps as JSON, and both this screen and BindCardActivity
 * finish in response. A footer offers new-card creation, either through the mini-program when IDs
 * match or through NewCardActivity unless a type "95" card is already listed.
 */
package com.dallavan.hcn.jieyi.activity.card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.CardListAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.eventbus.NewAndBindCardEvent;
import com.dallavan.hcn.jieyi.model.jieyi.BindCardModel;
import com.dallavan.hcn.jieyi.model.jieyi.CardsModel;
import com.dallavan.hcn.jieyi.model.jieyi.PersonCardModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.XDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardListActivity extends BaseActivity {
	public RecyclerView recyclerView;
	public CardListAdapter adapter;
	public SelectSmallProgramDialog smallProgramDialog;//选择小程序弹窗

	/**
	 * Read from the "cards" extra in findView; the bind step reuses its body for owner fields.
	 */
	public CardsModel cards;// 卡列表
	/**
	 * Read from the "person" extra; it is the source for the ID check, the mini-program parameters
	 * and manual creation.
	 */
	public PersonCardModel personCard;//用于手动新建卡的用户信息
	public BindCardTask bindCardTask;

	public void findView() {
		findActionBar();
		actionBar.setTitle("卡列表");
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
		actionBar.setRefreshTextView("绑定  ", new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				bindSelectedCards();
			}

			@Override
			public int getDrawable() {
				return 0;
			}
		});

		cards = (CardsModel) getIntent().getSerializableExtra("cards");
		// These same card objects are mutated by item clicks and later read back through
		// adapter.getData() when binding.
		List<CardsModel.BodyBean.CardBean> cardList = cards.getBody().getCard();

		personCard = (PersonCardModel) getIntent().getSerializableExtra("person");

		recyclerView = (RecyclerView) findViewById(R.id.rv_card);
		// The adapter receives the body's patient name once, alongside the card layout.
		adapter = new CardListAdapter(R.layout.item_card_list, cards.getBody().getPatientName());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		adapter.setNewData(cardList);

		addFootView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list);
		EventBus.getDefault().register(this);
		findView();
		bindItemClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AsyncTaskUtil.cancelTask(bindCardTask);
	}

	/**
	 * Also fires on this screen's own successful bind post, closing it after the bind.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(NewAndBindCardEvent event) {
		finish();
	}

	/**
	 * 添加footview
	 */
	public final void addFootView() {
		View footView = getLayoutInflater().inflate(R.layout.foot_view, null);
		((TextView) footView.findViewById(R.id.tv_add)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XDialog.showSelectDialog(context, "请选择建卡类型", new String[]{"社保卡/医保卡", "闵行区统一电子自费卡"}, new XDialog.DialogItemClickListener() {
					@Override
					public void confirm(String result) {
						// Only the first label matches. The check compares the logged-in user's
						// normalized ID with the certificate number carried in from
						// BindCardActivity.
						if (result.contains("医保卡")) {
							// 登录人是否是本人
							if (TextUtils.equals(CommonUtil.normalizeIdNo(AppApplication.currentUser.identifyNo), CommonUtil.normalizeIdNo(personCard.getCertificateNo()))) {
								// 小程序建档
								startSmallProgram();
							} else {
								showAlertDialog(context, "提醒", "非本人账号，无法使用医保卡建档", "确定", null, null, null);
							}
						} else {
							// Prevents requesting a second self-pay card when one is already in
							// the list.
							if (hasUnionCard()) {
								showAlertDialog(context, "提醒", "已有闵行区统一电子自费卡，无需重复申领", "确定", null, null, null);
							} else {
								openNewCard();
							}
						}
					}
				});
			}
		});
		adapter.addFooterView(footView);
	}

	/**
	 * 绑定选中选中的卡
	 */
	public final void bindSelectedCards() {
		List<CardsModel.BodyBean.CardBean> cardList = adapter.getData();

		List<HashMap<String, Object>> cardMaps = new ArrayList<>();

		HashMap<String, Object> paramMap;
		for (CardsModel.BodyBean.CardBean card : cardList) {
			// An empty state means unmarked. Every marked card gets one map carrying its own card
			// fields plus shared owner fields.
			if (!TextUtils.isEmpty(card.getState())) {
				paramMap = new HashMap<>();
				paramMap.put("cardNo", card.getCardNo());
				paramMap.put("cardType", card.getCardType());
				paramMap.put("createOrg", card.getCreateOrg());
				paramMap.put("createDate", card.getCreateDate());
				// Certificate number and type come from the first entry of the body's certificate
				// list and are the same for every card.
				paramMap.put("certificateNo", cards.getBody().getCertificate().get(0).getCertificateNo());
				paramMap.put("certificateType", cards.getBody().getCertificate().get(0).getCertificateType());
				paramMap.put("patientName", cards.getBody().getPatientName());
				paramMap.put("brithday", cards.getBody().getBrithday());
				paramMap.put("sex", cards.getBody().getSex());
				paramMap.put("tel", cards.getBody().getTel());
				paramMap.put("residenceAddress", cards.getBody().getResidenceAddress());
				paramMap.put("currentAddress", cards.getBody().getCurrentAddress());
				cardMaps.add(paramMap);
			}
		}
		// With nothing marked, no request is sent and the user is told that several cards can be
		// bound at once.
		if (cardMaps.size() == 0) {
			showToast("请选择卡进行绑定，支持多张卡一起绑定");
			return;
		}
		bindCardTask = new BindCardTask(cardMaps);
		bindCardTask.execute();
	}

	/**
	 * 打开新建档页面
	 */
	public final void openNewCard() {
		Intent intent = new Intent(context, NewCardActivity.class);
		intent.putExtra("person", personCard);
		startActivity(intent);
	}

	/**
	 * 检查卡列表内是否已经有自费卡了
	 */
	public final boolean hasUnionCard() {
		List<CardsModel.BodyBean.CardBean> cardList = adapter.getData();
		for (CardsModel.BodyBean.CardBean card : cardList) {
			// Matches the literal type code "95"; the first match returns immediately.
			if (TextUtils.equals("95", card.getCardType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 条目点击事件
	 */
	public final void bindItemClick() {
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				CardsModel.BodyBean.CardBean card = (CardsModel.BodyBean.CardBean) adapter.getData().get(position);
				// Toggles the mark: empty becomes "0", anything else becomes empty. setData then
				// refreshes that row, so two taps return it to unmarked.
				if (TextUtils.isEmpty(card.getState())) {
					card.setState("0");
				} else {
					card.setState("");
				}
				adapter.setData(position, card);
			}
		});
	}

	/**
	 * 打开小程序
	 */
	public final void startSmallProgram() {
		if (smallProgramDialog == null) {
			smallProgramDialog = new SelectSmallProgramDialog(context, 5);//小程序弹窗
		}
		smallProgramDialog.show();
		// Built from the passed-in person data rather than the list, so it matches what was
		// entered on the previous screen.
		smallProgramDialog.setParams("type=createCardAndRecord&identityNo=" + personCard.getCertificateNo() + "&patientName=" + personCard.getName() + "&token=" + AppApplication.loginToken);
	}

	/**
	 * 绑卡
	 */
	class BindCardTask extends AsyncTask<Void, Void, ResultModel<BindCardModel>> {
		public List<HashMap<String, Object>> cardMaps;

		public BindCardTask(List<HashMap<String, Object>> cardMaps) {
			this.cardMaps = cardMaps;
		}

		@Override
		public ResultModel<BindCardModel> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<>();
			// The account is identified by the logged-in user's ID, while the card owner's
			// certificate goes inside each card map.
			map.put("identityNo", AppApplication.currentUser.identifyNo);
			map.put("cards", cardMaps);
			return HttpApiJieyi.postMapList(context, BindCardModel.class, URLUtil.getBaseUrl() + "manageCard/bindCard", map, 4);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("");
		}

		@Override
		public void onPostExecute(ResultModel<BindCardModel> result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// Only the status is checked here, and a status of 1 leads straight to reading the
			// response code.
			if ((result.statue == 1)) {
				if (TextUtils.equals("00000", result.data.getCode())) {//绑卡成功
					// The JSON of the sent maps becomes the event's card list, which
					// BindCardActivity puts into its result intent.
					EventBus.getDefault().post(new NewAndBindCardEvent(JSON.toJSONString(cardMaps)));
				} else {
					if (!TextUtils.isEmpty(result.data.getMsg())) {
						showToast(result.data.getMsg());
					}
				}
			} else {
				showToast("绑卡失败");
			}
		}
	}
}
