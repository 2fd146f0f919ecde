/*
 * Lets the user pick one of their electronic cards to answer an incoming O2O request, then reports
 * that choice to the server. Each onResume runs GetDataTask, which fetches the user's cards from
 * "person/listCard" and keeps those with cardType "20" and the request's issuer. For each kept
 * card it fetches schedule records from "schedule/query" and fills the adapter. The Submit action
 * sends the checked card through SubmitTask to "o2o/update" with status 3, and leaving through
 * either back path sends status 4 through cancelO2o. The `o2o` field, read from the launching
 * intent, is shared by all three paths, and an empty result offers once to open the create-card
 * screen.
 */
package com.dallavan.hcn.jieyi.activity.my.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.CaptureActivity;
import com.dallavan.hcn.jieyi.adapter.my.ReplaceVirtualAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiO2O;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiVirtualAppointVo;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.app.tanklib.waterdroplistview.WaterDropListView;

/**
 * Serves as both the list's item-click handler and its pull listener; refresh and load-more stop
 * at once, so data reloads only through onResume.
 */
public class MyCardReplaceVritualActivity extends BaseActivity implements AdapterView.OnItemClickListener, WaterDropListView.IWaterDropListViewListener {
    private WaterDropListView waterDropListView;
    private GetDataTask dataTask;
    private SubmitTask submitTask;
    /**
     * Keeps the create-card dialog to at most one showing per activity instance, even though
     * onResume reruns GetDataTask each time the screen returns.
     */
    private boolean createPrompted = false;

