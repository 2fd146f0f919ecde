/*
 * Shows the details of one appointment record and offers paying for it, cancelling it or
 * evaluating it. A record is either passed in directly as "vo", or fetched by GetDataTask when the
 * caller is push, confirm or msg; both paths then run initFrom followed by initData. initFrom must
 * run before initData because it looks up tv_diagnosis_type, which setView writes. Payment and
 * evaluation screens are started for a result, with codes 110 and 120, and an OK result closes
 * this screen. Cancellation goes through CancelTask, which always ends by leaving the screen.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.dallavan.hcn.jieyi.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.jieyi.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.ToastSingle;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 预约记录详情
 */
public class AppointDetailActivity extends BaseActivity {
	private LinearLayout ll_appoint_common, ll_appoint_special, ll_main;
	private TextView tv_special_type, tv_special_time, tv_spcial_patient,
			tv_spcial_appoint, tv_spcial_info;
	/**
	 * The record being shown; every render path reads it, so it must be set before initFrom and
	 * initData run, and GetDataTask replaces it with the fetched record.
	 */
	private JieyiScheduleRecord appointHistoryVo;
	private ProgressDialog progressDialog;
	private String from;// 标识从哪个页面跳来此页面
	private CancelTask cancelTask;

	private JieyiPush jieyiPush;
	private JieyiMsg msg;
	private TextView tv_hospital_name, tv_dept, tv_area, tv_charge, tv_date,
			tv_appoint_man, tv_appoint_card, tv_top, tv_bottom, tv_cancel,
			tv_sure, tv_doctor_name, tv_diagnosis_type, tv_reLoad,
			tv_appoint_info;
	/**
	 * Comes from the "app" extra and defaults to -1; a push caller with a value of 0 or less makes
	 * leaving this screen open MainTabActivity.
	 */
	private int appStatue;
	/**
	 * Record passed by a "confirm" caller; GetDataTask only uses its recordID as the query key.
	 */
	private JieyiScheduleRecord confirm;
	private ScrollView sc_all;

