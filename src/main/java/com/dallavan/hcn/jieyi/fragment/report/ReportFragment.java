/*
 * Shows a patient card's medical reports in a pull-to-refresh list, as either lab reports or exam
 * reports depending on the type argument. Loading starts only once the fragment is both resumed
 * and visible. It then starts one background request per hospital code taken from the card's
 * issuer field. Each reply is mapped into display objects, merged into the shared reports list,
 * re-sorted and pushed to the adapter. A generation counter and a destroyed-view flag let replies
 * from an abandoned load or a dead view be dropped.
 */
package com.dallavan.hcn.jieyi.fragment.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.EmptyLayout;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.adapter.report.JieyiReportAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.BaseFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiLisReport;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiRisReport;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * Also acts as the list's refresh listener; load-more is disabled in initViews, so only onRefresh
 * does work.
 */
public class ReportFragment extends BaseFragment implements
		WaterDropListView.IWaterDropListViewListener {
	public ArrayList<JieyiReportVo> reports;
	public WaterDropListView listView;

	public JieyiCard card;
	public int reportType = 0;// 0 表示化验报告，1表示检查报告

	public JieyiReportAdapter adapter;
	/**
	 * Set before any request starts, so a second lifecycle callback cannot start a duplicate load;
	 * updateCard and onDestroyView clear it to allow a reload.
	 */
	public boolean dataLoaded = false;
	public boolean userVisible = false;
	public boolean resumed = false;
	public boolean viewDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding a serializable card under "card"; a missing type falls back
		// to lab reports.
		card = (JieyiCard) getArguments().getSerializable("card");
		reportType = getArguments().getInt("type", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_report, container, false);
		// Reset here because onDestroyView may have set it while the fragment instance stays alive
		// for a new view.
		viewDestroyed = false;
		completedCount = 0;
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
		dataLoaded = false;
		// Raising the generation makes every task still in flight see a mismatch in onPostExecute
		// and discard its reply.
		loadGeneration++;
		LogSingleton.getInstance().cancelTask();
	}

	@Override
	public void onRefresh() {
		// Clears the merged list and the adapter before reloading, since each reply only appends;
		// without this a refresh would show duplicates. dataLoaded is left as it is.
		reports.clear();
		adapter.clearData();
		completedCount = 0;
		if (reportType == 0) {
			loadLabReports();
		} else {
			loadAllReports();
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void startHint() {

	}

	@Override
	public void endHint() {

	}

	@Override
	public void onResume() {
		// Together with setUserVisibleHint this forms a two-condition gate, and whichever callback
		// arrives second triggers the load.
		super.onResume();
		resumed = true;
		loadDataIfReady();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		loadDataIfReady();
	}

	public final void initViews() {
		reports = new ArrayList<JieyiReportVo>();
		// Starts with no data; every merge replaces the adapter contents with the whole sorted
		// reports list.
		adapter = new JieyiReportAdapter(context, null);
		listView = (WaterDropListView) rootView
				.findViewById(R.id.waterDropListView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		listView.setWaterDropListViewListener(this);
		listView.setPullLoadEnable(false);

		// The empty layout wraps the list so showEmptyView can swap in the "no reports" message.
		emptyLayout = new EmptyLayout(context, listView);
		emptyLayout.setEmptyViewRes(R.layout.my_view_empty);
		emptyLayout.setEmptyMessage("暂无您的报告信息\n", R.id.textViewMessage);
	}

	// Loads only once, after the fragment is both resumed and visible to the user
	public final void loadDataIfReady() {
		// Example: visible arrives first with resumed false, so nothing happens; onResume then
		// passes all three checks and loads once.
		if (!dataLoaded && userVisible && resumed) {
			dataLoaded = true;
			if (reportType == 0) {
				loadLabReports();
			} else {
				loadAllReports();
			}
		}
	}

	private class GetLabReportTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<JieyiLisReport>>> {
		public String hospitalCode;
		public int hospitalCount;

		/**
		 * Captured when the task is constructed, so the loaders must raise loadGeneration before
		 * creating their tasks for the captured value to match.
		 */
		private final int generation = loadGeneration;

		public GetLabReportTask(String hospitalCode, int hospitalCount) {
			this.hospitalCode = hospitalCode;
			this.hospitalCount = hospitalCount;
		}

		@Override
		public ResultModel<ArrayList<JieyiLisReport>> doInBackground(
				Void... params) {
			// Runs off the main thread and reads the current card, so a card swapped in by
			// updateCard after this task was created would be the one sent.
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("hospitalCode", hospitalCode);
			values.put("patientName", card.patientName);
			values.put("cardNo", card.cardNo);
			return HttpApiJieyi.postMapModel(JieyiLisReport.class, "his/labReport",
					values);
		}

		@Override
		public void onPostExecute(
				ResultModel<ArrayList<JieyiLisReport>> result) {
			super.onPostExecute(result);
			if (isViewDestroyed(ReportFragment.this) || generation != loadGeneration) {
				return;
			}
			// The count rises even for failed or empty replies, so the loading view still closes
			// when a hospital returns nothing.
			ReportFragment.this.completedCount++;
			// Only a reply with statue 1 and a non-empty list is merged; anything else just counts
			// as finished.
			if (result != null && result.statue == 1 && result.list != null
					&& result.list.size() > 0) {
				List<JieyiReportVo> vos = toLisReportsFor(
						ReportFragment.this, result.list, hospitalCode);
				if (vos != null && vos.size() > 0) {
					getReports(ReportFragment.this).addAll(vos);
					sortReportsFor(ReportFragment.this,
							getReports(ReportFragment.this));
					adapter.setData(getReports(ReportFragment.this));
				}
			}

			// Example: with three hospital codes, the third reply to arrive makes the count equal
			// 3, hides the loading view and shows the empty view if no reply added a report.
			if (getCompletedCount(ReportFragment.this) == hospitalCount) {
				hideLoadView();
				if (getReports(ReportFragment.this).size() == 0) {
					showEmptyView();
				}
			}
			// Stops the pull-to-refresh animation after every reply, not only the last.
			listView.stopRefresh();
		}
	}

	private class GetExamReportTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {
		public String hospitalCode;
		public int hospitalCount;

		private final int generation = loadGeneration;

		public GetExamReportTask(String hospitalCode, int hospitalCount) {
			this.hospitalCode = hospitalCode;
			this.hospitalCount = hospitalCount;
		}

		@Override
		public ResultModel<ArrayList<JieyiRisReport>> doInBackground(
				Void... params) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("hospitalCode", hospitalCode);
			values.put("patientName", card.patientName);
			values.put("cardNo", card.cardNo);
			return HttpApiJieyi.postMapModel(JieyiRisReport.class, "his/examReport",
					values);
		}

		@Override
		public void onPostExecute(
				ResultModel<ArrayList<JieyiRisReport>> result) {
			super.onPostExecute(result);
			Log.e("reportResult", "examReport******hospitalCode=" + hospitalCode);
			// Exam and lab tasks share completedCount, but only one kind runs per fragment because
			// reportType picks the loader.
			if (isViewDestroyed(ReportFragment.this) || generation != loadGeneration) {
				return;
			}
			ReportFragment.this.completedCount++;
			if (result != null && result.statue == 1 && result.list != null
					&& result.list.size() > 0) {
				List<JieyiReportVo> vos = toRisReportsFor(
						ReportFragment.this, result.list, hospitalCode, "1");
				if (vos != null && vos.size() > 0) {
					getReports(ReportFragment.this).addAll(vos);
					sortReportsFor(ReportFragment.this,
							getReports(ReportFragment.this));
					adapter.setData(getReports(ReportFragment.this));
				}
			}
			Log.e("examReport", "hospitals=" + hospitalCount + "***count="
					+ completedCount + "***hospitalCode=" + hospitalCode);
			if (getCompletedCount(ReportFragment.this) == hospitalCount) {
				hideLoadView();
				if (getReports(ReportFragment.this).size() == 0) {
					showEmptyView();
				}
			}
			listView.stopRefresh();
		}
	}

	private class GetBlReportTask extends
			AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {
		public String hospitalCode;
		public int hospitalCount;

		private final int generation = loadGeneration;

		public GetBlReportTask(String hospitalCode, int hospitalCount) {
			this.hospitalCode = hospitalCode;
			this.hospitalCount = hospitalCount;
		}

		@Override
		public ResultModel<ArrayList<JieyiRisReport>> doInBackground(
				Void... params) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("hospitalCode", hospitalCode);
			values.put("patientName", card.patientName);
			values.put("cardNo", card.cardNo);
			return HttpApiJieyi.postMapModel(JieyiRisReport.class, "his/blReport",
					values);
		}

		@Override
		public void onPostExecute(
				ResultModel<ArrayList<JieyiRisReport>> result) {
			super.onPostExecute(result);
			Log.e("reportResult", "blReport******hospitalCode=" + hospitalCode);
			if (isViewDestroyed(ReportFragment.this) || generation != loadGeneration) {
				return;
			}
			// These replies add entries but leave completedCount and the loading view untouched,
			// so they may arrive after the loading view has closed and still be merged in.
			if (result != null && result.statue == 1 && result.list != null
					&& result.list.size() > 0) {
				List<JieyiReportVo> vos = toRisReportsFor(
						ReportFragment.this, result.list, hospitalCode, "2");
				getReports(ReportFragment.this).addAll(vos);
				sortReportsFor(ReportFragment.this,
						getReports(ReportFragment.this));
				adapter.setData(getReports(ReportFragment.this));
			}
		}
	}

	private class GetECGReport extends
			AsyncTask<Void, Void, ResultModel<ArrayList<JieyiRisReport>>> {
		private final int generation = loadGeneration;

		@Override
		public ResultModel<ArrayList<JieyiRisReport>> doInBackground(
				Void... params) {
			// Queries by card number alone, with no hospital code, so this one request covers the
			// card regardless of its issuers.
			final String barCode = card.cardNo;
			return HttpApiJieyi.requestListModel(JieyiRisReport.class, "ecg?barCode="
					+ barCode, 3);
		}

		@Override
		public void onPostExecute(
				ResultModel<ArrayList<JieyiRisReport>> result) {
			super.onPostExecute(result);
			Log.e("reportResult", "ecgReport");
			if (isViewDestroyed(ReportFragment.this) || generation != loadGeneration) {
				return;
			}
			if (result.statue == 1 && result.list != null
					&& result.list.size() > 0) {
				List<JieyiReportVo> vos = toRisReportsFor(
						ReportFragment.this, result.list, "", "1");
				if (vos != null && vos.size() > 0) {
					getReports(ReportFragment.this).addAll(vos);
					sortReportsFor(ReportFragment.this,
							getReports(ReportFragment.this));
					adapter.setData(getReports(ReportFragment.this));
				}
			}
		}
	}

	public final void loadAllReports() {
		// Raises the generation first so that tasks from any previous load are ignored and the new
		// tasks capture the new value.
		LogSingleton.getInstance().saveServiceLog("C03");
		loadGeneration++;
		final String hospitalCodes = card != null ? card.issuer : "";
		if (!TextUtils.isEmpty(hospitalCodes)) {
			// The issuer string is split on commas and deduplicated, so a repeated code yields
			// only one request.
			List<String> hospitalList = DataUtil
					.toDistinctList(hospitalCodes.split(","));
			List<String> orgList = LocalDataUtil.getInstance()
					.getCodesByOrgCodes(hospitalList);
			// Only codes that pass the fixed list in filterSupportedCodes get a bl request; the
			// others get exam requests only.
			List<String> newList = filterSupportedCodes(orgList);
			if (orgList.isEmpty()) {
				showEmptyView();
			} else {
				showLoadView();
			}
			// Launched even when no hospital code maps, so an ECG result can still replace the
			// empty view's content.
			new GetECGReport().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			for (String item : orgList) {
				// Each exam task is told the total count so that the last one to finish can end
				// the loading state.
				new GetExamReportTask(item, orgList.size())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			for (String item : newList) {
				new GetBlReportTask(item, newList.size())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			showEmptyView();
		}
	}

	public final void loadLabReports() {
		LogSingleton.getInstance().saveServiceLog("C02");
		loadGeneration++;
		String hospitalCodes = card != null ? card.issuer : "";
		if (!TextUtils.isEmpty(hospitalCodes)) {
			List<String> hospitalCodeList = DataUtil
					.toDistinctList(hospitalCodes.split(","));
			List<String> orgList = LocalDataUtil.getInstance()
					.getCodesByOrgCodes(hospitalCodeList);
			// With no mapped codes no task runs, so the empty view must be shown here or it would
			// never appear.
			if (orgList.isEmpty()) {
				showEmptyView();
			} else {
				showLoadView();
			}
			for (String item : orgList) {
				new GetLabReportTask(item, orgList.size())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			showEmptyView();
		}
	}

	public final List<JieyiReportVo> toRisReports(List<JieyiRisReport> risReports,
			String hospitalCode, String type) {
		List<JieyiReportVo> vos = new ArrayList<JieyiReportVo>();
		// Null or empty type defaults to "1".
		type = TextUtils.isEmpty(type) ? "1" : type;
		for (JieyiRisReport report : risReports) {
			// Reports without a patient object are skipped, so the result can be shorter than the
			// input.
			if (report.patient != null) {
				JieyiReportVo vo = new JieyiReportVo();
				vo.labName = report.examName;
				// Both name fields hold the exam name so the adapter can read either.
				vo.examName = vo.labName;
				vo.examView = report.examView;
				vo.reportDt = report.reportDate;
				vo.createDt = report.createDate;
				vo.risReport = report;
				// A known hospital code gives the title; otherwise the report's own rpOrg code is
				// looked up instead.
				if (!TextUtils.isEmpty(hospitalCode)){
					vo.orgName = LocalDataUtil.getInstance().getTitleByCode(
							hospitalCode);
				}else{
					vo.orgName = LocalDataUtil.getInstance().getTitleByOrgCode(
							report.rpOrg);
				}
				vo.reportViewType = type;
				vo.diagnose = report.diagnose;
				vo.diagnoseOpinion = report.diagnoseOpinion;
				vo.pacs = report.pacs;
				vos.add(vo);
			}
		}
		return vos;
	}

	public final List<JieyiReportVo> toLisReports(List<JieyiLisReport> lisReports,
			String hospitalCode) {
		List<JieyiReportVo> vos = new ArrayList<JieyiReportVo>();
		for (JieyiLisReport lisReport : lisReports) {
			// Entries without a conventionalReport are dropped.
			if (lisReport.conventionalReport != null) {
				JieyiReportVo vo = new JieyiReportVo();
				// Falls back to the sample name when the lab name is empty.
				if (!TextUtils.isEmpty(lisReport.labName)) {
					vo.labName = lisReport.labName;
				} else {
					vo.labName = lisReport.labSampleName;
				}
				vo.reportDt = lisReport.reportDate;
				vo.createDt = lisReport.createDate;
				vo.lisReport = lisReport;
				vo.orgName = LocalDataUtil.getInstance().getTitleByCode(
						hospitalCode);
				// Lab entries are tagged "01", which differs from the "1"/"2" tags on exam
				// entries.
				vo.reportViewType = "01";
				vos.add(vo);
			}
		}
		return vos;
	}

	// Newest report first; entries without a report date come last and keep their order
	public final void sortReports(List<JieyiReportVo> source) {
		// Collections.sort is stable, so when both dates are empty compare returns 0 and the
		// entries keep their arrival order.
		Collections.sort(source, new Comparator<JieyiReportVo>() {
			@Override
			public int compare(JieyiReportVo lhs, JieyiReportVo rhs) {
				int result = 0;
				if (!JieyiTextUtil.isEmptyValue(lhs.reportDt)
						&& !JieyiTextUtil.isEmptyValue(rhs.reportDt)) {
					// Arguments are reversed to get a descending order: if lhs holds the larger
					// value, the result is negative and lhs comes first.
					result = rhs.reportDt.compareTo(lhs.reportDt);
				} else if (JieyiTextUtil.isEmptyValue(lhs.reportDt) != JieyiTextUtil
						.isEmptyValue(rhs.reportDt)) {
					// Example: lhs empty and rhs set gives 1, so lhs moves after rhs.
					result = JieyiTextUtil.isEmptyValue(lhs.reportDt) ? 1 : -1;
				}
				return result;
			}
		});
	}

	public void updateCard(JieyiCard card) {
		if (adapter != null) {
			adapter.clearData();
		}
		// A null card shows the empty view but keeps the previous card and reports.
		if (card != null) {
			this.card = card;
			reports.clear();
			completedCount = 0;
			dataLoaded = false;
			// Reloads at once only if the fragment is already resumed and visible; otherwise the
			// load waits for those callbacks.
			loadDataIfReady();
		} else {
			showEmptyView();
		}
	}

	// Keeps only the hospital codes that are queried for bl reports
	public final List<String> filterSupportedCodes(List<String> source) {
		List<String> result = new ArrayList<String>();
		// Null or empty input gives an empty list, so no bl request is started.
		if (source != null && source.size() > 0) {
			for (String item : source) {
				if (TextUtils.equals(item, "42504704X00")
						|| TextUtils.equals(item, "425047103")
						|| TextUtils.equals(item, "310112204")) {
					result.add(item);
				}
			}
		}
		return result;
	}

	// Number of finished lab/exam report requests
	public int completedCount;

	// Bumped on every load so replies from an earlier batch are ignored
	private int loadGeneration;

	/**
	 * Static accessors give the inner task classes access to fragment state; they add no logic
	 * beyond reading or forwarding.
	 */
	public static boolean isViewDestroyed(ReportFragment f) {
		return f.viewDestroyed;
	}

	public static int getCompletedCount(ReportFragment f) {
		return f.completedCount;
	}

	public static int increaseCompletedCount(ReportFragment f) {
		return f.completedCount++;
	}

	/**
	 * Returns the live list, not a copy, so callers mutate the fragment's own reports.
	 */
	public static ArrayList getReports(ReportFragment f) {
		return f.reports;
	}

	public static List toLisReportsFor(ReportFragment f, List lisReports,
			String hospitalCode) {
		return f.toLisReports(lisReports, hospitalCode);
	}

	public static void sortReportsFor(ReportFragment f, List source) {
		f.sortReports(source);
	}

	/**
	 * Takes raw lists, so the element type is not checked at compile time; callers must pass
	 * JieyiRisReport items.
	 */
	public static List toRisReportsFor(ReportFragment f, List risReports,
			String hospitalCode, String type) {
		return f.toRisReports(risReports, hospitalCode, type);
	}

}
