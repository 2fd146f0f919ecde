/*
 * Builds one combined list of lab and exam reports for the current user across all of the user's
 * cards, with a drop-down filter over report type. GetDataTask first lists the cards for the
 * user's identity number. It splits each card's issuer into codes, maps each code to a hospital
 * code, and queries the lab and/or exam endpoint as chosen by reportSource. The replies are
 * converted into JieyiReportVo and merged. onPostExecute fills the adapter and decides whether
 * load-more stays enabled. The filter popup changes reportSource and reloads through onRefresh.
 * reportSource, pageNo, isLoadMore and task are shared between the UI callbacks and the task.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.FilterAdapter;
import com.dallavan.hcn.jieyi.adapter.report.JieyiReportAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiLisReport;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiRisReport;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 检验检查报告查询
 */
public class ReportActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    /**
     * Backing list handed to the adapter. Later changes go through adapter.clearData and
     * adapter.addData.
     */
    List<JieyiReportVo> datas = new ArrayList<JieyiReportVo>();
    JieyiReportAdapter adapter;
    WaterDropListView waterDropListView;
    ProgressBar emptyProgress;
    /**
     * Built once, either lazily or by the showPopupWindow(false) call in findView, and reused on
     * every tap of the title.
     */
    private PopupWindow mPopView;
    /**
     * The action bar's private title arrow, read by reflection in initActionBar so it can be
     * rotated.
     */
    private View arrow;
    /**
     * 数据列表数据页码和页面大小
     */
    int pageNo = 1;
    /**
     * Not sent with any request. It is only compared with the number of returned items to decide
     * whether load-more stays enabled.
     */
    int pageSize = 50;

    /**
     * The single current load. onRefresh, onLoadMore and the error button each pass it to
     * AsyncTaskUtil.cancelTask before replacing it.
     */
    GetDataTask task;

    /**
     * 是否属于加载更多操作
     */
    boolean isLoadMore = false;
    FilterAdapter filterAdater;
    GridView grid_filter;
    boolean registerReceiver = false;
    View layoutView;
    LayoutInflater mLayoutInflater; // 取得LayoutInflater对象
    /**
     * "00" queries both lab and exam reports, "01" only lab reports, and "02" only exam reports.
     * It is set from the filter grid position.
     */
    String reportSource = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_waterlist_searchbar);

        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        findView();


        // The first load is started directly rather than through onRefresh, so pageNo and
        // isLoadMore keep their initial values.
        task = new GetDataTask();
        task.execute(reportSource);

        registerReceiver = true;
    }

    @Override
    public void findView() {
        initActionBar();

        emptyProgress = (ProgressBar) findViewById(R.id.emptyProgress);
        adapter = new JieyiReportAdapter(baseContext, datas);
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        waterDropListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        waterDropListView.setAdapter(adapter);
        // 下拉刷新与加载更多回调
        waterDropListView.setWaterDropListViewListener(this);
        // 关闭上拉加载更多
        waterDropListView.setPullLoadEnable(false);
        // The error button reruns the load with the current reportSource, through
        // mErrorClickListener.
        mEmptyLayout = new EmptyLayout(baseContext, waterDropListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        mEmptyLayout.setEmptyMessage("暂无您的报告信息\n", R.id.textViewMessage);

        layoutView = findViewById(R.id.layoutView);

        // Passing false builds the popup and its filter grid without showing it.
        showPopupWindow(false);
    }


    private void initActionBar() {
        findActionBar();
        actionBar.setTitleClick("全部报告", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(true);
            }
        });

        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                back();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        // Reads BsoftActionBar's private "arrow" field via reflection. If the lookup fails, the
        // exception is printed and arrow stays null.
        Field field;
        try {
            field = BsoftActionBar.class.getDeclaredField("arrow");
            field.setAccessible(true);
            arrow = (View) field.get(actionBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次加载，以及下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets paging and empties the adapter before starting a fresh load with the current
        // reportSource. filterReports also relies on this method.
        pageNo = 1;
        isLoadMore = false;
        adapter.clearData();
        AsyncTaskUtil.cancelTask(task);
        task = new GetDataTask();
        task.execute(reportSource);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Only reachable once onPostExecute has enabled pull-load, which happens when the last
        // batch had exactly pageSize items.
        ++pageNo;
        AsyncTaskUtil.cancelTask(task);
        task = new GetDataTask();
        task.execute(reportSource);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(task);
    }

    /**
     * 获取数据
     */
    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<JieyiReportVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected ResultModel<ArrayList<JieyiReportVo>> doInBackground(String... params) {
            // Only reportSource is consulted below.
            String s = params[0];
            ResultModel<ArrayList<JieyiReportVo>> resultModel = new ResultModel<>();
            List<JieyiReportVo> list = new ArrayList<>();
            //1.获取所有卡
            HashMap<String, Object> cardsPara = new HashMap<>();
            // Step 1: list every card bound to the user's identity number. A null result, a
            // statue other than 1, or an empty list all take the same "no records" path below.
            cardsPara.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<ArrayList<JieyiCard>> cardsResult = HttpApiJieyi.postMapModel(JieyiCard.class,
                    "pay/person/listCard", cardsPara);
            // Stays null unless the reply exists, has statue 1 and has a non-empty list. All other
            // cases end in the statue 3 "no records" result.
            List<JieyiCard> cards = null;
            if (cardsResult != null) {
                if (cardsResult.statue == 1) {
                    if (cardsResult.list != null && cardsResult.list.size() > 0) {
                        cards = cardsResult.list;
                    }
                }
            }
            //2.获取所有报告
            if (cards != null && cards.size() > 0) {
                //获取所有医院
                List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
                for (JieyiCard card : cards) {
                    //2.1转换出医院
                    String hospitalCodes = card.issuer;
                    if (!StringUtil.isEmpty(hospitalCodes)) {
                        // issuer holds comma-separated codes. For example, "A,B" leads to two
                        // hospital lookups, and a code whose lookup returns an empty value is
                        // skipped.
                        String[] codes = hospitalCodes.split(",");
                        if (codes != null && codes.length > 0) {
                            for (String code : codes) {
                                String hospitalCode = LocalDataUtil.getInstance().getCodeByOrgCodePrefix(code, hospitals);
                                if (!StringUtil.isEmpty(hospitalCode)) {
                                    // The same hospital, name and card parameters are sent to both
                                    // the lab and the exam endpoint.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("hospitalCode", hospitalCode);
                                    map.put("patientName", card.patientName);
                                    map.put("cardNo", card.cardNo);
                                    //2.2检验报告检查报告
                                    if (reportSource.equals("00") || reportSource.equals("01")) {
                                        ResultModel<ArrayList<JieyiLisReport>> listResultModel = HttpApiJieyi.postMapModel(
                                                JieyiLisReport.class, "pay/his/labReport", map);
                                        // A failed reply for one hospital is skipped silently, so
                                        // the other hospitals' reports still appear.
                                        if (listResultModel.statue == 1) {
                                            if (listResultModel.list != null && listResultModel.list.size() > 0) {
                                                List<JieyiReportVo> reportVos = convertReport(listResultModel.list, hospitalCode);
                                                if (reportVos != null && reportVos.size() > 0) {
                                                    list.addAll(reportVos);
                                                }
                                            }
                                        }
                                    }
                                    if (reportSource.equals("00") || reportSource.equals("02")) {
                                        ResultModel<ArrayList<JieyiRisReport>> listResultModel = HttpApiJieyi.postMapModel(
                                                JieyiRisReport.class, "pay/his/examReport", map);
                                        if (listResultModel.statue == 1) {
                                            if (listResultModel.list != null && listResultModel.list.size() > 0) {
                                                List<JieyiReportVo> reportVos = convertRisReport(listResultModel.list, hospitalCode);
                                                if (reportVos != null && reportVos.size() > 0) {
                                                    list.addAll(reportVos);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //3.报告添加到列表
                if (list.size() > 0) {
                    resultModel.list = new ArrayList<>();
                    resultModel.list.addAll(list);
                    resultModel.statue = 1;
                } else {
                    resultModel.statue = 3;
                    resultModel.message = "暂无记录,下拉刷新重试";
                }
            } else {
                resultModel.statue = 3;
                resultModel.message = "暂无记录，下拉刷新重试";
            }
            return resultModel;
        }

        @Override
        protected void onPostExecute(ResultModel<ArrayList<JieyiReportVo>> result) {
            super.onPostExecute(result);
            closeLoadingDialog();
            if (result != null) {
                if (result.statue == 1) {
                    // On a refresh or first load, the adapter is emptied again so only this result
                    // is shown. During load-more, rows are appended instead.
                    if (!isLoadMore) {
                        adapter.clearData();
                    }
                    if (result.list != null && result.list.size() > 0) {
                        adapter.addData(result.list);
                        // Everything is fetched in one pass, so load-more is enabled only if the
                        // merged list has exactly 50 items. For example, 50 items enable it and 30
                        // disable it.
                        isLoadMore = (result.list.size() == pageSize);
                    } else {
                        // doInBackground never returns statue 1 with an empty list.
                        if (isLoadMore) {
                            isLoadMore = false;
                            Toast.makeText(baseContext, "没有更多报告啦", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            showEmptyView();
                        }
                    }
                    waterDropListView.setPullLoadEnable(isLoadMore);
                } else {
                    showEmptyView();
                }
            } else {
                showEmptyView();
            }
            // Both pull indicators are stopped on every outcome, so neither stays spinning after
            // an error.
            waterDropListView.stopRefresh();
            waterDropListView.stopLoadMore();
        }
    }

    /**
     * Drops lab items whose conventionalReport is null. The title falls back to labSampleName when
     * labName is empty, and each item is tagged "01" as an ordinary lab report.
     */
    private List<JieyiReportVo> convertReport(List<JieyiLisReport> datas, String hospitalCode) {
        List<JieyiReportVo> result = new ArrayList<>();
        for (JieyiLisReport report : datas) {
            if (report.conventionalReport != null) {
                JieyiReportVo vo = new JieyiReportVo();
                if (!TextUtils.isEmpty(report.labName)) {
                    vo.labName = report.labName;
                } else {
                    vo.labName = report.labSampleName;
                }
                vo.reportDt = report.reportDate;
                vo.createDt = report.createDate;
                vo.lisReport = report;
                vo.orgName = LocalDataUtil.getInstance().getTitleByCode(hospitalCode);
                vo.reportViewType = "01"; //表示是普通检验报告
                result.add(vo);
            }
        }
        return result;
    }


    /**
     * Keeps only exam items with a non-null patient and tags them "1". labName is filled with
     * examName so the shared list can show a title for these rows too.
     */
    private List<JieyiReportVo> convertRisReport(List<JieyiRisReport> datas, String hospitalCode) {
        List<JieyiReportVo> result = new ArrayList<>();
        for (JieyiRisReport report : datas) {
            if (report.patient != null) {
                JieyiReportVo vo = new JieyiReportVo();
                vo.labName = report.examName;
                vo.examName = report.examName;
                vo.examView = report.examView;
                vo.reportDt = report.reportDate;
                vo.createDt = report.createDate;
                vo.risReport = report;
                vo.orgName = LocalDataUtil.getInstance().getTitleByCode(hospitalCode);
                vo.reportViewType = "1";
                vo.diagnose = report.diagnose;
                vo.diagnoseOpinion = report.diagnoseOpinion;
                vo.pacs = report.pacs;
                result.add(vo);

            }

        }
        return result;
    }

    /**
     * 筛选方法
     */
    private void filterReports(String title) {
        actionBar.setTitle(title);
        onRefresh();
    }

    /**
     * 是否显示筛选框
     */
    private void showPopupWindow(boolean show) {
        if (mPopView == null) {
            mPopView = createPopWindow();
        }

        if (show) {
            // Hides the soft keyboard first, so the popup is not laid out under it.
            View view = getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }

            // The dimming overlay appears only when the rotation animation ends. See arrowAnim.
            arrowAnim(show);

            // The popup is anchored just below the action bar.
            mPopView.showAsDropDown(actionBar);
        }
    }

    /**
     * 标题箭头旋转动画，展开时在动画结束后显示遮罩
     */
    private void arrowAnim(boolean show) {
        if (show) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation",
                    0f, 180f);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation",
                    180f, 0f);
            animator.start();
        }
    }

    /**
     * The popup is focusable and outside-touchable and has a transparent ColorDrawable background,
     * so a tap outside it dismisses it.
     */
    public PopupWindow createPopWindow() {
        View view = LayoutInflater.from(baseContext).inflate(
                R.layout.layout_report_filter, null);
        initView(view);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popAnims);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        // Every dismissal turns the arrow back and hides the overlay. This pairs with
        // arrowAnim(true) in showPopupWindow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnim(false);
                layoutView.setVisibility(View.GONE);
            }
        });

        return popupWindow;
    }


    /**
     * Grid positions map to report sources: 0 is "00", 1 is "01" and 2 is "02". The initial
     * selection "全部报告" matches the starting reportSource "00".
     */
    private void initView(View view) {
        String[] s = {"全部报告", "检验报告", "检查报告"};
        final List<String> filters = Arrays.asList(s);
        grid_filter = (GridView) view.findViewById(R.id.grid);
        filterAdater = new FilterAdapter(baseContext, filters, 2);
        filterAdater.setCurrentFilter("全部报告");
        grid_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String filter = filters.get(position);
                String lastTag = filterAdater.getCurrentFilter();
                // Tapping the filter that is already selected only closes the popup, so no reload
                // happens.
                if (lastTag.equals(filter)) {
                    mPopView.dismiss();
                } else {
                    switch (position) {
                        case 0:
                            reportSource = "00";
                            break;
                        case 1:
                            reportSource = "01";
                            break;
                        case 2:
                            reportSource = "02";
                            break;

                    }
                    filterAdater.setCurrentFilter(filter);
                    filterAdater.notifyDataSetChanged();
                    actionBar.setTitle(filter);
                    mPopView.dismiss();
                    // filterReports runs after reportSource has been updated, so the new load uses
                    // the chosen source.
                    filterReports(filter);
                }
            }
        });

        grid_filter.setAdapter(filterAdater);
    }

    /**
     * Retries with the current reportSource without resetting pageNo, isLoadMore or the adapter's
     * rows.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AsyncTaskUtil.cancelTask(task);
            task = new GetDataTask();
            task.execute(reportSource);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses the foreground.
        hidekybroad();
    }
}
