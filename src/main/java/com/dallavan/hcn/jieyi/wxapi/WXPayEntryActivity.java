/*
 * Runs the payment screen for one order passed in by intent extras: it shows the amount, lets the
 * user pick Alipay, WeChat Pay or a signed digital-yuan sub-wallet, and drives the server calls
 * and SDK launch for that choice. The `from` extra picks the flow. "h5-jc-yjj" and "h5-jc-cc" use
 * the familyWard/apply endpoints, "h5-ba" uses the medical-record/order endpoints, and every other
 * value uses the shared query/update order endpoints before fetching a trade string. Each
 * AsyncTask's onPostExecute either launches a payment SDK or starts the next task. Alipay results
 * come back through mHandler and WeChat results through onNewIntent into onResp, and both then
 * start a confirmation query chosen by `from`. The `paying` flag, the pay button state and
 * `payWay` are shared by all these paths. onCreate must read the extras before initViews, and
 * initViews must run before initData, because each step reads what the previous one set.
 */
package com.dallavan.hcn.jieyi.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.address.AddressListActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayFailActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPaySuccessActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.adapter.NumberWalletAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.eventbus.RefreshH5Event;
import com.dallavan.hcn.jieyi.model.jieyi.AddressDetailModel;
import com.dallavan.hcn.jieyi.model.jieyi.AddressModel;
import com.dallavan.hcn.jieyi.model.jieyi.BAH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.BAPayResultModel;
import com.dallavan.hcn.jieyi.model.jieyi.H5VaccinumPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCH5RemoveBedPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCOrderModel;
import com.dallavan.hcn.jieyi.model.jieyi.JCPayAdvanceModel;
import com.dallavan.hcn.jieyi.model.jieyi.JCPayResultModel;
import com.dallavan.hcn.jieyi.model.jieyi.JCPreSettModel;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeeRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayResult;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPrepare;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpay;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnpayVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiWeixinPay;
import com.dallavan.hcn.jieyi.model.jieyi.MedicalPayModel;
import com.dallavan.hcn.jieyi.model.jieyi.NumberWalletModel;
import com.dallavan.hcn.jieyi.model.jieyi.NumberWalletUrlModel;
import com.dallavan.hcn.jieyi.model.jieyi.SignPayModel;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.SharePreferenceHelp;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import xlibs.widget.md.MaterialTextView;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {
	/**
	 * Log tag under which the boolean returned by the WeChat sendReq call is written.
	 */
	public final String TAG = "pay_entry";

	public TextView tvTotal, goodName, orderCode;
	public MaterialTextView mbtnPay, wxPay, alPay;
	public ImageView ivNumberWallet;
	public TextView warnView, firstPay, payInfo;
	public RelativeLayout rlAlipay, rlWechat, rlNumberWallet, rlAddress;
	public LinearLayout llPay;
	/**
	 * Possible order sources from the intent. Wherever an order ID is needed, the code checks
	 * appoint, then prepare, then order, so the first non-null one supplies the ID.
	 */
	public JieyiScheduleRecord appoint;
	public JieyiPrepare prepare;
	/**
	 * from selects the payment flow and must be non-empty or onCreate finishes the screen; type
	 * "numberWalletBack" makes initData preselect the wallet.
	 */
	public String cardNo, type, from;
	public JieyiPayOrder order;
	/**
	 * Flow-specific payloads; onCreate fills each one only when `from` matches its flow, so the
	 * others stay null.
	 */
	public JCH5PayData jcPayData;
	public JCH5RemoveBedPayData removeBedPayData;
	public H5VaccinumPayData vaccinumPayData;
	public BAH5PayData baPayData;
	/**
	 * When unpay.transportType is "2" and unpay.appointId is empty, a delivery address row is
	 * shown and the address must be linked before payment can start.
	 */
	public JieyiUnpayVo unpayInfo;

	public RecyclerView rlWallet;
	public View vNumberWallet;
	public TextView tvAddress;
	/**
	 * Filled by GetDefaultAddressTask or by the address picker result; onClick refuses to pay in
	 * the delivery case while it is empty.
	 */
	public String deliveryAddressId;

	/**0支付宝；1微信；2数字人民币钱包**/
	public int payWay = 0;

	/**
	 * Created in initData without an app id; payWeixin registers the id taken from each server
	 * payload before sending the request.
	 */
	public IWXAPI wxApi;

	public GetPayDataTask payDataTask;
	public RelatedTask relatedTask;
	public QueryPayTask queryPayTask;
	/**
	 * Set in onStop when a GetPayDataTask was still running, so onRestart knows to run it again.
	 */
	private boolean payOnRestart = false;

	public GetDefaultAddressTask addressTask;
	/**
	 * Guards against a second pay tap while a payment is in flight. It is set before the first
	 * task starts and cleared by onResp, by mHandler and by the failure branches of each task.
	 */
	public boolean paying = false;

	/**
	 * Hospital codes returned by QueryOrderTask. An Alipay payment whose order hospitalCode is in
	 * this list takes the agreement-pay path instead of the SDK.
	 */
	public ArrayList<String> agreements;

	/**
	 * Holds the signed wallets; the item whose checked flag is set is the chosen wallet.
	 */
	public NumberWalletAdapter adapter;

	public CreateOrderTask orderTask;
	public PreSettBedWithdrawalTask preSettTask;
	public SettBedWithdrawalTask settTask;
	public PayAdvanceTask payAdvanceTask;
	public PayQueryTask payQueryTask;
	public SubWalletAppSignatureTask signatureTask;
	public SubWalletSignContractsTask signContractsTask;
	public SignPayTask signPayTask;
	public PayMedicalTask payMedicalTask;
	public PayMedicalQueryTask payMedicalQueryTask;

	/**
	 * Sets the title and a custom back action that mirrors onBackPressed for the register and
	 * h5-ba flows.
	 */
	public void findView() {
		findActionBar();
		actionBar.setTitle("费用支付");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				// A registration payment that is abandoned reopens the appointment detail before
				// this screen closes.
				if (TextUtils.equals(from, "register")) {
					openAppointDetail();
					closeActivity();
				} else if (TextUtils.equals(from, "h5-ba")) {
					// For the "blsq" source, a RefreshH5Event is posted so subscribers reload
					// before the screen closes; every other case just closes.
					if(TextUtils.equals("blsq",baPayData.getSource())){
						EventBus.getDefault().post(new RefreshH5Event());
						closeActivity();
					}else {
						closeActivity();
					}
				}else {
					closeActivity();
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
	}

	/**
	 * Fills the price, item name and order number from whichever source is set, then starts the
	 * first network step for the flow.
	 */
	public void initData() {
		wxApi = WXAPIFactory.createWXAPI(this, null);
		if (appoint != null) {
			tvTotal.setText(appoint.fee);
			goodName.setText("挂号费");
			orderCode.setText(appoint.payOrderID);
			alPay.setSelected(true);
			if (appoint.onlineClinic != null) {
				if (appoint.onlineClinic == 1) {//线上门诊不展示支付明细
					llPay.setVisibility(View.GONE);
				}
			}
			payInfo.setVisibility(View.VISIBLE);
		} else {
			if (prepare != null) {
				// computeFee is passed unpayInfo.unpay, so unpayInfo must be non-null whenever
				// prepare is set.
				Float money = computeFee(prepare, unpayInfo.unpay);
				tvTotal.setText(String.valueOf(money));
				goodName.setText("诊间费");
				orderCode.setText(prepare.payOrderID);
				// A zero total (for example, no selfPay and no fee records) disables both vendors
				// and the pay button and shows a hint to pay at the hospital.
				if (money.compareTo(0.00f) == 0) {
					warnView.setVisibility(View.VISIBLE);
					warnView.setText("请到医院咨询并支付费用");
					alPay.setEnabled(false);
					wxPay.setEnabled(false);
					setPayButtonEnabled(false);
				}else {
					alPay.setSelected(true);
				}
				payInfo.setVisibility(View.GONE);
			} else if (order != null) {
				tvTotal.setText(order.tradeFee);
				goodName.setText(order.subject);
				orderCode.setText(order.orderID);
				alPay.setSelected(true);
			} else if (jcPayData != null) {
				alPay.setSelected(true);
				llPay.setVisibility(View.GONE);
			}else {
				alPay.setSelected(true);
				llPay.setVisibility(View.GONE);
			}
		}

		// The first step depends on the flow. "h5-jc-yjj" creates the order at once with tradeFee
		// used as both trade and total fee, "h5-jc-cc" pre-settles first, "h5-ba" only fills
		// labels, and all others load the agreement list.
		if (TextUtils.equals(from, "h5-jc-yjj")) {
			startCreateOrder(jcPayData.applyId, jcPayData.tradeFee, jcPayData.tradeFee);
		} else if (TextUtils.equals(from, "h5-jc-cc")) {
			startPreSettBedWithdrawal(removeBedPayData.getFwId());
		}else if (TextUtils.equals(from, "h5-ba")) {
			tvTotal.setText(String.valueOf(baPayData.getFee()));
			goodName.setText(baPayData.getFeeDesc());
			orderCode.setText(baPayData.getApplyNo());
		} else {
			new QueryOrderTask().execute();
		}
		// Returning with type "numberWalletBack" switches the selection to the wallet list and
		// sets payWay to 2.
		if (!TextUtils.isEmpty(type) && TextUtils.equals(type, "numberWalletBack")) {
			alPay.setSelected(false);
			wxPay.setSelected(false);
			ivNumberWallet.setSelected(true);
			rlWallet.setVisibility(View.VISIBLE);
			payWay = 2;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11 is the picker started from rl_address; result code 3 means an address came
		// back in the "address" extra.
		if (requestCode==11&&resultCode==3){
			AddressModel.ResultBean address = (AddressModel.ResultBean) data.getSerializableExtra("address");
			String addressStr = address.getReceiverName() + " " + address.getMobilePhone() + "\n" + address.getRegion().getProvince() + address.getRegion().getDistrict() + "\n" + address.getAddressDetail();
			tvAddress.setText(addressStr);
			deliveryAddressId = address.getDeliverAddressId();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the screen first, so the branches below only open the
		// detail page or post the refresh event.
		super.onBackPressed();

		if (TextUtils.equals(from, "register")) {
			openAppointDetail();
		} else if (TextUtils.equals(from, "h5-ba")) {
			if(TextUtils.equals("blsq",baPayData.getSource())){
				EventBus.getDefault().post(new RefreshH5Event());
				closeActivity();
			}else {
				closeActivity();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pay_now:
				// Wallet payment needs a checked wallet; an empty operator ID means none is
				// checked.
				if (payWay == 2&&TextUtils.isEmpty(getSelectedOperatorId())){
					showToast("请选择数字人民币钱包");
					return;
				}
				if (!paying) {
					// The delivery-address case first links the address to the prescription.
					// RelatedTask then sets `paying` and starts GetPayDataTask only on success, so
					// the lock is not taken here.
					if (unpayInfo != null && unpayInfo.unpay != null && !TextUtils.isEmpty(unpayInfo.unpay.transportType) && TextUtils.equals("2", unpayInfo.unpay.transportType) && TextUtils.isEmpty(unpayInfo.unpay.appointId)) {
						if (!TextUtils.isEmpty(deliveryAddressId)) {
							AsyncTaskUtil.cancelTask(relatedTask);
							relatedTask = null;
							relatedTask = new RelatedTask();
							relatedTask.execute();
						} else {
							ToastSingle.show(this, "请选择收货地址");
						}
					} else {
						// Takes the lock and greys out the button before any task starts, so
						// repeated taps hit the toast below.
						paying = true;
						setPayButtonEnabled(false);
						// The two family-ward flows use PayAdvanceTask, h5-ba uses PayMedicalTask,
						// and the rest use SignPayTask for the wallet or GetPayDataTask for Alipay
						// or WeChat.
						if (TextUtils.equals(from, "h5-jc-yjj") || TextUtils.equals(from, "h5-jc-cc")) {
							startPayAdvance();
						} else if (TextUtils.equals(from, "h5-ba")) {
							startPayMedical();
						} else {
							if (payWay == 2){
								startSignPay();
							}else {
								// Any earlier pay-data task is cancelled before a fresh one is
								// created.
								AsyncTaskUtil.cancelTask(payDataTask);
								payDataTask = null;
								payDataTask = new GetPayDataTask();
								payDataTask.execute();
							}
						}
					}
					LogSingleton.getInstance().saveServiceLog("C11");
				} else {
					showToast("正在支付中，请稍后。。。");
				}
				break;

			case R.id.mall_pay_alipay:
				alPay.setSelected(true);
				wxPay.setSelected(false);
				clearNumberWalletChecks();
				payWay = 0;
				break;
			case R.id.mall_pay_wechat:
				// WeChat is only selectable when the package name equals the listed application
				// id; other builds get a toast and stay on Alipay.
				if(TextUtils.equals(getPackageName(), "com.dallavan.hcn.jieyi")){
					alPay.setSelected(false);
					wxPay.setSelected(true);
					clearNumberWalletChecks();
					payWay = 1;
				}else {
					showToast("测试版只能使用支付宝支付！");
				}
				break;
			// Toggling this row only shows or hides the wallet list. payWay becomes 2 only when a
			// wallet item is tapped.
			case R.id.rl_pay_number:
				if (ivNumberWallet.isSelected()){
					ivNumberWallet.setSelected(false);
					rlWallet.setVisibility(View.GONE);
				}else {
					ivNumberWallet.setSelected(true);
					rlWallet.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.rl_address:
				// Result code 3 from this request is handled in onActivityResult.
				Intent intent4 = new Intent(this, AddressListActivity.class);
				intent4.putExtra("from", "pay");
				startActivityForResult(intent4, 11);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			try {
				// A failure while reading `from` stops onCreate right after setContentView has
				// been skipped, leaving no layout.
				from = intent.getStringExtra("from");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (TextUtils.isEmpty(from)) {
			}
		}
		// In the test environment, the Alipay SDK is switched to its sandbox when the "pay_real"
		// preference is the string "false".
		if (Constants.isTestEnv) {//是测试环境时  才判断第三方支付
			if (TextUtils.equals(TPreferences.getInstance().getStringData("pay_real"), "false")) {
				EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
			}
		}

		setContentView(R.layout.activity_pay_choose);

		if (intent != null) {
			appoint = (JieyiScheduleRecord) intent.getSerializableExtra("appoint");
			prepare = (JieyiPrepare) intent.getSerializableExtra("prepare");
			unpayInfo = (JieyiUnpayVo) intent.getSerializableExtra("unpay");
			cardNo = intent.getStringExtra("cardNo");
			order = (JieyiPayOrder) intent.getSerializableExtra("order");
			type = intent.getStringExtra("type");
		}
		// `from` is checked only after the extras are read; when it is missing the screen finishes
		// before any view is set up.
		if (TextUtils.isEmpty(from)) {
			finish();
			return;
		}
		if (TextUtils.equals(from, "h5-jc-yjj")) {
			jcPayData = (JCH5PayData) intent.getSerializableExtra("jcdata");
		} else if (TextUtils.equals(from, "h5-jc-cc")) {
			removeBedPayData = (JCH5RemoveBedPayData) intent.getSerializableExtra("jcdata");
		}else if (TextUtils.equals(from, "h5-ba")) {
			baPayData = (BAH5PayData) intent.getSerializableExtra("badata");
		} else if (TextUtils.equals(from, "h5-vaccinum")){
			vaccinumPayData=(H5VaccinumPayData) intent.getSerializableExtra("H5VaccinumPayData");
			order = (JieyiPayOrder) intent.getSerializableExtra("payOrder");
		}
		// initViews runs first because initData writes into the views it looks up.
		initViews();
		initData();
		// Clears the snapshot that SubWalletAppSignatureTask saves before leaving for the wallet
		// app, so a later visit does not reuse stale order data.
		SharePreferenceHelp.putDefaultString(mContext,"appoint","");
		SharePreferenceHelp.putDefaultString(mContext,"prepare","");
		SharePreferenceHelp.putDefaultString(mContext,"unpay","");
		SharePreferenceHelp.putDefaultString(mContext,"from","");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The WeChat SDK returns the pay result to this activity as a new intent; handleIntent
		// parses it and calls onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		LogUtil.print("baseReq");
	}

	//支付结果回调
	@Override
	public void onResp(BaseResp resp) {
		// Every WeChat response unlocks the button, even cancels and errors, so the user can try
		// again.
		paying = false;
		setPayButtonEnabled(true);
		// Only pay responses are handled. On success the confirmation step follows the flow, with
		// "h5-jc-cc" settling with type "2" instead of querying.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					if (TextUtils.equals(from, "h5-jc-yjj")) {
						startPayQuery();
					} else if (TextUtils.equals(from, "h5-jc-cc")) {
						startSettBedWithdrawal("2");
					}else if (TextUtils.equals(from, "h5-ba")) {
						startPayMedicalQuery();
					} else {
						new CheckPayTask().execute();
					}
					break;
				case BaseResp.ErrCode.ERR_COMM:
					Toast.makeText(this, "支付扣款失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					Toast.makeText(this, "您已取消支付！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		// A pay data request running when the screen stops is cancelled and started again on restart.
		payOnRestart = !AsyncTaskUtil.isTaskFinished(payDataTask);
		// Only the pay-data request is marked for restart; the query and address-link tasks are
		// simply cancelled.
		AsyncTaskUtil.cancelTask(payDataTask);
		AsyncTaskUtil.cancelTask(queryPayTask);
		AsyncTaskUtil.cancelTask(relatedTask);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (payOnRestart) {
			payOnRestart = false;
			// A new task object is built because an AsyncTask instance can run only once.
			payDataTask = new GetPayDataTask();
			payDataTask.execute();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The lock is released before the status is checked, so any outcome lets the user pay
			// again.
			paying = false;
			setPayButtonEnabled(true);
			switch (msg.what) {
				case 1:
					@SuppressWarnings("unchecked")
					JieyiPayResult payResult = new JieyiPayResult((Map<String, String>) msg.obj);
					payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// The confirmation step mirrors the one in onResp for WeChat.
						if (TextUtils.equals(from, "h5-jc-yjj")) {
							startPayQuery();
						} else if (TextUtils.equals(from, "h5-jc-cc")) {
							startSettBedWithdrawal("2");
						} else if (TextUtils.equals(from, "h5-ba")) {
							startPayMedicalQuery();
						} else {
							new CheckPayTask().execute();
						}
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(WXPayEntryActivity.this, "您已取消支付", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(WXPayEntryActivity.this, "网络连接出错,请稍后再试！", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "5000")) {
						Toast.makeText(WXPayEntryActivity.this, "您的订单已在处理中，请稍后！", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * call alipay sdk pay. 调用支付宝支付
	 *
	 */
	public final void payAlipay(final String orderInfo) {
		// payV2 blocks until the user leaves the Alipay UI, so it runs on its own thread; the true
		// flag lets the SDK show its loading view. The result map is handed to mHandler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(orderInfo, true);
				LogUtil.logDetail("msp", result.toString());

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Turns the server's JSON payload into a WeChat PayReq and sends it when the WeChat app is
	 * installed. Any parse or SDK exception is only printed.
	 */
	public final void payWeixin(String orderInfo) {
		try {
			JieyiWeixinPay weixinPay = JSON.parseObject(orderInfo, JieyiWeixinPay.class);
			//调起微信支付
			PayReq req = new PayReq();
			req.appId = weixinPay.appId;
			req.partnerId = weixinPay.partnerId;
			req.prepayId = weixinPay.prepayId;
			req.packageValue = weixinPay.packageValue;
			req.nonceStr = weixinPay.nonceStr;
			req.timeStamp = weixinPay.timeStamp;
			req.sign = weixinPay.timeStamp;
			// The app id from the payload is registered before sendReq, because wxApi was created
			// without one.
			wxApi.registerApp(weixinPay.appId);
			wxApi.handleIntent(getIntent(), this);
			if (wxApi.isWXAppInstalled()) {
				LogUtil.log(TAG, wxApi.sendReq(req) + "");
			} else {
				Toast.makeText(this, "未安装微信，无法完成支付！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the appointment detail for the register flow and marks this screen's result as OK; the
	 * caller decides whether to close.
	 */
	public final void openAppointDetail() {
		Intent intent = new Intent(WXPayEntryActivity.this, JieyiAppointDetailActivity.class);
		intent.putExtra("from", "register");
		intent.putExtra("cardNo", cardNo);
		intent.putExtra("confirm", appoint);
		startActivity(intent);
		setResult(RESULT_OK);
	}

	/**
	 * Each call builds a new task; a previous one is not cancelled.
	 */
	public final void startSubWalletSignature(){
		signatureTask = new SubWalletAppSignatureTask();
		signatureTask.execute();
	}

	public final void startSignContracts(){
		signContractsTask = new SubWalletSignContractsTask();
		signContractsTask.execute();
	}

	public final void startPreSettBedWithdrawal(String applyId){
		preSettTask = new PreSettBedWithdrawalTask(applyId);
		preSettTask.execute();
	}

	public final void startSettBedWithdrawal(String type){
		settTask = new SettBedWithdrawalTask(type);
		settTask.execute();
	}



	/**
	 * The wallet row is shown only for hospitals that LocalDataUtil enables, and only then are the
	 * user's signed wallets loaded.
	 */
	public final void checkNumberWalletAvailable(String orgCode){
		if(LocalDataUtil.getInstance().isNumberWalletEnabled(orgCode)){
			rlNumberWallet.setVisibility(View.VISIBLE);
			vNumberWallet.setVisibility(View.VISIBLE);
			startSignContracts();
		}else{
			rlNumberWallet.setVisibility(View.GONE);
			rlWallet.setVisibility(View.GONE);
			vNumberWallet.setVisibility(View.GONE);
		}
	}




	/**
	 * Adds a full-width "more wallets" footer whose tap starts the wallet signing request.
	 */
	public final void addNumberWalletFooter() {
		View footerView = getLayoutInflater().inflate(R.layout.number_wallet_foot_view, null);
		LinearLayout ll = footerView.findViewById(R.id.ll_more_wallet);
		ll.setMinimumWidth(ScreenUtil.getDisplayWidth());
		adapter.addFooterView(footerView);
		ll.setOnClickListener(v ->
			startSubWalletSignature()
		);
	}


	/**
	 * 清空支付选择
	 */
	public final void clearNumberWalletChecks(){
		// Unchecks every wallet and resets the list so the item views redraw; this runs when the
		// user switches to Alipay or WeChat.
		List<NumberWalletModel.SignInfosDTO> data = adapter.getData();
		if(!data.isEmpty()){
			for(NumberWalletModel.SignInfosDTO common: data){
				common.setChecked(false);
			}
			adapter.setNewData(data);
		}
	}

	/**
	 * Returns the operator ID of the first checked wallet, or "" when none is checked. Callers
	 * treat the empty string as "no wallet chosen".
	 */
	public final String getSelectedOperatorId(){
		List<NumberWalletModel.SignInfosDTO> data = adapter.getData();
		if(!data.isEmpty()){
			for(NumberWalletModel.SignInfosDTO common: data){
				if(common.isChecked()){
					return common.getOperatorId();
				}
			}
			adapter.setNewData(data);
		}
		return "";
	}

	public final void initViews() {
		findView();
		tvTotal = (TextView) findViewById(R.id.order_total_price);
		goodName = (TextView) findViewById(R.id.good_name);
		orderCode = (TextView) findViewById(R.id.order_code);
		mbtnPay = (MaterialTextView) findViewById(R.id.pay_now);
		warnView = (TextView) findViewById(R.id.tv_warn);
		firstPay = (TextView) findViewById(R.id.first_pay);
		payInfo = (TextView) findViewById(R.id.tv_pay_info2);
		alPay = (MaterialTextView) findViewById(R.id.mall_pay_alipay);
		wxPay = (MaterialTextView) findViewById(R.id.mall_pay_wechat);
		ivNumberWallet = (ImageView) findViewById(R.id.iv_pay_number);
		rlAlipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
		rlWechat = (RelativeLayout) findViewById(R.id.rl_pay_wechat);
		rlNumberWallet = (RelativeLayout) findViewById(R.id.rl_pay_number);
		rlWallet = (RecyclerView) findViewById(R.id.rv_number_wallet);
		vNumberWallet = findViewById(R.id.v_number_wallet);
		llPay = (LinearLayout) findViewById(R.id.ll_pay_info);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		mbtnPay.setOnClickListener(this);
		wxPay.setOnClickListener(this);
		alPay.setOnClickListener(this);
		rlNumberWallet.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		// This is the same delivery-address condition used in onClick; both must change together
		// or the pay path and the address row will disagree.
		if (unpayInfo != null && unpayInfo.unpay != null && !TextUtils.isEmpty(unpayInfo.unpay.transportType) && TextUtils.equals("2", unpayInfo.unpay.transportType) && TextUtils.isEmpty(unpayInfo.unpay.appointId)) {
			rlAddress.setVisibility(View.VISIBLE);
			addressTask = new GetDefaultAddressTask();
			addressTask.execute();
		} else {
			rlAddress.setVisibility(View.GONE);
		}
		adapter = new NumberWalletAdapter(R.layout.item_number_wallet);
		rlWallet.setLayoutManager(new LinearLayoutManager(this));
		rlWallet.setAdapter(adapter);
		addNumberWalletFooter();
		// Wallet items are single-select: the tapped one is checked, all others are unchecked, and
		// the vendor switches to wallet (2).
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				List<NumberWalletModel.SignInfosDTO> changeList = adapter.getData();
				for (int i = 0; i < changeList.size(); i++) {
					if (i == position) {
						changeList.get(i).setChecked(true);
					}else{
						changeList.get(i).setChecked(false);
					}
				}
				adapter.setNewData(changeList);

				alPay.setSelected(false);
				wxPay.setSelected(false);
				payWay=2;
			}
		});
		// The family-ward flows never show the wallet. Otherwise availability is checked against
		// the hospital code of the first non-null source among appoint, unpayInfo, order and
		// baPayData.
		if(TextUtils.equals(from, "h5-jc-yjj") || TextUtils.equals(from, "h5-jc-cc")){
			rlNumberWallet.setVisibility(View.GONE);
			rlWallet.setVisibility(View.GONE);
			vNumberWallet.setVisibility(View.GONE);
		}else if(appoint != null){
			checkNumberWalletAvailable(appoint.hospitalCode);
		}else if (unpayInfo != null){
			checkNumberWalletAvailable(unpayInfo.hospitalCode);
		}else if (order != null){
			checkNumberWalletAvailable(order.hospitalCode);
		}else if(baPayData != null){
			checkNumberWalletAvailable(baPayData.getHospitalCode());
		}
	}

	public final void startPayAdvance() {
		// Each start method cancels any running task of the same kind before creating a new one,
		// so only the latest request delivers a result.
		AsyncTaskUtil.cancelTask(payAdvanceTask);
		payAdvanceTask = null;
		payAdvanceTask = new PayAdvanceTask();
		payAdvanceTask.execute();
	}

	public final void startPayMedical() {
		AsyncTaskUtil.cancelTask(payMedicalTask);
		payMedicalTask = null;
		payMedicalTask = new PayMedicalTask();
		payMedicalTask.execute();
	}

	public final void startPayMedicalQuery() {
		AsyncTaskUtil.cancelTask(payMedicalQueryTask);
		payMedicalQueryTask = null;
		payMedicalQueryTask = new PayMedicalQueryTask();
		payMedicalQueryTask.execute();
	}

	public final void startPayQuery() {
		AsyncTaskUtil.cancelTask(payQueryTask);
		payQueryTask = null;
		payQueryTask = new PayQueryTask();
		payQueryTask.execute();
	}

	public final void startSignPay() {
		AsyncTaskUtil.cancelTask(signPayTask);
		signPayTask = null;
		signPayTask = new SignPayTask();
		signPayTask.execute();
	}

	/**
	 * Confirms a payment after the SDK reports success by polling the order status and then
	 * opening the success or failure screen.
	 */
	class CheckPayTask extends AsyncTask<Void, Void, ResultModel<List<JieyiPayOrder>>> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public ResultModel<List<JieyiPayOrder>> doInBackground(Void... arg0) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (appoint != null) {
				para.put("orderID", appoint.payOrderID);
			} else if (prepare != null) {
				para.put("orderID", prepare.payOrderID);
			} else if (order != null) {
				para.put("orderID", order.orderID);
			}
			ResultModel<List<JieyiPayOrder>> result = null;
			// Polls up to 20 times, one second apart, and stops early once the order has a status
			// other than 1. The worst case is about 20 seconds, and the last response is returned.
			for (int i = 0; i < 20; i++) {
				result = HttpApiJieyi.requestMapModelWithCls(context, JieyiPayOrder.class, "query", para);
				if (result.statue == 1 && result.list != null && result.list.size() > 0) {
					JieyiPayOrder payOrder = result.list.get(0);
					LogUtil.log("pay_entry", "第" + i + "次请求：" + payOrder.status);
					if (payOrder.status != null && payOrder.status != 1) {
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void onPostExecute(ResultModel<List<JieyiPayOrder>> result) {
			closeProgressDialog();
			boolean success = false;
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						JieyiPayOrder payOrder = result.list.get(0);
						// Status 4 counts as paid. Vaccination payments open the vaccination web
						// page; every other flow opens the success screen with the order and
						// agreements.
						if (payOrder.status != null && payOrder.status == 4) {
							//接种发起支付
							if(TextUtils.equals(from,"h5-vaccinum")){
								WXPayEntryActivity.this.showToast("支付完成！");
								Intent intent=new Intent(context, WebViewActivity.class);
								intent.putExtra("title","预防接种");
								intent.putExtra("url","https://h5.example/immunityH5/#/vaccineNavigation?id="+ AppApplication.currentUser.identifyNo);
								startActivity(intent);
								WXPayEntryActivity.this.setResult(RESULT_OK);
								WXPayEntryActivity.this.finish();
							}else {
								Intent intent = new Intent(WXPayEntryActivity.this, PMPaySuccessActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("cardNo", cardNo);
								intent.putExtra("confirm", appoint);
								intent.putExtra("order", payOrder);
								intent.putExtra("agreements", agreements);
								startActivity(intent);
								setResult(RESULT_OK);
								finish();
							}
							success = true;
						} else if (payOrder.status != null && payOrder.status == 7) {
							Intent intent = new Intent(WXPayEntryActivity.this, PMPayFailActivity.class);
							intent.putExtra("resultCode", "1");
							intent.putExtra("from", from);
							intent.putExtra("cardNo", cardNo);
							intent.putExtra("confirm", appoint);
							intent.putExtra("order", payOrder);
							intent.putExtra("agreements", agreements);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
					}
				} else if (!TextUtils.isEmpty(result.message)) {
					showToast(result.message);
				}
			}
			// Any outcome other than status 4, including an order still at status 1 after all
			// polls or a failed request, reaches this block and opens the failure screen with
			// resultCode "2".
			if (!success) {
				Intent intent = new Intent(WXPayEntryActivity.this, PMPayFailActivity.class);
				intent.putExtra("resultCode", "2");
				intent.putExtra("from", from);
				intent.putExtra("cardNo", cardNo);
				intent.putExtra("confirm", appoint);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Confirms a family-ward payment by applyId. Type is "2" for "h5-jc-cc" and "1" otherwise,
	 * which matches the type used when the order was created.
	 */
	class PayQueryTask extends AsyncTask<Void, Void, ResultModel<JCPayResultModel>> {
		@Override
		public ResultModel<JCPayResultModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyId", jcPayData.applyId);
			if (TextUtils.equals("h5-jc-cc", from)) {
				para.put("type", "2");
			} else {
				para.put("type", "1");
			}
			return HttpApiJieyi.postMapList(context, JCPayResultModel.class, "familyWard/apply/payQuery", para, 3);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<JCPayResultModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// Success means statue 1 and a body code of 0. Both the success and message dialogs
			// finish with result 111 for the caller.
			if (result.statue == 1 && result.data.code == 0) {
				showAlertDialog("提示", "支付成功！", "确定", "", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setResult(111);
						finish();
					}
				}, null);
			} else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					showAlertDialog("提示", result.message, "确定", "", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							setResult(111);
							finish();
						}
					}, null);
				}
			}
		}
	}


	/**
	 * Confirms an h5-ba payment by applyNo and feeType. A body code of 200 is success, and either
	 * dialog posts RefreshH5Event before finishing.
	 */
	class PayMedicalQueryTask extends AsyncTask<Void, Void, ResultModel<BAPayResultModel>> {
		@Override
		public ResultModel<BAPayResultModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyNo", baPayData.getApplyNo());
			para.put("feeType",baPayData.getFeeType());
			return HttpApiJieyi.postMapList(context, BAPayResultModel.class, "medical-record/order/query", para, 3);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<BAPayResultModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result.statue == 1 && result.data.getCode() == 200) {
				showAlertDialog("提示", "支付成功！", "确定", "", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EventBus.getDefault().post(new RefreshH5Event());
						finish();
					}
				}, null);
			} else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					showAlertDialog("提示", result.message, "确定", "", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							EventBus.getDefault().post(new RefreshH5Event());
							finish();
						}
					}, null);
				}
			}
		}
	}


	/**
	 * Asks the medical-record service to pay the application with the chosen vendor. The wallet
	 * option also sends the checked operatorId.
	 */
	class PayMedicalTask extends AsyncTask<Void, Void, ResultModel<MedicalPayModel>> {
		@Override
		public ResultModel<MedicalPayModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyNo", baPayData.getApplyNo());
			para.put("feeType", baPayData.getFeeType());
			if (payWay == 0) {
				para.put("payVendorCode", "alipay");
			} else if (payWay == 1) {
				para.put("payVendorCode", "weChat");
			} else if (payWay == 2) {
				para.put("payVendorCode", "eChinaSignPay");
				para.put("operatorId", getSelectedOperatorId());
			}
			para.put("partnerType", "app");
			return HttpApiJieyi.postMapList(context, MedicalPayModel.class, "medical-record/order/pay", para, 3);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<MedicalPayModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result.statue == 1 && result.data.getCode() == 200) {
				String data = result.data.getData();
				// On code 200, the returned data is an Alipay order string for payWay 0 or WeChat
				// JSON for payWay 1. For the wallet there is no SDK step, so the task goes
				// straight to the status query.
				if (payWay == 0) {
					payAlipay(data);
				} else if (payWay == 1) {
					payWeixin(data);
				} else if (payWay == 2) {
					startPayMedicalQuery();
				}
			} else if (result != null && !TextUtils.isEmpty(result.message)) {
				showToast(result.message);
				paying = false;
				setPayButtonEnabled(true);
			}
		}
	}


	/**
	 * Starts a family-ward payment. The applyId and tradeFee come from jcPayData for "h5-jc-yjj"
	 * and from removeBedPayData otherwise.
	 */
	class PayAdvanceTask extends AsyncTask<Void, Void, ResultModel<JCPayAdvanceModel>> {
		@Override
		public ResultModel<JCPayAdvanceModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (TextUtils.equals(from, "h5-jc-yjj")) {
				para.put("applyId", jcPayData.applyId);
				para.put("tradeFee", jcPayData.tradeFee);
			} else {
				para.put("applyId", removeBedPayData.getFwId());
				para.put("tradeFee", removeBedPayData.getTradeFee());
			}
			para.put("payTerminal", "1");
			// payWay 0 sends "18" and payWay 1 sends "19"; the wallet sends no payWay because it
			// is hidden in these flows.
			if (payWay == 0) {
				para.put("payWay", "18");
			} else if (payWay == 1) {
				para.put("payWay", "19");
			}
			if (TextUtils.equals("h5-jc-cc", from)) {
				para.put("type", "2");
			} else {
				para.put("type", "1");
			}
			return HttpApiJieyi.postMapList(context, JCPayAdvanceModel.class, "familyWard/apply/payAdvance", para, 3);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<JCPayAdvanceModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result.statue == 1 && result.data.getCode() == 0) {
				String value = result.data.getResult().getValue();
				// Any payWay other than 0 goes to WeChat.
				if (payWay == 0) {
					payAlipay(value);
				} else {
					payWeixin(value);
				}
			} else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					showToast(result.message);
					paying = false;
					setPayButtonEnabled(true);
				}
			}
		}
	}

	/**
	 * Creates the family-ward order. For "h5-jc-cc" it uses the withdrawal subject and type "2",
	 * otherwise the advance-payment subject and type "1".
	 */
	class CreateOrderTask extends AsyncTask<Void, Void, ResultModel<JCOrderModel>> {
		public String applyId;
		public String tradeFee;
		public String totalFee;

		public CreateOrderTask(String applyId, String tradeFee, String totalFee) {
			this.applyId = applyId;
			this.tradeFee = tradeFee;
			this.totalFee = totalFee;
		}

		@Override
		public ResultModel<JCOrderModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyId", applyId);
			para.put("tradeFee", tradeFee);
			para.put("totalFee", totalFee);
			if (TextUtils.equals("h5-jc-cc", from)) {
				para.put("subject", "撤床结算");
				para.put("type", "2");
			} else {
				para.put("subject", "家床预交金");
				para.put("type", "1");
			}
			return HttpApiJieyi.postMapList(context, JCOrderModel.class, "familyWard/apply/createOrderInfo", para, 3);
		}


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A tradeFee of "0" comes from the fully deducted withdrawal case, where
			// PreSettBedWithdrawalTask already owns the dialogs. Here no progress is shown and the
			// result is ignored.
			if (!TextUtils.equals("0", tradeFee)) {
				showProgressDialog();
			}
		}

		@Override
		public void onPostExecute(ResultModel<JCOrderModel> result) {
			super.onPostExecute(result);
			if (!TextUtils.equals("0", tradeFee)) {
				closeProgressDialog();
				if (result.statue == 1 && result.data.getCode() == 0) {
					// A pay status of "2" means the order is already paid, so the button stays
					// disabled to stop a second payment.
					if (TextUtils.equals("2", result.data.getResult().getPayStatus())) {
						showToast("该订单已支付，请勿重复支付！");
						setPayButtonEnabled(false);
					} else {
						JCOrderModel.ResultDTO resultDTO = result.data.getResult();
						// The labels are replaced with the server's values so the screen shows the
						// created order number and fee.
						tvTotal.setText(String.valueOf(resultDTO.getTradeFee()));
						goodName.setText(resultDTO.getSubject());
						orderCode.setText(resultDTO.getOrderNo());
					}
				} else {
					if (result != null && !TextUtils.isEmpty(result.message)) {
						showToast(result.message);
					}
					setPayButtonEnabled(false);
				}
			}
		}
	}

	/**
	 * Settles the bed withdrawal. Type "0" deducts from the advance payment without paying, and
	 * "2" follows a completed SDK payment.
	 */
	class SettBedWithdrawalTask extends AsyncTask<Void, Void, ResultModel<JCPreSettModel>> {
		public String type;

		public SettBedWithdrawalTask(String type) {
			this.type = type;
		}

		@Override
		public ResultModel<JCPreSettModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyId", removeBedPayData.getFwId());
			para.put("jssqxh", "");
			para.put("ecToken", "");
			para.put("type", type);
			if (payWay == 0) {
				para.put("payWay", "18");
			} else {
				para.put("payWay", "19");
			}
			return HttpApiJieyi.postMapList(context, JCPreSettModel.class, "familyWard/apply/settBedWithdrawal", para, 3);
		}


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<JCPreSettModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result.statue == 1 && result.data.getCode() == 0) {
				// The dialog text depends on type: "0" reports a deduction, any other value
				// reports a payment.
				String msg = TextUtils.equals("0", type) ? "抵扣成功！" : "支付成功！";
				showAlertDialog("提示", msg, "确定", "", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setResult(111);
						finish();
					}
				}, null);
			} else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					showToast(result.message);
				}
				setPayButtonEnabled(false);
			}
		}
	}

	/**
	 * Pre-settles a bed withdrawal to learn how much still has to be paid before an order is
	 * created.
	 */
	class PreSettBedWithdrawalTask extends AsyncTask<Void, Void, ResultModel<JCPreSettModel>> {
		public String applyId;

		public PreSettBedWithdrawalTask(String applyId) {
			this.applyId = applyId;
		}

		@Override
		public ResultModel<JCPreSettModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("applyId", applyId);
			para.put("ecQrCode", "");
			para.put("ecQrChannel", "");
			return HttpApiJieyi.postMapList(context, JCPreSettModel.class, "familyWard/apply/preSettBedWithdrawal", para, 3);
		}


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<JCPreSettModel> result) {
			super.onPostExecute(result);
			if (result.statue == 1 && result.data.getCode() == 0) {
				// A non-zero getZfje() creates an order for that amount, with getZjje() as the
				// total. The same amount is stored in removeBedPayData so PayAdvanceTask later
				// sends it as tradeFee.
				if (result.data.getResult().getZfje() != 0) {
					startCreateOrder(applyId, String.valueOf(result.data.getResult().getZfje()), String.valueOf(result.data.getResult().getZjje()));
					removeBedPayData.setTradeFee(String.valueOf(result.data.getResult().getZfje()));
				} else {
					// When getZfje() is 0 nothing is owed. The dialog offers to settle by
					// deduction (type "0") or to close, and an order with tradeFee "0" is still
					// created quietly in the background.
					setPayButtonEnabled(false);
					closeProgressDialog();
					showAlertDialog("提示", "撤床金额将从预缴金抵扣，无需再次支付", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//抵扣
							startSettBedWithdrawal("0");
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					startCreateOrder(applyId, "0", String.valueOf(result.data.getResult().getZjje()));
				}
			} else {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					showToast(result.message);
				}
				setPayButtonEnabled(false);
				closeProgressDialog();
			}
		}

	}

	public final void startCreateOrder(String applyId, String tradeFee, String totalFee) {
		orderTask = new CreateOrderTask(applyId, tradeFee, totalFee);
		orderTask.execute();
	}

	/**
	 * Returns prepare.selfPay when it is set. Otherwise it sums totalFee over unpay.feeRecords, so
	 * records of 12.5 and 7.5 give 20.0. A null prepare gives 0.0.
	 */
	public final Float computeFee(JieyiPrepare prepare, JieyiUnpay unpay) {
		Float money = 0.00f;
		if (prepare != null) {
			if (prepare.selfPay == null) {
				// This branch requires unpay and its feeRecords to be non-null.
				List<JieyiFeeRecord> records = unpay.feeRecords;
				for (JieyiFeeRecord record : records) {
					money += record.totalFee.floatValue();
				}
			} else {
				money = prepare.selfPay;
			}
		}
		return money;
	}

	/**
	 * Besides enabling or disabling the button, it switches the background between the theme
	 * colour and grey so the state is visible.
	 */
	public final void setPayButtonEnabled(boolean enabled) {
		if (enabled) {
			mbtnPay.setEnabled(true);
			mbtnPay.setClickable(true);
			mbtnPay.setBackgroundColor(getResources().getColor(R.color.theme_color));
		} else {
			mbtnPay.setEnabled(false);
			mbtnPay.setClickable(false);
			mbtnPay.setBackgroundColor(getResources().getColor(R.color.gray));
		}
	}

	/**
	 * Prepares an Alipay or WeChat payment for a shared-endpoint order. It checks the order
	 * status, records the vendor, and fetches the signed trade string, or uses Alipay agreement
	 * pay. onPostExecute launches the matching SDK.
	 */
	private class GetPayDataTask extends AsyncTask<Void, Void, ResultModel<String>> {
		public String errorMessage = "";
		public boolean awaitingPayment = false;
		public boolean usingAgreement = false;
		public JieyiPayOrder payOrder;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing()) {
				showProgressDialog();
			}
		}

		@Override
		public ResultModel<String> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (appoint != null) {
				para.put("orderID", appoint.payOrderID);
			} else if (prepare != null) {
				para.put("orderID", prepare.payOrderID);
			} else if (order != null) {
				para.put("orderID", order.orderID);
			}

			ResultModel<List<JieyiPayOrder>> result = HttpApiJieyi.requestMapModelWithCls(context, JieyiPayOrder.class, "query", para);
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						payOrder = result.list.get(0);
						if (payOrder.status != null) {
							// Only status 1 allows payment. Statuses 2, 4, 6 and 7 set a message,
							// and any other status leaves both the flag and the message unset.
							switch (payOrder.status) {
								case 1:
									awaitingPayment = true;
									break;
								case 2:
									errorMessage = "该订单已取消!";
									break;
								case 4:
									errorMessage = "该订单已完成支付!";
									break;
								case 6:
								case 7:
									errorMessage = "该订单已退款!";
									break;
							}
						}
					}
				} else if (!JieyiTextUtil.isEmptyValue(result.message)) {
					errorMessage = result.message;
				}
			}

			if (awaitingPayment) {
				// When Alipay is chosen and the order's hospital is in the agreement list, the
				// server charges through the agreement and no SDK is needed.
				if (payWay == 0 && agreements!=null && agreements.size()>0 && agreements.contains(payOrder.hospitalCode)) {
					usingAgreement = true;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("loginName", AppApplication.currentUser.loginName);
                    params.put("orderId", payOrder.orderID);
                    return HttpApiJieyi.postObject("alipay/agreement/pay", params);
				}
				if (!usingAgreement) {
					HashMap<String, Object> udata = new HashMap<>();
					if (appoint != null) {
						udata.put("orderID", appoint.payOrderID);
					} else if (prepare != null) {
						udata.put("orderID", prepare.payOrderID);
					} else if (order != null) {
						udata.put("orderID", order.orderID);
					}
					if (payWay == 0) {
						udata.put("payVendorCode", "alipay");
					} else if (payWay == 1) {
						udata.put("payVendorCode", "weChat");
					}
					// tradeFee is sent only for clinic fees whose selfPay is missing or zero,
					// using the summed fee records.
					if (prepare != null && (prepare.selfPay == null || prepare.selfPay.compareTo(0.00f) == 0)) {
						udata.put("tradeFee", String.valueOf(computeFee(prepare, unpayInfo.unpay)));
					}

					ResultModel<JieyiPayOrder> updateResult = HttpApiJieyi.postMapList(context, JieyiPayOrder.class, "update", udata);
					if (updateResult != null) {
						if (updateResult.statue == 1) {
							if (appoint != null) {
								// Constants.logFileName is a shared static that onPostExecute
								// reads when it saves the C17 log, so it is set to the order ID's
								// file before the trade string is fetched.
								Constants.logFileName = appoint.payOrderID + ".txt";
								return HttpApiJieyi.requestTradeTextModel(appoint.payOrderID);
							} else if (prepare != null) {
								Constants.logFileName = prepare.payOrderID + ".txt";
								return HttpApiJieyi.requestTradeTextModel(prepare.payOrderID);
							} else if (order != null) {
								Constants.logFileName = order.orderID + ".txt";
								return HttpApiJieyi.requestTradeTextModel(order.orderID);
							}
						} else if (!JieyiTextUtil.isEmptyValue(updateResult.message)) {
							errorMessage = updateResult.message;
						}
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(ResultModel<String> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result != null) {
				if (result.statue == 1 && !StringUtil.isEmpty(result.data)) {
					LogSingleton.getInstance().saveLog("C17", Constants.logFileName, result.data);
					// The Alipay and WeChat branches return before the unlock at the end, so
					// `paying` stays true until mHandler or onResp clears it.
					if (!usingAgreement) {
						final String orderInfo = result.data;
						if (payWay == 0) {
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(WXPayEntryActivity.this);
									// 调用支付接口，获取支付结果
									Map<String, String> result = alipay.payV2(orderInfo, true);
									LogUtil.logDetail("msp", result.toString());

									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							Thread payThread = new Thread(payRunnable);
							payThread.start();
							return;
						}
						try {
							JieyiWeixinPay weixinPay = JSON.parseObject(orderInfo, JieyiWeixinPay.class);
							//调起微信支付
							PayReq req = new PayReq();
							req.appId = weixinPay.appId;
							req.partnerId = weixinPay.partnerId;
							req.prepayId = weixinPay.prepayId;
							req.packageValue = weixinPay.packageValue;
							req.nonceStr = weixinPay.nonceStr;
							req.timeStamp = weixinPay.timeStamp;
							req.sign = weixinPay.timeStamp;
							wxApi.registerApp(weixinPay.appId);
							wxApi.handleIntent(getIntent(), WXPayEntryActivity.this);
							if (wxApi.isWXAppInstalled()) {
								LogUtil.log(TAG, wxApi.sendReq(req) + "");
							} else {
								Toast.makeText(WXPayEntryActivity.this, "未安装微信，无法完成支付！", Toast.LENGTH_LONG).show();
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {
						// An agreement payment is charged on the server, so the task goes straight
						// to polling the order status.
						new CheckPayTask().execute();
					}
				} else if (!JieyiTextUtil.isEmptyValue(result.message)) {
					errorMessage = result.message;
					LogSingleton.getInstance().saveLog("C17", Constants.logFileName, result.message);
				}
			}
			// A specific message wins. With none and no agreement in use, a generic "order info
			// failed" toast is shown.
			if (!TextUtils.isEmpty(errorMessage)) {
				showToast(errorMessage);
			} else if(!usingAgreement){
				Toast.makeText(WXPayEntryActivity.this, "订单信息获取失败，请重试！", Toast.LENGTH_LONG).show();
			}

			paying = false;
			setPayButtonEnabled(true);
		}
	}

	/**
	 * Links the delivery address to the prescription. Only a body code of "1" goes on to take the
	 * lock and start GetPayDataTask.
	 */
	private class RelatedTask extends AsyncTask<Void, Void, ResultModel<AddressDetailModel>> {
		@Override
		public ResultModel<AddressDetailModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			para.put("appointId", unpayInfo.unpay.appointId);
			para.put("deliverAddressId", deliveryAddressId);
			return HttpApiJieyi.postMapList(context, AddressDetailModel.class, "https://base.example/ywy-cloudOffice/DeliverAddr/addrConPrescription", para, 4);
		}

		@Override
		public void onPostExecute(ResultModel<AddressDetailModel> result) {
			super.onPostExecute(result);
			if (result.statue == 1 && result.data != null) {
				if (TextUtils.equals("1", result.data.getCode())) {
					paying = true;
					setPayButtonEnabled(false);
					payDataTask = new GetPayDataTask();
					payDataTask.execute();
				} else {
					ToastSingle.show(WXPayEntryActivity.this, "处方关联地址失败");
				}
			} else {
				ToastSingle.show(WXPayEntryActivity.this, "处方关联地址失败");
			}
		}
	}

	/**
	 * Loads the hospital codes that have an Alipay agreement for the logged-in user. With no user
	 * nothing is requested, and an empty or failed result leaves the previous list in place.
	 */
	class QueryOrderTask extends AsyncTask<Void, Object, ResultModel<ArrayList<String>>> {
		@Override
		public ResultModel doInBackground(Void... voids) {
			ResultModel result = null;
			if (AppApplication.currentUser != null) {
				HashMap<String, Object> para = new HashMap<>();
				para.put("loginName", AppApplication.currentUser.loginName);
				result = HttpApiJieyi.requestMapModelWithCls(context, String.class, "alipay/queryAgreement", para);
			}
			return result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<ArrayList<String>> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
				agreements = result.list;
			}
		}
	}

	/**
	 * Limits the vendor rows to the vendor already recorded on the order. An empty code shows both
	 * Alipay and WeChat.
	 */
	class QueryPayTask extends AsyncTask<Void, Void, ResultModel<List<JieyiPayOrder>>> {
		@Override
		public ResultModel<List<JieyiPayOrder>> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (appoint != null) {
				para.put("orderID", appoint.payOrderID);
			} else if (prepare != null) {
				para.put("orderID", prepare.payOrderID);
			} else if (order != null) {
				para.put("orderID", order.orderID);
			}
			return HttpApiJieyi.requestMapModelWithCls(context, JieyiPayOrder.class, "query", para);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public void onPostExecute(ResultModel<List<JieyiPayOrder>> result) {
			closeProgressDialog();
			if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
				JieyiPayOrder payOrder = result.list.get(0);
				if (TextUtils.isEmpty(payOrder.payVendorCode)) {
					rlWechat.setVisibility(View.VISIBLE);
					rlAlipay.setVisibility(View.VISIBLE);
				} else if (TextUtils.equals(payOrder.payVendorCode.toLowerCase(), "alipay")) {
					rlWechat.setVisibility(View.GONE);
					rlNumberWallet.setVisibility(View.GONE);
					rlWallet.setVisibility(View.GONE);
					alPay.setSelected(true);
					wxPay.setSelected(false);
					payWay = 0;
				} else if (TextUtils.equals(payOrder.payVendorCode.toLowerCase(), "wechat")) {
					rlAlipay.setVisibility(View.GONE);
					rlNumberWallet.setVisibility(View.GONE);
					rlWallet.setVisibility(View.GONE);
					alPay.setSelected(false);
					wxPay.setSelected(true);
					payWay = 1;
				} else if (TextUtils.equals(payOrder.payVendorCode, "eChinaSignPay")) {
					rlAlipay.setVisibility(View.GONE);
					rlWechat.setVisibility(View.GONE);
					alPay.setSelected(false);
					wxPay.setSelected(false);
					rlNumberWallet.setVisibility(View.VISIBLE);
					ivNumberWallet.setSelected(true);
					rlWallet.setVisibility(View.VISIBLE);
					payWay = 2;
				}
			}
		}
	}

	/**
	 * Fetches the user's default delivery address. When there is none, a prompt to choose one is
	 * shown and deliveryAddressId stays as it was.
	 */
	class GetDefaultAddressTask extends AsyncTask<Void, Void, ResultModel<AddressDetailModel>> {
		@Override
		public ResultModel<AddressDetailModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<>();
			para.put("userId", AppApplication.currentUser.loginName);
			return HttpApiJieyi.postMapList(context, AddressDetailModel.class, "https://base.example/ywy-cloudOffice/DeliverAddr/getDefault", para, 4);
		}

		@Override
		public void onPostExecute(ResultModel<AddressDetailModel> result) {
			super.onPostExecute(result);
			if (result.statue == 1 && result.data != null && result.data.getResult() != null) {
				AddressDetailModel.ResultBean resultBean = result.data.getResult();
				String str = resultBean.getReceiverName() + " " + resultBean.getMobilePhone() + "\n" + resultBean.getRegion().getProvince() + resultBean.getRegion().getDistrict() + "\n" + resultBean.getAddressDetail();
				tvAddress.setText(str);
				deliveryAddressId = resultBean.getDeliverAddressId();
			} else {
				tvAddress.setText("请选择收货地址");
			}
		}
	}


	/**
	 * 申请签约
	 */
	private class SubWalletAppSignatureTask extends AsyncTask<Void, Void, ResultModel<NumberWalletUrlModel>> {
		/**
		 * Requests a wallet signing link. With code 0, it either opens the digital-yuan app
		 * through startAppUrl or, when that app is missing, a download page in the web view.
		 */
		@Override
		public ResultModel<NumberWalletUrlModel> doInBackground(Void... voids) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("loginName", AppApplication.currentUser.loginName);
			return HttpApiJieyi.postMapList(context, NumberWalletUrlModel.class, "echina/subWalletAppSignature", map);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("加载中");
		}

		@Override
		public void onPostExecute(ResultModel<NumberWalletUrlModel> result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result.statue == 1 && result.data.getCode() == 0) {
				if(CommonUtil.isAppInstalled(WXPayEntryActivity.this,"cn.gov.pbc.dcep")){
					showAlertDialog("提示", "未开通数字人民币支付，请打开数字人民币APP开通", "打开", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The flow and order sources are saved as JSON before leaving for the
							// wallet app; onCreate clears these keys on the next launch.
							SharePreferenceHelp.putDefaultString(mContext,"from",from);
							if(appoint!=null){
								SharePreferenceHelp.putDefaultString(mContext, "appoint", JSON.toJSONString(appoint));
							}
							if(prepare!=null){
								SharePreferenceHelp.putDefaultString(mContext, "prepare", JSON.toJSONString(prepare));
							}
							if(unpayInfo!=null){
								SharePreferenceHelp.putDefaultString(mContext, "unpay", JSON.toJSONString(unpayInfo));
							}
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(result.data.getStartAppUrl()));
                            startActivity(intent);
                        }
                    }, null);
				}else {
					showAlertDialog("提示", "未安装数字人民币APP，请下载数字人民币APP", "去下载", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
							//H5地址--数字人民币App下载页面
							Intent intent=new Intent(context, WebViewActivity.class);
							intent.putExtra("url","https://pilot.app.ecny.pbcdci.cn/download/index.html");
							intent.putExtra("title","数字人民币下载");
							startActivity(intent);
                        }
                    }, null);
				}
			}else {
				// Failures show the body message when there is one; a null body shows nothing.
				if (result.data != null && !TextUtils.isEmpty(result.data.getMsg())) {
					showToast(result.data.getMsg());
				}
			}
		}
	}


	/**
	 * 申请签约 查询已签约的电子钱包产品
	 */
	private class SubWalletSignContractsTask extends AsyncTask<Void, Void, ResultModel<NumberWalletModel>> {
		/**
		 * Loads the user's signed wallets into the adapter. For the "numberWallet" flow the list
		 * is expanded and the wallet icon selected even when loading fails.
		 */
		@Override
		public ResultModel<NumberWalletModel> doInBackground(Void... voids) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("loginName", AppApplication.currentUser.loginName);
			return HttpApiJieyi.postMapList(context, NumberWalletModel.class, "echina/subWalletSignContracts", map);
		}

		@Override
		public void onPostExecute(ResultModel<NumberWalletModel> result) {
			super.onPostExecute(result);
			if (result.statue == 1 && result.data.getCode() == 0) {
				adapter.setNewData(result.data.getSignInfos());
			}
			if (TextUtils.equals("numberWallet", from)) {
				ivNumberWallet.setSelected(true);
				rlWallet.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 电子人民币签约代扣
	 */
	private class SignPayTask extends AsyncTask<Void, Void, ResultModel<SignPayModel>> {
		/**
		 * Pays through the checked wallet. It repeats GetPayDataTask's status check and update
		 * with vendor "eChinaSignPay", then calls signPay with the operatorId.
		 */
		public String errorMessage = "";
		public boolean awaitingPayment = false;
		public JieyiPayOrder payOrder;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if(!isFinishing()) {
				showProgressDialog();
			}
		}

		@Override
		public ResultModel<SignPayModel> doInBackground(Void... voids) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			if (appoint != null) {
				para.put("orderID", appoint.payOrderID);
			} else if (prepare != null) {
				para.put("orderID", prepare.payOrderID);
			} else if (order != null) {
				para.put("orderID", order.orderID);
			}

			ResultModel<List<JieyiPayOrder>> result = HttpApiJieyi.requestMapModelWithCls(context, JieyiPayOrder.class, "query", para);
			if (result != null) {
				if (result.statue == 1) {
					if (result.list != null && result.list.size() > 0) {
						payOrder = result.list.get(0);
						if (payOrder.status != null) {
							switch (payOrder.status) {
								case 1:
									awaitingPayment = true;
									break;
								case 2:
									errorMessage = "该订单已取消!";
									break;
								case 4:
									errorMessage = "该订单已完成支付!";
									break;
								case 6:
								case 7:
									errorMessage = "该订单已退款!";
									break;
							}
						}
					}
				} else if (!JieyiTextUtil.isEmptyValue(result.message)) {
					errorMessage = result.message;
				}
			}

			if (awaitingPayment) {
				HashMap<String, Object> udata = new HashMap<>();
				if (appoint != null) {
					udata.put("orderID", appoint.payOrderID);
				} else if (prepare != null) {
					udata.put("orderID", prepare.payOrderID);
				} else if (order != null) {
					udata.put("orderID", order.orderID);
				}
				udata.put("payVendorCode", "eChinaSignPay");
				// This uses the same tradeFee rule as GetPayDataTask for clinic fees.
				if (prepare != null && (prepare.selfPay == null || prepare.selfPay.compareTo(0.00f) == 0)) {
					udata.put("tradeFee", String.valueOf(computeFee(prepare, unpayInfo.unpay)));
				}
				ResultModel<JieyiPayOrder> updateResult = HttpApiJieyi.postMapList(context, JieyiPayOrder.class, "update", udata);
				if (updateResult != null) {
					if (updateResult.statue == 1) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("loginName", AppApplication.currentUser.loginName);
						if (appoint != null) {
							map.put("orderId", appoint.payOrderID);
						} else if (prepare != null) {
							map.put("orderId", prepare.payOrderID);
						} else if (order != null) {
							map.put("orderId", order.orderID);
						}
						map.put("operatorId", getSelectedOperatorId());
						return HttpApiJieyi.postMapList(context, SignPayModel.class, "echina/signPay", map);
					} else if (!JieyiTextUtil.isEmptyValue(updateResult.message)) {
						errorMessage = updateResult.message;
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(ResultModel<SignPayModel> result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result != null) {
				// A body code of 0 means the charge was accepted, so the order status is polled
				// for the final result.
				if (result.statue == 1 && result.data.getCode() == 0) {
					new CheckPayTask().execute();
				} else {
					if (result.data != null && !TextUtils.isEmpty(result.data.getMsg())) {
						showToast(result.data.getMsg());
					}
				}
			}
			if (!TextUtils.isEmpty(errorMessage)) {
				showToast(errorMessage);
			}
			// Unlike GetPayDataTask, every path here unlocks the button, because no SDK callback
			// follows.
			paying = false;
			setPayButtonEnabled(true);
		}
	}
}
