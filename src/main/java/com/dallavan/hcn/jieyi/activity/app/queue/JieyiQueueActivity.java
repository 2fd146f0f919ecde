/*
 * Shows the user's queue entries in a pull-to-refresh list. onCreate and each refresh call
 * loadData, which cancels any running GetDataTask and starts a new one. The task either builds one
 * request from the card and hospital passed in the intent, or fetches the user's cards and builds
 * one request per card and matching hospital code, then posts the requests to "his/patientQueues".
 * onPostExecute drops entries matched by cloudDepartments, fills the adapter or shows the empty
 * layout, and offers the bind-card screen when no usable card was found. onStop cancels an
 * unfinished task and onRestart starts it again in the same load mode.
 */
package com.dallavan.hcn.jieyi.activity.app.queue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.JieyiQueueMyAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.CloudDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCardRequest;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiQueue;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiQueueRequest;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogSingleton;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * The refresh listener only does work in onRefresh, because findView turns load-more off.
 */
public class JieyiQueueActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {
    public WaterDropListView listView;
    public ProgressBar progressBar;
    public LinearLayout noDataLayout;
    public TextView emptyText;
    public JieyiQueueMyAdapter adapter;

    public JieyiHospital hospital;
    public JieyiCard card;
    public List<CloudDepartment> cloudDepartments;

    public String from;
    public int appType;

    /**
     * Boxed, but it starts as false, so the unboxing test in onPostExecute never meets null.
     */
    public Boolean noCardWarned = false;//无卡绑定提示只显示一次

    //数据
    public List<JieyiQueue> queues = new ArrayList<>();

    /**
     * Holds the most recent task; every new load asks AsyncTaskUtil to cancel it first, so at most
     * one load is meant to report into the list.
     */
    public GetDataTask dataTask;