    private ReplaceVirtualAdapter adapter;
    /**
     * Request taken from the "o2o" intent extra: its body.issuer filters the cards, and its o2oID
     * goes to both update calls.
     */
    public JieyiO2O o2o;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity first, but the background thread started
        // here still reads o2o and posts status 4, as the action-bar back action does.
        cancelO2o();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_replace_vritual);
        o2o = (JieyiO2O) getIntent().getSerializableExtra("o2o");
        findView();
    }

    public void findView() {
        findActionBar();
        actionBar.setTitle("领取/替换闵行捷医电子就诊卡");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                cancelO2o();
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
                // getCheckedVo yields null when no row is checked, e.g. after the user taps the
                // pre-checked row and so unchecks it.
                JieyiVirtualAppointVo vo = adapter.getCheckedVo();
                if (vo == null) {
                    showToast("请选择一张卡！");
                    return;
                }
                AsyncTaskUtil.cancelTask(submitTask);
                submitTask = new SubmitTask(vo);
                submitTask.execute();
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        });
        waterDropListView = (WaterDropListView) findViewById(R.id.waterDropListView);
        adapter = new ReplaceVirtualAdapter(this);
        waterDropListView.setAdapter(adapter);
        // Load-more is off because GetDataTask brings the whole list in one pass.
        waterDropListView.setPullLoadEnable(false);
        waterDropListView.setOnItemClickListener(this);
        waterDropListView.setWaterDropListViewListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any load or submit still running is handed to cancelTask so it ends with the screen.
        AsyncTaskUtil.cancelTask(dataTask);
        AsyncTaskUtil.cancelTask(submitTask);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<JieyiVirtualAppointVo> list = adapter.getAppointVos();
        if (list != null && list.size() >= position) {
            // list positions are offset by one for the header row
            for (int i = 0; i < list.size(); i++) {
                // With three entries, tapping position 2 toggles index 1 and clears 0 and 2, so at
                // most one entry stays checked. Position 0 matches no index and clears all.
                if (i == position - 1) {
                    list.get(i).check = !list.get(i).check;
                } else {
                    list.get(i).check = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        waterDropListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        waterDropListView.stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first keeps one load in flight. Reloading here also refreshes the list after
        // the create-card screen, started with request code 110, returns.
        AsyncTaskUtil.cancelTask(dataTask);
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiVirtualAppointVo>>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiVirtualAppointVo>> doInBackground(Void... params) {
            List<JieyiVirtualAppointVo> list = new ArrayList<>();
            ResultModel<ArrayList<JieyiVirtualAppointVo>> model = new ResultModel<>();
            ResultModel<ArrayList<JieyiScheduleRecord>> result;
            ResultModel<ArrayList<JieyiCard>> resultModel = null;
            List<JieyiCard> cards = null;
            // Without a current user or identifyNo, no request is made, cards stays null and the
            // task ends with statue 3.
            if (AppApplication.currentUser != null && !TextUtils.isEmpty(AppApplication.currentUser.identifyNo)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("identifyNo", AppApplication.currentUser.identifyNo);
                resultModel = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", map);
            }
            // Only statue 1 with a non-empty list counts as cards found; any other reply is
            // treated the same as no cards.
            if (resultModel != null && resultModel.statue == 1 && resultModel.list != null && resultModel.list.size() > 0) {
                cards = resultModel.list;
            }
            if (cards != null && cards.size() > 0) {
                String hospitalCode = null;
                // hospitalCode is looked up from the issuer prefix among the local hospitals; when
                // it comes back empty, the filter below keeps records from every hospital.
                if (o2o.body != null) {
                    hospitalCode = LocalDataUtil.getInstance().getCodeByOrgCodePrefix(o2o.body.issuer, LocalDataUtil.getInstance().getHospitals());
                }
                for (JieyiCard card : cards) {
                    // Each matching card costs one extra schedule/query request on this background
                    // thread, so N matching cards mean N sequential calls.
                    if (TextUtils.equals(card.cardType, "20") && o2o.body != null && TextUtils.equals(card.issuer, o2o.body.issuer)) {
                        HashMap<String, Object> params2 = new HashMap<>();
                        params2.put("identifyNo", card.identifyNo);
                        params2.put("begin", DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd"));
                        result = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", params2);
                        List<JieyiScheduleRecord> cardRecords = new ArrayList<>();
                        if (result != null && result.statue == 1) {
                            if (result.list != null && result.list.size() > 0) {
                                for (JieyiScheduleRecord record : result.list) {
                                    // The query is keyed by identifyNo, so the reply can hold
                                    // records of the person's other cards; matching cardNo keeps
                                    // only this card's.
                                    if (TextUtils.equals(record.cardNo, card.cardNo) && (TextUtils.isEmpty(hospitalCode) || TextUtils.equals(hospitalCode, record.hospitalCode))) {
                                        cardRecords.add(record);
                                    }
                                }
                            }
                        }
                        JieyiVirtualAppointVo vo = new JieyiVirtualAppointVo();
                        vo.card = card;
                        // A card with no matching records is still listed, carrying only the card
                        // and leaving records as the VO's default.
                        if (cardRecords.size() > 0) {
                            vo.records = new ArrayList<>();
                            vo.records.addAll(cardRecords);
                        }
                        list.add(vo);
                    }
                }
            }
            // The first entry is pre-checked so Submit works without a tap; statue 3 with a
            // message tells onPostExecute there is nothing to show.
            if (list.size() > 0) {
                list.get(0).check = true;
                model.list = new ArrayList<>();
                model.list.addAll(list);
                model.statue = 1;
            } else {
                model.statue = 3;
                model.message = "暂无记录";
            }
            return model;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiVirtualAppointVo>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            boolean success = false;
            if (result != null && result.statue == 1) {
                if (result != null && result.list != null && result.list.size() > 0) {
                    adapter.setAppointVos(result.list);
                    success = true;
                }
            }
            // A failed or empty load clears the adapter and shows the empty view. In the dialog,
            // confirm opens the create screen with from="replace", and cancel finishes this
            // screen.
            if (!success) {
                adapter.clear();
                showEmptyView("暂无记录", R.drawable.icon_no_data);
                if (!createPrompted) {
                    createPrompted = true;
                    showAlertDialog("提示", "暂无记录，是否去新建闵行捷医电子就诊卡？", "确定", "取消",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyCardReplaceVritualActivity.this, MyCardAddVirtualActivity.class);
                                    intent.putExtra("from", "replace");
                                    startActivityForResult(intent, 110);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, null);
                }
            }
        }
    }

    /**
     * Holds the chosen VO given to the constructor, since execute() is called with no arguments.
     */
    class SubmitTask extends AsyncTask<String, Object, ResultModel<JieyiO2O>> {
        private JieyiVirtualAppointVo appointVo;

        public SubmitTask(JieyiVirtualAppointVo appointVo) {
            this.appointVo = appointVo;
        }

        @Override
        public ResultModel<JieyiO2O> doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("o2oID", o2o.o2oID);
            // quotes are escaped so the card JSON can travel as a string value
            map.put("body", JSON.toJSONString(appointVo.card).replaceAll("\\\"", "\\\\\""));
            // Status 3 goes with the chosen card; cancelO2o sends status 4 for the same o2oID with
            // no body.
            map.put("status", 3);
            // requestApi is a static call made synchronously on this background thread.
            ResultModel<JieyiO2O> model = CaptureActivity.requestApi("o2o/update", map);
            return model;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public void onPostExecute(ResultModel<JieyiO2O> result) {
            dismissProgressDialog();
            boolean success = false;
            // Statue 1 with data shows a dialog whose dismissal finishes the screen. Any other
            // statue with a message shows that message, and the flag only suppresses the generic
            // toast. Statue 1 without data, a null result or an empty message shows the retry
            // toast.
            if (result != null) {
                if (result.statue == 1) {
                    if (result.data != null) {
                        success = true;
                        showAlertDialog("提示", "已向医院发起请求,请注意自助机提示，并完成后续操作!\n提示成功后可在\"我的\"->\"卡管理\"查看!", "", "", null, null, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    success = true;
                    showToast(result.message);
                }
            }
            if (!success) {
                showToast("请求失败，请重试！");
            }
        }
    }

    private void cancelO2o() {
        // The thread is neither kept nor cancelled and its reply is ignored, so it outlives the
        // activity that started it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("o2oID", o2o.o2oID);
                map.put("status", 4);
                CaptureActivity.requestApi("o2o/update", map);
            }
        }).start();
    }
}