	/**
	 * Confirmation dialog shown before payment only for hospital code "42504704X00"; it cannot be
	 * dismissed by back or by an outside tap, only by its two buttons.
	 */
	private Dialog payWarnDialog;
	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_detail);
		from = getIntent().getStringExtra("from");
		findView();
		// For these three callers the record is not in the intent, so the content stays hidden
		// until GetDataTask fills it in, and tv_reLoad lets the user retry.
		if (TextUtils.equals(from, "push") || TextUtils.equals(from, "confirm")
				|| TextUtils.equals(from, "msg")) {
			jieyiPush = (JieyiPush) getIntent().getSerializableExtra("push");
			confirm = (JieyiScheduleRecord) getIntent().getSerializableExtra("confirm");
			appStatue = getIntent().getIntExtra("app", -1);
			msg = (JieyiMsg) getIntent().getSerializableExtra("msg");
			sc_all.setVisibility(View.GONE);
			getDataTask = new GetDataTask();
			getDataTask.execute();
			// A push visit also sends the push id to "pay/app/read" on a plain thread, independent
			// of the query task and with its result ignored.
			if (TextUtils.equals(from, "push")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<String> data = new ArrayList<String>();
						data.add(jieyiPush.id);
						HttpApiJieyi.postObjectListModel(JieyiMsg.class,
								"pay/app/read", data);
					}
				}).start();
			}
		} else {
			appointHistoryVo = (JieyiScheduleRecord) getIntent()
					.getSerializableExtra("vo");
			// initFrom must come first: it finds tv_diagnosis_type, which setView inside initData
			// writes.
			initFrom();
			initData();
		}

	}

	@Override
	public void findView() {
		findActionBar();
		actionBar.setTitle("预约详情");
		actionBar.setBackAction(new BsoftActionBar.Action() {
			@Override
			public void performAction(View view) {
				// Mirrors onBackPressed: the caller decides whether the home tabs or the history
				// list is opened behind this screen before it closes.
				if (TextUtils.equals(from, "push") && appStatue <= 0) {
					startActivity(new Intent(AppointDetailActivity.this,
							MainTabActivity.class));
				} else if (TextUtils.equals(from, "confirm")) {
					setResult(RESULT_OK);
					startActivity(new Intent(AppointDetailActivity.this,
							AppointHistroyActivityV2.class));
				}
				back();
			}

			@Override
			public int getDrawable() {
				return R.drawable.btn_back;
			}
		});
		tv_reLoad = (TextView) findViewById(R.id.tv_reLoad);
		tv_reLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any running query is cancelled before a new one starts, so two tasks never share
				// progressDialog or race to set appointHistoryVo.
				AsyncTaskUtil.cancelTask(getDataTask);
				getDataTask = new GetDataTask();
				getDataTask.execute();
			}
		});
		sc_all = (ScrollView) findViewById(R.id.sc_main);
		ll_appoint_common = (LinearLayout) findViewById(R.id.ll_appoint_common);
		ll_appoint_special = (LinearLayout) findViewById(R.id.ll_appoint_special);
		tv_special_type = (TextView) findViewById(R.id.tv_special_type);
		tv_special_time = (TextView) findViewById(R.id.tv_special_time);
		tv_spcial_patient = (TextView) findViewById(R.id.tv_spcial_patient);
		tv_spcial_appoint = (TextView) findViewById(R.id.tv_spcial_appoint);
		tv_spcial_info = (TextView) findViewById(R.id.tv_spcial_info);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_charge = (TextView) findViewById(R.id.tv_charge);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_appoint_man = (TextView) findViewById(R.id.tv_appoint_man);
		tv_appoint_card = (TextView) findViewById(R.id.tv_appoint_card);
		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		// The dialog is built once here and reused; its content width is the screen width taken
		// from AppApplication, and its height wraps the content.
		payWarnDialog = new Dialog(this, R.style.dialog_fullscreen);
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_warn,
				null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				AppApplication.getWidthPixels(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		payWarnDialog.setContentView(dialogView, lp);
		payWarnDialog.setCancelable(false);
		tv_sure = (TextView) dialogView.findViewById(R.id.tv_sure);
		tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		// Confirming goes to the same payment screen and request code 110 as a direct tap on
		// tv_top, so onActivityResult treats both the same.
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payWarnDialog.dismiss();
				Intent intent = new Intent(AppointDetailActivity.this,
						WXPayEntryActivity.class);
				intent.putExtra("appoint", appointHistoryVo);
				startActivityForResult(intent, 110);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payWarnDialog.dismiss();
			}
		});
		tv_appoint_info= (TextView) findViewById(R.id.tv_appoint_info);
	}

	/**
	 * For hospital code "42504704X00" it may replace the common layout with a notice card; for all
	 * records it also wires the bottom and top buttons and finds tv_diagnosis_type.
	 */
	private void initFrom() {
		// 预约成功后提醒
		if (TextUtils.equals(appointHistoryVo.hospitalCode,
				"42504704X00")) {
			// Compares the clinic date at midnight with today at midnight, giving 0 if the clinic
			// is today, positive if it is later and negative if it has passed; the notice card
			// needs a value of 0 or more.
			int dateFlag = DateUtil
					.parseDateWithPattern("yyyy-MM-dd", appointHistoryVo.clinicDate)
					.compareTo(
							DateUtil.parseDateWithPattern(
									"yyyy-MM-dd HH:mm:ss",
									DateUtil.formatWithPattern(new Date(),
											"yyyy-MM-dd") + " 00:00:00"));

			// Pay status 1 with record status 1 gives a reminder: the "home" caller gets a payment
			// reminder, and any other caller gets an appointment-success notice.
			if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 1
					&& appointHistoryVo.status == 1 && dateFlag >= 0) {
				ll_appoint_common.setVisibility(View.GONE);
				ll_appoint_special.setVisibility(View.VISIBLE);
				tv_special_time.setText(DateUtil.formatWithPattern(new Date(),
						"MM月dd日"));
				// The 'home' caller gets the pay-reminder text with the patient line hidden; all
				// other callers get the success text with a greeting addressed to the patient.
				if (TextUtils.equals(from, "home")) {// 缴费提示
					tv_special_type.setText("预约缴费提醒");
					tv_spcial_info.setText(R.string.pay_remind);
					tv_spcial_patient.setVisibility(View.GONE);
					tv_spcial_appoint
							.setText("您有一笔待支付预约挂号订单，请在预约时间前完成支付。"
									+ "\n就诊人："
									+ appointHistoryVo.patientName
									+ "\n院区："
									+ LocalDataUtil.getInstance().getTitleByCode(
											appointHistoryVo.hospitalCode)
									+ "\n就诊卡号: "
									+ appointHistoryVo.cardNo
									+ "\n就诊科室："
									+ appointHistoryVo.deptName
									+ "\n就诊医生："
									+ appointHistoryVo.doctorName
									+ "\n预约时间："
									+ appointHistoryVo.scheduleTime
									+ "\n挂号金额："
									+ appointHistoryVo.fee + "元");
				} else {// 预约成功提醒
					tv_special_type.setText("预约成功提醒");
					tv_spcial_info.setText(R.string.appoint_special_info2);
					tv_spcial_patient.setText(appointHistoryVo.patientName
							+ "，您好！您预约成功，请于就诊当日预约时间前完成支付，同时请携带就诊卡（卡号："
							+ appointHistoryVo.cardNo + "）前来医院就诊。");
					tv_spcial_appoint
							.setText(
									"医生：" + appointHistoryVo.doctorName
											+ "\n院区："
											+ LocalDataUtil.getInstance()
													.getTitleByCode(
															appointHistoryVo.hospitalCode)
											+ "\n科室："
											+ appointHistoryVo.deptName
											+ "\n就诊时间："
											+ appointHistoryVo.clinicDate
											+ " "
											+ appointHistoryVo.startTime
											+ "\n诊室位置："
											+ "支付后确认"
											+ "\n挂号金额："
											+ appointHistoryVo.fee
											+ " 元"
											+ "\n预约时间："
											+ appointHistoryVo.scheduleTime);
				}
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 4
					&& appointHistoryVo.status == 1 && dateFlag >= 0) {
				ll_appoint_common.setVisibility(View.GONE);
				ll_appoint_special.setVisibility(View.VISIBLE);
				tv_special_time.setText(DateUtil.formatWithPattern(new Date(),
						"MM月dd日"));
				tv_special_type.setText("挂号单");
				tv_spcial_info.setText(R.string.appoint_special_info);
				tv_spcial_patient.setText(appointHistoryVo.patientName
						+ "，您好！您已挂号成功，温馨提示：请携带（卡号："
						+ appointHistoryVo.cardNo + "）即时前往相应科室就诊");
				// Without a queue number, the address and queue lines are left blank instead of
				// printing the record's clinicAddress.
				if (TextUtils.isEmpty(appointHistoryVo.regSeqNo)) {// 没有取到排队号的时候
					tv_spcial_appoint
							.setText("医生："
									+ appointHistoryVo.doctorName
									+ "\n医院："
									+ LocalDataUtil.getInstance().getTitleByCode(
											appointHistoryVo.hospitalCode)
									+ "\n科室："
									+ appointHistoryVo.deptName
									+ "\n就诊时间："
									+ appointHistoryVo.clinicDate
									+ " "
									+ appointHistoryVo.startTime
									+ "\n订单号："
									+ appointHistoryVo.payOrderID
									+ "\n科室地址："
									+ ""
									+ "\n排队号："
									+ ""
									+ "\n挂号金额："
									+ appointHistoryVo.fee
									+ "\n预约时间："
									+ appointHistoryVo.scheduleTime
									+ "\n发票号："
									+ JieyiTextUtil
											.nullToEmpty(appointHistoryVo.regPayNo));
				} else {
					tv_spcial_appoint
							.setText("医生："
									+ appointHistoryVo.doctorName
									+ "\n医院："
									+ LocalDataUtil.getInstance().getTitleByCode(
											appointHistoryVo.hospitalCode)
									+ "\n科室："
									+ appointHistoryVo.deptName
									+ "\n就诊时间："
									+ appointHistoryVo.clinicDate
									+ " "
									+ appointHistoryVo.startTime
									+ "\n订单号："
									+ appointHistoryVo.payOrderID
									+ "\n科室地址："
									+ JieyiTextUtil
											.nullToEmpty(appointHistoryVo.clinicAddress)
									+ "\n排队号："
									+ JieyiTextUtil
											.nullToEmpty(appointHistoryVo.regSeqNo)
									+ "\n挂号金额："
									+ appointHistoryVo.fee
									+ "\n预约时间："
									+ appointHistoryVo.scheduleTime
									+ "\n发票号："
									+ JieyiTextUtil
											.nullToEmpty(appointHistoryVo.regPayNo));
				}
			}
		}

		// The bottom button does two jobs, chosen by its current text: with "取消预约" it asks for
		// confirmation and then runs CancelTask; otherwise it opens the evaluation screen with
		// request code 120.
		tv_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_bottom.getText().toString().contains("取消预约")) {
					showDialog("取消提醒", "取消预约后无法就诊，是否继续？", "确定", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(baseContext,
											"regCancel");

									cancelTask = new CancelTask();
									cancelTask.execute();

									dialog.dismiss();
								}
							}, null);
				} else {
					Intent intentAdd = new Intent(
							AppointDetailActivity.this,
							EvaluateInfoActivity.class);
					intentAdd.putExtra("appoint", appointHistoryVo);
					startActivityForResult(intentAdd, 120);

				}
			}
		});

		// Looked up here rather than in findView, which is why setView depends on initFrom having
		// run first.
		tv_diagnosis_type = (TextView) findViewById(R.id.tv_diagnosis_type);

		// A tap is only possible while initData has left tv_top enabled; only one hospital code
		// goes through the warning dialog first.
		tv_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.equals(appointHistoryVo.hospitalCode,
						"42504704X00")) {
					payWarnDialog.show();
				} else {
					Intent intent = new Intent(AppointDetailActivity.this,
							WXPayEntryActivity.class);
					intent.putExtra("appoint", appointHistoryVo);
					startActivityForResult(intent, 110);
				}

			}
		});
	}

	/**
	 * Sets the label, enabled state and colour of the top button, and the visibility of the bottom
	 * one, from status and payOrderStatus. It then fills the common fields through setView and
	 * finally replaces the hospital name with the matching title from LocalDataUtil.
	 */
	private void initData() {
		if (appointHistoryVo.payOrderStatus != null
				&& (appointHistoryVo.payOrderStatus == 4
						|| appointHistoryVo.payOrderStatus == 6 || appointHistoryVo.payOrderStatus == 7)) { // 已支付和退款的单子可以评价
			// Because && binds tighter than ||, this reads as (medical score set and not "0") or
			// describe set or (overall score set and not "0"). Any one of these turns the evaluate
			// label into the re-evaluate one.
			if (!TextUtils.isEmpty(appointHistoryVo.medicalSatisfaction)
					&& !appointHistoryVo.medicalSatisfaction.equals("0")
					|| !TextUtils.isEmpty(appointHistoryVo.describe)
					|| !TextUtils.isEmpty(appointHistoryVo.overallSatisfaction)
					&& !appointHistoryVo.overallSatisfaction.equals("0")) {
				tv_bottom.setText("再次评价");
			} else {
				tv_bottom.setText("评价");
			}
		}
		// Status 1 is the only branch that can leave tv_top enabled for payment; every other
		// status shows a fixed grey label.
		if (appointHistoryVo.status == 1) {
			String endTimeAndDate;// 结束日期时间
			// Deadline for the visit: the slot start time for hospital code "42504704X00", and
			// 16:30:00 on the clinic day for every other hospital. For example, a 09:00:00 slot
			// checked at 10:00 on that day counts as passed.
			if (TextUtils
					.equals(appointHistoryVo.hospitalCode,
							"42504704X00"))
				endTimeAndDate = (appointHistoryVo.clinicDate + " ")
						+ appointHistoryVo.startTime;
			else
				endTimeAndDate = (appointHistoryVo.clinicDate + " ")
						+ "16:30:00";
			// Once the deadline has passed, and unless the order was partly or fully refunded (6
			// or 7), the button is greyed out. Paid orders (4) read as paid but not visited, and
			// the rest read as pay with the bottom button hidden.
			if (appointHistoryVo.payOrderStatus != null
					&& (DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss",
							endTimeAndDate).compareTo(new Date()) < 0)
					&& appointHistoryVo.payOrderStatus != 6
					&& appointHistoryVo.payOrderStatus != 7) {
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
				if (appointHistoryVo.payOrderStatus != null
						&& appointHistoryVo.payOrderStatus == 4) {
					tv_top.setText("已支付未就诊");
				} else {
					tv_top.setText("支付");
					tv_bottom.setVisibility(View.GONE);
				}
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 4) {
				tv_top.setText("待就诊");
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
				if (TextUtils.equals(appointHistoryVo.hospitalCode,
						"425048341")){
					tv_appoint_info.setText("请到三楼全科门诊候诊等待叫号");
					tv_appoint_info.setVisibility(View.VISIBLE);
				}
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 1) {
				tv_top.setText("支付");
				// Unpaid orders with pay status 1 stay greyed out in several cases: card type 2 or
				// 3 at hospital "42504704X00", a clinic day other than today, or card type 20 on
				// the clinic day. Only the remaining case leaves payment enabled.
				if ((TextUtils.equals(appointHistoryVo.cardType, "2") || TextUtils
						.equals(appointHistoryVo.cardType, "3"))
						&& TextUtils.equals(appointHistoryVo.hospitalCode,
								"42504704X00")) {
					tv_top.setEnabled(false);
					tv_top.setBackgroundColor(getResources().getColor(
							R.color.gray));
				} else if (!appointHistoryVo.clinicDate.equals(DateUtil
						.formatWithPattern(new Date(), "yyyy-MM-dd"))) {
					tv_top.setEnabled(false);
					tv_top.setBackgroundColor(getResources().getColor(
							R.color.gray));
				} else {
					if (TextUtils.equals(appointHistoryVo.cardType, "20")) {
						tv_top.setEnabled(false);
						tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
					}
				}

				// The clinic date is parsed to its midnight, so from the start of the clinic day
				// onward the bottom button, which cancels here, is hidden.
				Date cancelDate = DateUtil.parseDateWithPattern("yyyy-MM-dd",
						appointHistoryVo.clinicDate);
				if (new Date().compareTo(cancelDate) >= 0) {
					tv_bottom.setVisibility(View.GONE);
				}

				// Card type 20 is marked as the electronic visit card; the extra notice is only
				// filled in for two hospital codes, and for any other code the view is shown with
				// whatever text it already had.
				if (TextUtils.equals(appointHistoryVo.cardType, "20")){   // 电子就诊卡
					tv_appoint_info.setVisibility(View.VISIBLE);
					if (TextUtils.equals(appointHistoryVo.hospitalCode, "42504704X00")){
						tv_appoint_info.setText("您使用了闵行捷医电子就诊卡进行预约，需到医院自助机进行换卡后app上支付");
					}else if (TextUtils.equals(appointHistoryVo.hospitalCode, "425048341")){
						tv_appoint_info.setText("您使用了闵行捷医电子就诊卡进行预约，需到医院自助机进行换卡后挂号");
					}
				}
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 2) {
				tv_top.setText("支付取消");
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
				tv_bottom.setVisibility(View.GONE);
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 6) {
				tv_top.setText("部分退款");
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
			} else if (appointHistoryVo.payOrderStatus != null
					&& appointHistoryVo.payOrderStatus == 7) {
				tv_top.setText("全部退款");
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
			} else if (appointHistoryVo.payOrderStatus == null) {
				tv_top.setText("支付");
				tv_top.setEnabled(false);
				if (!appointHistoryVo.clinicDate.equals(DateUtil.formatWithPattern(
						new Date(), "yyyy-MM-dd"))) {
					tv_top.setBackgroundColor(getResources().getColor(
							R.color.gray));
				}

				Date cancelDate = DateUtil.parseDateWithPattern("yyyy-MM-dd",
						appointHistoryVo.clinicDate);
				if (new Date().compareTo(cancelDate) >= 0) {
					tv_bottom.setVisibility(View.GONE);
				}
			} else {
				tv_top.setText("未知付款状态");
				tv_top.setEnabled(false);
				tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
				tv_bottom.setVisibility(View.GONE);
			}
		} else if (appointHistoryVo.status == 9) {
			tv_top.setText("预约取消");
			tv_top.setEnabled(false);
			tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
			// A cancelled appointment keeps the bottom button only if it was paid or refunded (4,
			// 6 or 7), where initData has already set it to an evaluate label.
			if (appointHistoryVo.payOrderStatus != null
					&& ((appointHistoryVo.payOrderStatus == 4)
							|| appointHistoryVo.payOrderStatus == 6 || appointHistoryVo.payOrderStatus == 7))
				tv_bottom.setVisibility(View.VISIBLE);
			else
				tv_bottom.setVisibility(View.GONE);

		} else if (appointHistoryVo.status == 5) { // 已就诊
			tv_top.setText("已就诊");
			tv_top.setEnabled(false);
			tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
		} else if (appointHistoryVo.status == 8) {// 停诊
			tv_top.setText("停诊");
			tv_top.setEnabled(false);
			tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
			// 隐藏底部按钮
			tv_bottom.setVisibility(View.GONE);
		} else {
			tv_top.setText("预约未知状态");
			tv_top.setEnabled(false);
			tv_top.setBackgroundColor(getResources().getColor(R.color.gray));
			tv_bottom.setVisibility(View.GONE);
		}

		// 赋值并显示
		setView();

		// Runs after setView because setView resets the hospital name to "无" and the area to
		// empty; when no hospital code matches, those placeholders stay.
		List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
		if (hospitals != null && hospitals.size() > 0) {
			for (JieyiHospital hospital : hospitals) {
				if (appointHistoryVo.hospitalCode.equals(hospital.code)) {
					tv_hospital_name.setText(hospital.title);
					tv_area.setText(hospital.title);
					break;
				}
			}
		}
	}

	/**
	 * Fills the common fields. A missing fee, or the literal text "null", shows as ￥0.
	 */
	private void setView() {
		tv_hospital_name.setText("无");
		if (!TextUtils.isEmpty(appointHistoryVo.fee)
				&& !"null".equals(appointHistoryVo.fee)) {
			tv_charge.setText("￥" + appointHistoryVo.fee);
		} else {
			tv_charge.setText("￥" + 0);
		}
		tv_area.setText("");
		tv_doctor_name.setText(JieyiTextUtil
				.nullToEmpty(appointHistoryVo.doctorName));
		tv_dept.setText(appointHistoryVo.deptName);
		// The date is converted to the same pattern it already has. If startTime gives an empty
		// result, only the date is shown; otherwise the line reads as date, start and end, for
		// example 09:00-09:30.
		String date = DateUtil.convertDatePattern(appointHistoryVo.clinicDate,
				"yyyy-MM-dd", "yyyy-MM-dd");
		String startDt = DateUtil.convertDatePattern(appointHistoryVo.startTime,
				"HH:mm:ss", "HH:mm");
		String endDt = DateUtil.convertDatePattern(appointHistoryVo.endTime,
				"HH:mm:ss", "HH:mm");
		if (TextUtils.isEmpty(startDt))
			tv_date.setText(date);
		else
			tv_date.setText(date + " " + startDt + "-" + endDt);
		tv_appoint_man.setText(JieyiTextUtil
				.nullToEmpty(appointHistoryVo.patientName));
		tv_appoint_card.setText(appointHistoryVo.cardNo);
		tv_diagnosis_type.setText("其他");
		ll_main.setVisibility(View.VISIBLE);
	}

	/**
	 * Only OK results are acted on. Push and confirm callers always go to the history list, while
	 * the others pass OK back to their caller and close after payment (110) or evaluation (120).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// 判断从哪里来，进行相应处理
			if (TextUtils.equals(from, "push")
					|| TextUtils.equals(from, "confirm")) {
				startActivity(new Intent(AppointDetailActivity.this,
						AppointHistroyActivityV2.class));
				finish();
			} else {
				// For a payment result (110), RESULT_OK is set after the optional home-tab start;
				// for an evaluation result (120) it is set before that start. Either way it is in
				// place before finish().
				switch (requestCode) {
				case 110: {
					if (TextUtils.equals(from, "push") && appStatue <= 0)
						startActivity(new Intent(AppointDetailActivity.this,
								MainTabActivity.class));
					setResult(RESULT_OK);
					finish();
				}
					break;
				case 120:
					setResult(RESULT_OK);
					if (TextUtils.equals(from, "push") && appStatue <= 0)
						startActivity(new Intent(AppointDetailActivity.this,
								MainTabActivity.class));
					finish();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Cancels the appointment on the server through "pay/schedule/cancel", keyed by the hospital
	 * code and the record id, with a progress dialog shown while the request runs.
	 */
	private class CancelTask extends AsyncTask<Void, Void, ResultModel<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is shared with GetDataTask; it is only created when it is null, so
			// the message of whichever task built it is the one shown.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(baseContext)
						.message("正在取消预约...");
			progressDialog.show();
		}

		@Override
		protected ResultModel<String> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("hospitalCode", appointHistoryVo.hospitalCode);

			map.put("recordID", appointHistoryVo.recordID);
			return HttpApiJieyi.postObject("pay/schedule/cancel", map);
		}

		@Override
		protected void onPostExecute(ResultModel<String> result) {
			super.onPostExecute(result);
			// Clearing the field after dismissing it lets the next task build its own dialog with
			// its own message.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Success needs status 1 and data equal to "true"; only then is RESULT_OK set for the
			// caller. A status other than 1 shows the server's message, and a null result shows a
			// generic retry toast.
			if (result != null) {
				if (result.statue == 1) {
					if (!StringUtil.isEmpty(result.data)
							&& result.data.equals("true")) {
						ToastSingle.showToast(AppointDetailActivity.this,
								"取消预约成功");
						setResult(RESULT_OK);
					}
				} else {
					result.showToast(baseContext);
				}
			} else {
				Toast.makeText(baseContext, "请求失败,请重试！", Toast.LENGTH_SHORT)
						.show();
			}

			// The screen is left after every outcome, including failures, so the user has to
			// reopen the record to try again.
			back();
		}
	}

	/**
	 * Both tasks are handed to AsyncTaskUtil.cancelTask here. Either one may never have been
	 * created on some paths, for example cancelTask when no cancellation was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(cancelTask);
		AsyncTaskUtil.cancelTask(getDataTask);
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		if (TextUtils.equals(from, "confirm"))
			setResult(RESULT_OK);
		super.onBackPressed();

		if (TextUtils.equals(from, "push") && appStatue <= 0)
			startActivity(new Intent(AppointDetailActivity.this,
					MainTabActivity.class));
		else if (TextUtils.equals(from, "confirm")) {
			startActivity(new Intent(AppointDetailActivity.this,
					AppointHistroyActivityV2.class));
		}
	}

	// 查询单条预约信息
	private GetDataTask getDataTask;

	/**
	 * Fetches the single record for push, msg and confirm callers from "pay/schedule/query2". On
	 * success it renders the record the same way as the intent path.
	 */
	private class GetDataTask
			extends
			AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null)
				progressDialog = new ProgressDialog(baseContext)
						.message("查询中...");
			progressDialog.show();
		}

		@Override
		protected ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(
				Void... params) {
			HashMap<String, Object> para = new HashMap<String, Object>();

			// The query key yyid is the push's extra, the message's extra, or, for any other
			// caller, which here means confirm, that record's recordID.
			if (TextUtils.equals(from, "push")) {
				para.put("yyid", jieyiPush.extra);
			} else if (TextUtils.equals(from, "msg")) {
				para.put("yyid", msg.extra);
			} else
				para.put("yyid", confirm.recordID);
			return HttpApiJieyi.postMapModel(JieyiScheduleRecord.class,
					"pay/schedule/query2", para);
		}

		@Override
		protected void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Only the first record of a non-empty list with status 1 is used. Any other outcome
			// keeps the content hidden and reveals tv_reLoad, whose tap starts a new query.
			if (result != null && result.statue == 1 && result.list != null
					&& result.list.size() > 0) {
				sc_all.setVisibility(View.VISIBLE);
				appointHistoryVo = result.list.get(0);
				initFrom();
				initData();
			} else {
				sc_all.setVisibility(View.GONE);
				tv_reLoad.setVisibility(View.VISIBLE);
				showToast("预约查询失败");
			}
		}
	}
}