    /**
     * Written by onStop when a load was cut short and cleared again by onRestart.
     */
    private boolean reloadOnRestart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_queue);
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            // Defaults to -1 when there is no "app" extra, which falls in the appType <= 0 range
            // the back handling checks.
            appType = intent.getIntExtra("app", -1);
            hospital = (JieyiHospital) intent.getSerializableExtra("hospital");
            card = (JieyiCard) intent.getSerializableExtra("card");
            // The cast is unchecked; the list is read only in onPostExecute, to filter queue
            // entries by deptCode.
            cloudDepartments = (ArrayList<CloudDepartment>) intent.getSerializableExtra("cloud");
        }
        findView();
        // The first load uses mode 0, so a progress dialog shows instead of the pull-to-refresh
        // header.
        loadData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads in mode 0 without checking requestCode, including the reply from
        // BindCardActivity (request 110).
        if (resultCode == Activity.RESULT_OK) {
            AsyncTaskUtil.cancelTask(dataTask);
            dataTask = new GetDataTask(0);
            dataTask.execute();
        }
    }

    @Override
    public void onBackPressed() {//点击返回按钮
        super.onBackPressed();
        // Same rule as the action-bar back action: a screen opened from a push with appType <= 0
        // starts MainTabActivity after finishing itself.
        if (TextUtils.equals(from, "push") && appType <= 0) {
            startActivity(new Intent(this, MainTabActivity.class));
        }
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("排队等待");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                if (TextUtils.equals(from, "push") && appType <= 0) {
                    startActivity(new Intent(JieyiQueueActivity.this, MainTabActivity.class));
                }
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // The adapter is built on the queues list, but later loads change its content only through
        // setQueues and clearQueues.
        adapter = new JieyiQueueMyAdapter(this, queues);
        progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyText.setText("暂无您的排队信息，下拉刷新");

        listView = (WaterDropListView) findViewById(R.id.waterDropListView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setWaterDropListViewListener(this);
        // Load-more is off, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
        // Mode 1 skips the progress dialog; onPostExecute ends this load with listView.stopRefresh
        // instead.
        loadData(1);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        AsyncTaskUtil.cancelTask(dataTask);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A task running when the activity stops is cancelled and started again on restart.
        reloadOnRestart = !AsyncTaskUtil.isTaskFinished(dataTask);
        AsyncTaskUtil.cancelTask(dataTask);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (reloadOnRestart) {
            reloadOnRestart = false;
            // dataTask cannot be null here, because onCreate always starts a task before any stop.
            if (dataTask.loadMode == 0) {
                // The interrupted mode-0 task may have left its progress dialog open, so it is
                // closed before loadData opens a new one.
                dismissProgressDialog();
            }
            loadData(dataTask.loadMode);
        }
    }

    /**
     * @param loadMode 0 shows the progress dialog, any other value is a pull-to-refresh
     */
    public final void loadData(int loadMode) {
        // Cancelling first keeps an older, slower task from overwriting the list after the new
        // one.
        AsyncTaskUtil.cancelTask(dataTask);
        dataTask = new GetDataTask(loadMode);
        dataTask.execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiQueue>>> {
        public int loadMode = 0;
        // set when the user has at least one usable card
        public boolean hasCards = false;

        public GetDataTask(int loadMode) {
            this.loadMode = loadMode;
        }

        @Override
        public ResultModel<ArrayList<JieyiQueue>> doInBackground(Void... voids) {
            // Intent path: a single request for the passed card at the passed hospital. hasCards
            // stays false on this path, so a null result here also brings up the bind-card prompt.
            if (card != null && hospital != null) {
                List<Object> requests = new ArrayList<>();
                JieyiQueueRequest request = new JieyiQueueRequest();
                request.identityNo = card.identifyNo;
                request.hospitalCode = hospital.code;
                JieyiCardRequest cardRequest = new JieyiCardRequest();
                cardRequest.cardNo = card.cardNo;
                cardRequest.cardType = card.cardType;
                request.cards = new ArrayList<>();
                request.cards.add(cardRequest);
                requests.add(request);
                // Kept so onPostExecute can log the request JSON next to the response under "C18".
                Constants.lastRequestJson = JSON.toJSONString(requests);
                return HttpApiJieyi.postListModel(JieyiQueue.class, "his/patientQueues", requests);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("identifyNo", AppApplication.currentUser.identifyNo);
                ResultModel<ArrayList<JieyiCard>> modelCard = HttpApiJieyi.requestMapModelWithCls(mContext, JieyiCard.class, "person/listCard", map);
                List<JieyiCard> cards = new ArrayList<>();
                if (modelCard != null && modelCard.statue == 1) {
                    if (modelCard.list != null && modelCard.list.size() > 0) {
                        for (JieyiCard fCard : modelCard.list) {
                            // Cards of type "20" are left out. If every card has that type,
                            // hasCards stays false and the bind-card prompt follows.
                            if (!TextUtils.equals(fCard.cardType, "20")) {
                                cards.add(fCard);
                            }
                        }
                        if (cards.size() > 0) {
                            hasCards = true;
                        }
                    }
                }
                List<Object> listReq = new ArrayList<>();
                List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
                if (hasCards) {
                    for (JieyiCard fCard : cards) {
                        String issuer = fCard.issuer;
                        if (StringUtil.isEmpty(issuer)) continue;
                        // issuer is a comma-separated list of org codes. For example, "A,B,A"
                        // becomes A and B after toDistinctList, giving this card at most two
                        // requests.
                        String[] orgCodes = issuer.split(",");
                        if (orgCodes == null || orgCodes.length <= 0) continue;
                        for (String orgCode : DataUtil.toDistinctList(orgCodes)) {
                            // The org code is matched against the cached hospital list; codes with
                            // no hospital code are skipped.
                            String code = LocalDataUtil.getInstance().getCodeByOrgCodePrefix(orgCode, hospitals);
                            if (StringUtil.isEmpty(code)) continue;
                            JieyiQueueRequest requestSG = new JieyiQueueRequest();
                            requestSG.identityNo = fCard.identifyNo;
                            requestSG.hospitalCode = code;
                            JieyiCardRequest cardRequestSG = new JieyiCardRequest();
                            cardRequestSG.cardNo = fCard.cardNo;
                            cardRequestSG.cardType = fCard.cardType;
                            requestSG.cards = new ArrayList<>();
                            requestSG.cards.add(cardRequestSG);
                            listReq.add(requestSG);
                        }
                    }
                }
                // With no requests the task returns null. If the user had usable cards but none
                // mapped to a hospital, onPostExecute shows the empty layout with no prompt.
                if (listReq.size()>0){
                    Constants.lastRequestJson = JSON.toJSONString(listReq);
                    return HttpApiJieyi.postListModel(JieyiQueue.class, "his/patientQueues", listReq);
                }else {
                    return null;
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (loadMode == 0) {
                showProgressDialog();
            }
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiQueue>> resultModel) {
            super.onPostExecute(resultModel);
            boolean isSuccess = false;
            // A null result is the only case that can show the bind-card dialog, and only while
            // hasCards is false and the dialog has not been shown yet.
            if (resultModel == null) {
                if (!hasCards) {
                    if (!noCardWarned) {//无卡绑定提示只显示一次
                        noCardWarned = true;
                        showAlertDialog("提示", getResources().getString(R.string.no_card_warn), "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(JieyiQueueActivity.this, BindCardActivity.class);
                                // The result comes back through onActivityResult, which reloads
                                // the queue when BindCardActivity returns RESULT_OK.
                                JieyiQueueActivity.this.startActivityForResult(intent, 110);
                            }
                        }, null);
                    }
                }
            } else {
                // statue 1 is the success code; other codes fall to the logging branch below and
                // leave the list cleared.
                if (resultModel.statue == 1) {
                    isSuccess = true;
                    if (resultModel.list != null && resultModel.list.size() > 0) {

                        LogSingleton.getInstance().saveLog("C18",Constants.lastRequestJson,JSON.toJSONString(resultModel.list));

                        List<JieyiQueue> jieyiQueues = new ArrayList<>();
                        for (JieyiQueue queue : resultModel.list) {
                            // Entries whose deptCode containsHospitalCode finds in
                            // cloudDepartments are dropped. If all of them are dropped, the empty
                            // layout shows even though the call succeeded.
                            if (!RegisterLogic.getInstance().
                                    containsHospitalCode(cloudDepartments, queue.deptCode)) {
                                jieyiQueues.add(queue);
                            }
                        }
                        if (jieyiQueues.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            adapter.setQueues(jieyiQueues);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            adapter.clearQueues();
                        }
                    } else {
                        // Success with an empty list: when a message exists it is toasted and
                        // isSuccess stays true, so the adapter keeps its previous entries. Without
                        // a message isSuccess turns false and the list is cleared below.
                        if (!TextUtils.isEmpty(resultModel.message)) {
                            showToast(resultModel.message);
                        } else {
                            isSuccess = false;
                        }
                    }
                } else {
                    // On failure the server message is only logged; the clearing below still runs.
                    if (!TextUtils.isEmpty(resultModel.message)) {
                        LogSingleton.getInstance().saveLog("C18", Constants.lastRequestJson, resultModel.message);
                    }
                }
            }
            // Reached on null results, failure codes and empty lists without a message, so each of
            // these shows the "no queue" layout.
            if (!isSuccess) {
                adapter.clearQueues();
                noDataLayout.setVisibility(View.VISIBLE);
            }
            // Closes whichever indicator this load used: the dialog shown in onPreExecute for mode
            // 0, or the refresh header otherwise.
            if (loadMode == 0) {
                dismissProgressDialog();
            } else {
                listView.stopRefresh();
            }
        }
    }
}
