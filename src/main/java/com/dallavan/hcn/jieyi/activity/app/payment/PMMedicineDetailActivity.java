/*
 * Shows the fee breakdown of a paid bill. onCreate reads the hospital id, the paid-record list and
 * the card from the intent, then fills the header in findView, binds the ListView and starts
 * JieyiMedicineDetailTask. The task fetches the medicine lines in the background and hands them to
 * a JieyiMedicineAdapter on the UI thread. The header and the request use only the first paid
 * record for time, patient and invoice, but the total sums every record. onDestroy cancels the
 * task so that it stops with the screen.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.payment.JieyiMedicineAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMedicine;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayedRecord;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields are set in onCreate from intent extras "hospitalId", "records" and "card", and must
 * be set before findView runs.
 */
public class PMMedicineDetailActivity extends BaseActivity {

	private String hospitalId;
	private TextView cardView, hospitalView, totalFeeView, timeView;
	private JieyiCard card;
	private List<JieyiPayedRecord> payedRecords;
	private ListView medicineList;
	private JieyiMedicineAdapter medicineAdapter;
	/**
	 * This is kept so that onDestroy can cancel the request that is still running.
	 */
	private JieyiMedicineDetailTask detailTask;

	/*
	 * 初始化actionbar
	 */
	public void findView() {
		findActionBar();
		actionBar.setTitle("收费明细");
		actionBar.setBackAction(new BsoftActionBar.Action() {

			@Override
			public void performAction(View view) {
				closeActivity();
			}

			@Override
			public int getDrawable() {
				return R.drawable.back_n;
			}
		});
		cardView = (TextView) findViewById(R.id.tv_card);
		hospitalView = (TextView) findViewById(R.id.tv_hospital);
		totalFeeView = (TextView) findViewById(R.id.tv_total_fee);
		timeView = (TextView) findViewById(R.id.tv_time);

		// The label is built as patient name, card type name and card number, joined by dashes.
		String cardNo = card.patientName + "-" + CardUtil.getCardTypeName(card) + "-"
				+ card.cardNo;
		cardView.setText(cardNo);
		hospitalView.setText(LocalDataUtil.getInstance().getTitleByCode(
				hospitalId));
		// The record list must hold at least one record, because get(0) on an empty list throws.
		timeView.setText(payedRecords.get(0).payedDate);
		// Each record's totalFee is parsed and added. For example, "12.50" and "7.30" give 19.80,
		// which DataUtil.formatDecimal then formats.
		BigDecimal total = BigDecimal.ZERO;
		for (JieyiPayedRecord record : payedRecords) {
			BigDecimal decimal;
			decimal = DataUtil.parseBigDecimal(record.totalFee);
			total = total.add(decimal);
		}
		totalFeeView.setText(DataUtil.formatDecimal(total));

	}

	/*
	 * 获取加载数据
	 */
	private void initData() {
		detailTask = new JieyiMedicineDetailTask();
		detailTask.execute();

	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pmmedicinedetail);
		hospitalId = getIntent().getStringExtra("hospitalId");
		// The extra is cast to ArrayList, so the caller must put a serializable ArrayList under
		// "records".
		payedRecords = (ArrayList<JieyiPayedRecord>) getIntent().getSerializableExtra(
				"records");
		card = (JieyiCard) getIntent().getSerializableExtra("card");
		// Order matters here: findView needs the extras, and initListView must bind medicineList
		// before the task's result arrives.
		findView();
		initListView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncTaskUtil.cancelTask(detailTask);
	}

	/**
	 * 药品明细
	 * 
	 */
	private class JieyiMedicineDetailTask extends
			AsyncTask<Void, Void, ResultModel<List<JieyiMedicine>>> {

		/*
		 * 显示加载进度
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		public ResultModel<List<JieyiMedicine>> doInBackground(Void... params) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("hospitalCode", hospitalId);
			// Patient and fee number come from the first record only, so all records passed in are
			// taken to belong to one invoice.
			map.put("patientId", payedRecords.get(0).patientId);
			map.put("feeNo", payedRecords.get(0).invoiceNo);
			return HttpApiJieyi.postMapModel(JieyiMedicine.class, "his/feeDetails",
					map);
		}

		/*
		 * 根据操作返回结果处理结果
		 */
		@Override
		public void onPostExecute(ResultModel<List<JieyiMedicine>> result) {
			dismissProgressDialog();
			// The list is filled only when statue is 1 and at least one medicine comes back.
			// Otherwise only the progress dialog is dismissed and the list stays as it was.
			if (result.statue == 1) {
				if (result.list != null && result.list.size() > 0) {
					// The adapter is created once. Later results replace its data through
					// setMedicines instead of rebinding the ListView.
					if (medicineAdapter == null) {
						medicineAdapter = new JieyiMedicineAdapter(
								PMMedicineDetailActivity.this, result.list);
						medicineList.setAdapter(medicineAdapter);
					} else {
						medicineAdapter.setMedicines(result.list);
					}
				}
			}
		}

	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		medicineList = (ListView) findViewById(R.id.list_medicine);
	}

}
