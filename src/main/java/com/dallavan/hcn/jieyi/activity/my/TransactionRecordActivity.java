/*
 * Shows the current user's payment transactions in a pull-to-refresh list, sorted newest first.
 * PMTransactionRecordTask first fetches the cards bound to the user's ID number, then queries
 * orders for each card with statuses 4, 6 and 7 and merges them; with no cards it queries by the
 * user's own ID number. onPostExecute replaces the list contents with the sorted result, or shows
 * the empty or error view. Refresh, load-more and the error button each start a new task.
 * pageNumber is read only when deciding whether an empty result shows the empty view.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.view.BsoftActionBar;
import com.app.tanklib.view.EmptyLayout;
import com.app.tanklib.waterdroplistview.WaterDropListView;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.TransactionRecordAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 交易记录
 */
public class TransactionRecordActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    private WaterDropListView lv_listView;
    private List<JieyiPayOrder> list_transaction;
    private TransactionRecordAdapter transactionRecordAdapter;
    private int pageNumber = 1;
    public int pageSize = 5;
    private PMTransactionRecordTask pmTransactionRecordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transactionrecord);

        findView();
        initIDListener();

        initData();
    }

    private void initIDListener() {
        lv_listView = (WaterDropListView) findViewById(R.id.waterDropListView);
        lv_listView.setWaterDropListViewListener(this);
    }

    private void initData() {
        lv_listView.setPullLoadEnable(false);
        lv_listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_listView.setWaterDropListViewListener(this);
        lv_listView.setPullLoadEnable(true);
        // The empty layout wraps the list view, and its error button starts the same task again.
        mEmptyLayout = new EmptyLayout(baseContext, lv_listView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        mEmptyLayout.setEmptyViewRes(R.layout.my_view_empty);
        mEmptyLayout.setEmptyMessage("暂无交易记录", R.id.textViewMessage);
        list_transaction = new ArrayList<>();
        transactionRecordAdapter = new TransactionRecordAdapter(baseContext, list_transaction);
        lv_listView.setAdapter(transactionRecordAdapter);
        // Load-more ends up disabled here. Only a non-empty successful result turns it back on.
        lv_listView.setPullLoadEnable(false);

        // With no network no task starts, so the list stays empty and no message is shown.
        if (CommonUtil.isNetworkAvailable(this)) {
            pmTransactionRecordTask = new PMTransactionRecordTask();
            pmTransactionRecordTask.execute();
        }
    }

    @Override
    public void findView() {
        findActionBar();

        actionBar.setTitle("交易记录");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View view) {
                back();
            }
        });

    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        pmTransactionRecordTask = new PMTransactionRecordTask();
        pmTransactionRecordTask.execute();
    }

    @Override
    public void onLoadMore() {
        // The task fetches the full record set whatever the page number, and onPostExecute clears
        // the list first, so load-more reloads everything. With pageNumber at 2 or more, an empty
        // result refreshes the adapter with an empty list instead of showing the empty view.
        pageNumber++;
        pmTransactionRecordTask = new PMTransactionRecordTask();
        pmTransactionRecordTask.execute();
    }

    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pmTransactionRecordTask = new PMTransactionRecordTask();
            pmTransactionRecordTask.execute();
        }
    };

    class PMTransactionRecordTask extends AsyncTask<Void, Void, ResultModel<List<JieyiPayOrder>>> {
        @Override
        protected ResultModel<List<JieyiPayOrder>> doInBackground(Void... voids) {
            ResultModel<List<JieyiPayOrder>> data = new ResultModel<>();
            List<JieyiPayOrder> list = new ArrayList<>();

            //获取当前用户绑定的所有卡
            HashMap<String, Object> cardsPara = new HashMap<>();
            // Requires a logged-in user. A null currentUser throws here on the background thread.
            cardsPara.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<ArrayList<JieyiCard>> cardsResult = HttpApiJieyi.postMapModel(JieyiCard.class, "pay/person/listCard", cardsPara);
            List<JieyiCard> cards = null;
            // Cards are used only on statue 1 with a non-empty list. Any failure, null result or
            // empty card list falls through to the single query by the user's own ID number.
            if (cardsResult != null) {
                if (cardsResult.statue == 1) {//成功
                    if (cardsResult.list != null && cardsResult.list.size() > 0) {
                        cards = cardsResult.list;
                    }
                }
            }
            //存在卡时按每张卡查询，否则按当前用户证件号查询
            if (cards != null && cards.size() > 0) {
                // The same status filter list is sent with every per-card query.
                List<Integer> statues = new ArrayList<>();
                statues.add(4);
                statues.add(6);
                statues.add(7);
                for (JieyiCard card : cards) {
                    HashMap<String, Object> para = new HashMap<>();
                    para.put("identifyNo", card.identifyNo);
                    para.put("status", statues);
                    ResultModel<ArrayList<JieyiPayOrder>> reuslt = HttpApiJieyi.postMapModel(JieyiPayOrder.class, "pay/query", para);
                    // A failed or empty per-card query is skipped, and orders from the other cards
                    // still count.
                    if (reuslt != null) {
                        if (reuslt.statue == 1) {//成功
                            if (reuslt.list != null && reuslt.list.size() > 0) {
                                list.addAll(reuslt.list);
                            }
                        }
                    }
                }
                // For example, two cards returning 3 and 0 orders give a merged list of 3 with
                // statue 1. If both return 0, statue is 3 with "暂无记录", which onPostExecute treats
                // as not 1 and shows the error view.
                if (list.size() > 0) {
                    data.list = new ArrayList<>();
                    data.list.addAll(list);
                    data.statue = 1;
                } else {
                    data.statue = 3;
                    data.message = "暂无记录";
                }
            } else {
                HashMap<String, Object> para = new HashMap<>();
                para.put("identifyNo", AppApplication.currentUser.identifyNo);
                // The fallback passes the service result through unchanged and sends no status
                // filter.
                data = HttpApiJieyi.postMapModel(JieyiPayOrder.class, "pay/query", para);
            }

            return data;
        }

        @Override
        protected void onPostExecute(ResultModel<List<JieyiPayOrder>> listResultModel) {
            closeLoadingDialog();
            // The displayed list is cleared on every result, so each load replaces the contents
            // rather than appending to them.
            list_transaction.clear();
            if (listResultModel.statue == 1) {
                if (listResultModel.list != null) {
                    if (listResultModel.list.size() == 0 && pageNumber == 1) {
                        showEmptyView();
                    } else {
                        lv_listView.setPullLoadEnable(true);
                        list_transaction.addAll(sort(listResultModel.list));
                        transactionRecordAdapter.refresh(list_transaction);
                    }
                } else {
                    showEmptyView();
                }

            } else {
                showErrorView();
            }
            // Both the refresh and load-more indicators are stopped, whichever one started the
            // task.
            lv_listView.stopRefresh();
            lv_listView.stopLoadMore();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
    }

    /**
     * Sorts the given list in place and returns the same instance. createDate is parsed as
     * "yyyy-MM-dd HH:mm:ss", and d2 is compared with d1, so an order created later sorts ahead of
     * an earlier one.
     */
    private List<JieyiPayOrder> sort(List<JieyiPayOrder> list) {
        Collections.sort(list, new Comparator<JieyiPayOrder>() {
            @Override
            public int compare(JieyiPayOrder t1, JieyiPayOrder t2) {
                //按时间降序
                Date d1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", t1.createDate);
                Date d2 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", t2.createDate);
                return d2.compareTo(d1);
            }
        });
        return list;
    }
}
