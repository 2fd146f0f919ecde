/*
 * Loads and lists paid payment records, either for one card passed in the intent or for every card
 * of the current user, optionally limited to one hospital. onCreate reads the extras, binds the
 * views and starts PMAlreadyPayTask. In the background that task sends one "his/payedList" request
 * per card and hospital code. Its onPostExecute merges records with the same invoice number
 * (mergeByInvoice), groups and sorts them (groupByInvoice) and shows the groups in the list.
 * Tapping a group opens PMMedicineDetailActivity; the refresh icon reruns the task and spins until
 * it finishes, and onDestroy cancels both the task and the spin.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.adapter.payment.PMTodayListViewAdapter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayCertificate;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayRecordType;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayedRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUnPayRequest;
import com.dallavan.hcn.jieyi.util.CardUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 已支付记录
 */
public class PMAlreadyPayRecordActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Spun by rotate while a refresh is loading.
     */
    public ImageView refreshImage;
    public LinearLayout noDataLayout;
    public ListView listView;
    /**
     * Reused across loads: onPostExecute clears it and refills it with the merged records.
     */
    public List<JieyiPayedRecord> records;
    /**
     * Rebuilt on every successful load; onItemClick reads invoice groups back from it.
     */
    public PMTodayListViewAdapter adapter;
    /**
     * Holds the most recently started task, which is the one onDestroy cancels.
     */
    public PMAlreadyPayTask payTask;

    // 参数变量
    public JieyiHospital hospital;
    /**
     * Optional extra; when null, the background task fetches all of the current user's cards from
     * "person/listCard".
     */
    public JieyiCard card;
    /**
     * From the "type" extra; "今日支付记录" limits the query to today, and the value also picks the
     * analytics event for refresh and filter clicks.
     */
    public String recordType;
    public TextView typeText;
    public RelativeLayout todayPayLayout;
    public View filterView;
    /**
     * Non-null only while a refresh spin is running; onPostExecute resets it to null.
     */
    public ObjectAnimator rotateAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmtodayrecord);
        // The result is set before anything else, so the caller receives RESULT_OK however this
        // screen is closed.
        setResult(RESULT_OK);
        // Order matters: findView reads hospital and card, and initViews binds typeText and
        // todayPayLayout; initData uses both.
        findView();
        initViews();
        initData();
    }

    public void findView() {
        hospital = (JieyiHospital) getIntent().getSerializableExtra("hospital");
        card = (JieyiCard) getIntent().getSerializableExtra("card");

        findActionBar();
        // A hospital extra names the screen; without one a generic title is used.
        if (hospital != null) {
            actionBar.setTitle(hospital.title);
        } else {
            actionBar.setTitle("交易记录");
        }

        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back_n;
            }

            @Override
            public void performAction(View v) {
                closeActivity();
            }
        });
    }


    public final void initData() {
        recordType = getIntent().getStringExtra("type");
        // The header line is shown only when both a card and a record type were passed; otherwise
        // the whole header layout is hidden.
        if (card != null && recordType != null) {
            String cardNo = card.cardNo;
            // Card types "2" and "3" are masked with segment arguments 3 and 3; other numbers of
            // exactly 15 characters use 6 and 4; any other number is shown as is.
            if (TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType)) {
                cardNo = JieyiTextUtil.maskSegment(cardNo, 3, 3);
            } else if (cardNo.length() == 15) {
                cardNo = JieyiTextUtil.maskSegment(cardNo, 6, 4);
            }
            // Produces text such as "今日支付记录(masked name-card type name-masked number)".
            typeText.setText(recordType + "(" + JieyiTextUtil.maskName(card.patientName) + "-" + CardUtil.getCardTypeName(card) + "-" + cardNo + ")");
        } else {
            todayPayLayout.setVisibility(View.GONE);
        }

        // Each call starts a fresh task; an AsyncTask instance can run only once.
        payTask = new PMAlreadyPayTask();
        payTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending task keeps its result from being delivered to views of a
        // destroyed screen.
        AsyncTaskUtil.cancelTask(payTask);
        // Stops an infinite spin that would otherwise keep running.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh: // 刷新

                // The analytics event depends on the record type; any other type sends no event.
                if (recordType != null) {
                    if (recordType.equals("今日支付记录")) {
                        MobclickAgent.onEvent(context, "diagPayTodayRefresh");
                    } else if (recordType.equals("未执行记录")) {
                        MobclickAgent.onEvent(context, "diagPayUnExecuteRefresh");
                    } else if (recordType.equals("历史记录")) {
                        MobclickAgent.onEvent(context, "diagPayHistoryRefresh");
                    }
                }

                // A new task replaces payTask, and the icon spins until onPostExecute cancels the
                // animator.
                payTask = new PMAlreadyPayTask();
                payTask.execute();
                rotate(refreshImage);
                showProgressDialog();
                break;
            // Filter clicks only log an analytics event by record type.
            case R.id.v_filter:
            case R.id.iv_filter:
                if (recordType != null) {
                    if (recordType.equals("今日支付记录")) {
                        MobclickAgent.onEvent(context, "diagPayTodayFilter ");
                    } else if (recordType.equals("未执行记录")) {
                        MobclickAgent.onEvent(context, "diagPayUnExecuteFilter");
                    } else if (recordType.equals("历史记录")) {
                        MobclickAgent.onEvent(context, "diagPayHistoryFileter");
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each adapter item is one invoice group. Its first record supplies the hospital code and
        // card, which the task attached to every record.
        Intent intent = new Intent(activity, PMMedicineDetailActivity.class);
        intent.putExtra("hospitalId", adapter.getItem(position).get(0).hospitalCode);
        // The cast holds because groupByInvoice builds every group as an ArrayList.
        intent.putExtra("records", (ArrayList<JieyiPayedRecord>) adapter.getItem(position));
        intent.putExtra("card", adapter.getItem(position).get(0).jieyiCard);
        activity.startActivity(intent);
    }

    public final void initViews() {
        noDataLayout = findViewById(R.id.ll_nodata);
        listView = findViewById(R.id.lv_listview);
        refreshImage = findViewById(R.id.iv_refresh);
        refreshImage.setOnClickListener(this);
        typeText = findViewById(R.id.tv_type);
        todayPayLayout = findViewById(R.id.rl_today_pay);
        filterView = findViewById(R.id.v_filter);
        filterView.setOnClickListener(this);
    }

    /**
     * Builds the record list off the main thread; onPostExecute then updates the views on the main
     * thread.
     */
    class PMAlreadyPayTask
            extends AsyncTask<Void, Void, ResultModel<List<JieyiPayedRecord>>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<List<JieyiPayedRecord>> doInBackground(Void... params) {
            ResultModel<List<JieyiPayedRecord>> resultModel
                    = new ResultModel<>();

            // 返回的记录
            List<JieyiPayedRecord> totalRecords = new ArrayList<>();

            // 获取卡列表
            List<JieyiCard> cards = null;
            // With a card extra only that card is queried, and the user's card list is not
            // fetched.
            if (card != null) {
                cards = new ArrayList<>();
                cards.add(card);
            } else {
                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("identifyNo", AppApplication.currentUser.identifyNo);
                ResultModel<ArrayList<JieyiCard>> requestCard =
                        HttpApiJieyi.requestMapModelWithCls(
                                context,
                                JieyiCard.class,
                                "person/listCard",
                                params1);
                // A failed or empty card response leaves cards null, which ends in status 3 with
                // "暂无记录".
                if (requestCard != null
                        && requestCard.statue == 1
                        && requestCard.list != null
                        && requestCard.list.size() > 0) {
                    cards = requestCard.list;
                }
            }

            if (cards != null && cards.size() > 0) {
                List<JieyiHospital> hospitals
                        = LocalDataUtil.getInstance().getHospitals();

                for (JieyiCard card : cards) {
                    String hospitalPrefix = card.issuer;

                    // Without a fixed hospital, a card needs an issuer to know which hospitals to
                    // ask, so a card with no issuer is skipped.
                    if (hospital == null && StringUtil.isEmpty(hospitalPrefix)) {
                        continue;
                    }

                    String[] prefixs = null;

                    // With a fixed hospital the loop runs once, using that hospital's code.
                    if (hospital != null) {
                        prefixs = new String[1];
                        prefixs[0] = hospital.code;
                    } else {
                        // The issuer is a comma-separated list of prefixes; for example "A,B"
                        // gives two lookups and at most two requests for this card.
                        prefixs = hospitalPrefix.split(",");
                    }


                    if (prefixs != null && prefixs.length > 0) {
                        for (String s : prefixs) {
                            String hospitalCode = "";
                            if (hospital != null) {
                                hospitalCode = hospital.code;
                            } else {
                                // Prefixes are resolved against the locally cached hospital list;
                                // a prefix with no match yields an empty code and is skipped.
                                hospitalCode = LocalDataUtil.getInstance()
                                        .getCodeByOrgCodePrefix(s, hospitals);
                            }
                            if (StringUtil.isEmpty(hospitalCode)) {
                                continue;
                            }

                            JieyiUnPayRequest request = new JieyiUnPayRequest();
                            // "今日支付记录" asks for today only; any other type starts at a date
                            // computed by DateUtil.addAndFormat with unit "M" and -3, and ends
                            // today.
                            if ("今日支付记录".equals(recordType)) {
                                request.beginDate = DateUtil.formatWithPattern(new Date(),
                                        "yyyy-MM-dd");
                                request.endDate = DateUtil.formatWithPattern(new Date(),
                                        "yyyy-MM-dd");
                            } else {
                                request.beginDate = DateUtil.addAndFormat(new Date(), "M", -3,
                                        "yyyy-MM-dd");
                                request.endDate = DateUtil.formatWithPattern(new Date(),
                                        "yyyy-MM-dd");
                            }
                            request.hospitalCode = hospitalCode;
                            JieyiPayCard payCard = new JieyiPayCard();
                            payCard.cardNo = card.cardNo;
                            payCard.cardType = card.cardType;
                            // The patient name is sent in the card's domain field.
                            payCard.domain = card.patientName;
                            request.cards = new ArrayList<>();
                            request.cards.add(payCard);
                            // The certificate number is the card's identifyNo, with type "01" and
                            // nationality "CN" always sent as fixed values.
                            JieyiPayCertificate certificate = new JieyiPayCertificate();
                            certificate.certificateNo = card.identifyNo;
                            certificate.certificateType = "01";
                            certificate.nationality = "CN";
                            request.certificates = new ArrayList<>();
                            request.certificates.add(certificate);
                            ResultModel<ArrayList<JieyiPayedRecord>> requestRecord
                                    = HttpApiJieyi.postObjectListModel(JieyiPayedRecord.class,
                                    "his/payedList",
                                    request);
                            if (requestRecord.statue == 1
                                    && requestRecord.list != null
                                    && requestRecord.list.size() > 0) {
                                // Each record is tagged with the code it was queried under and its
                                // card, because the response alone does not say which card or
                                // hospital it came from.
                                for (JieyiPayedRecord record : requestRecord.list) {
                                    record.hospitalCode = hospitalCode;
                                    record.jieyiCard = card;
                                    totalRecords.add(record);
                                }
                            }
                        }
                    }
                }
                // Status 1 with a list means data; status 3 with "暂无记录" covers both no cards and
                // no records.
                if (totalRecords.size() > 0) {
                    resultModel.list = new ArrayList<>();
                    resultModel.list.addAll(totalRecords);
                    resultModel.statue = 1;
                } else {
                    resultModel.statue = 3;
                    resultModel.message = "暂无记录";
                }

            } else {
                resultModel.statue = 3;
                resultModel.message = "暂无记录";
            }

            return resultModel;
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiPayedRecord>> result) {
            dismissProgressDialog();

            if (records == null) {
                records = new ArrayList<JieyiPayedRecord>();
            } else {
                records.clear();
            }

            // On failure the no-data layout is shown and the adapter is not replaced.
            if (result.statue == 1
                    && result.list != null
                    && result.list.size() > 0) {
                noDataLayout.setVisibility(View.GONE);

                // Merging runs before grouping, so each distinct invoice number reaches
                // groupByInvoice as one record carrying the combined fee.
                List<JieyiPayedRecord> invoicedRecords = mergeByInvoice(result.list);
                records.addAll(invoicedRecords); // 添加数据

                List<List<JieyiPayedRecord>> groupRecords = groupByInvoice(records);
                adapter = new PMTodayListViewAdapter(PMAlreadyPayRecordActivity.this, groupRecords);

                listView.setAdapter(adapter);
                listView.postInvalidate();
                listView.setOnItemClickListener(PMAlreadyPayRecordActivity.this);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }

            // The spin ends once loading is done, whether or not data arrived.
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }

    /**
     * 旋转刷新按钮
     */
    public final void rotate(View view) {
        // Cancelling first prevents two animators from driving the same view.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        // -1 repeats forever, so one full turn every 500 ms continues until the animator is
        // cancelled.
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setDuration(500L);
        rotateAnimator.start();
    }

    /**
     * 按发票号分组，无有效发票号的记录单独成组，按支付时间倒序排列
     */
    public final List<List<JieyiPayedRecord>> groupByInvoice(List<JieyiPayedRecord> records) {
        List<List<JieyiPayedRecord>> result = new ArrayList<>();
        List<String> invoices = new ArrayList<>();

        if (records != null && records.size() > 0) {
            for (JieyiPayedRecord record : records) {
                String invoiceNo = "";

                try {
                    // Only a number that parses as a float of at least zero counts as an invoice.
                    // A null, negative or unparseable value, including an empty string, gives the
                    // record a group of its own.
                    if (record.invoiceNo != null && Float.parseFloat(record.invoiceNo) >= 0) {
                        invoiceNo = record.invoiceNo.trim();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(invoiceNo)) {
                    // The invoice list keeps first-seen order and no duplicates.
                    if (invoices.contains(record.invoiceNo.trim()) == false) {
                        invoices.add(record.invoiceNo.trim());
                    }
                } else {
                    List<JieyiPayedRecord> r = new ArrayList<>();
                    r.add(record);
                    result.add(r);
                }
            }

            if (invoices.size() > 0) {
                for (String invoice : invoices) {
                    List<JieyiPayedRecord> r = new ArrayList<>();
                    // A second pass collects every record whose trimmed invoice number matches, so
                    // each number becomes one group.
                    for (JieyiPayedRecord record : records) {
                        if (!TextUtils.isEmpty(record.invoiceNo) && invoice.equals(record.invoiceNo.trim())) {
                            r.add(record);
                        }
                    }
                    result.add(r);
                }
            }

            // Groups are ordered by their first record's payedDate, newest first, because the
            // comparator compares r to l. For example, a group paid at 10:00 sorts before one paid
            // at 09:00.
            Collections.sort(result, new Comparator<List<JieyiPayedRecord>>() {
                @Override
                public int compare(
                        List<JieyiPayedRecord> lhs,
                        List<JieyiPayedRecord> rhs) {
                    JieyiPayedRecord l = lhs.get(0);
                    JieyiPayedRecord r = rhs.get(0);
                    if (!StringUtil.isEmpty(l.payedDate) && !StringUtil.isEmpty(r.payedDate)) {
                        String dateFormat = "yyyy-MM-dd HH:mm:ss";
                        Date d1 = DateUtil.parseDateWithPattern(dateFormat, r.payedDate);
                        Date d2 = DateUtil.parseDateWithPattern(dateFormat, l.payedDate);
                        return d1.compareTo(d2);
                    } else {
                        // If either date is empty, the pair counts as equal.
                        return 0;
                    }
                }
            });
        }

        return result;
    }


    /**
     * 合并同一发票号的记录，累计总费用并保留各项费用明细
     */
    public final List<JieyiPayedRecord> mergeByInvoice(List<JieyiPayedRecord> records) {
        List<JieyiPayedRecord> invoicedRecords = new ArrayList<>();
        List<String> invoicedNos = new ArrayList<>();

        // Null invoice numbers are collected too, so all records without a number merge into one
        // entry.
        for (JieyiPayedRecord record : records) {
            invoicedNos.add(record.invoiceNo);
        }

        // The HashSet removes duplicates, but its iteration order is not the input order;
        // groupByInvoice sorts afterwards.
        Set<String> unique = new HashSet<>();
        unique.addAll(invoicedNos);
        List<String> ni = new ArrayList<String>();
        ni.addAll(unique);

        for (String no : ni) {
            List<JieyiPayedRecord> invoices = new ArrayList<>();
            List<JieyiPayRecordType> types = new ArrayList<>();
            for (JieyiPayedRecord record : records) {
                // TextUtils.equals treats two nulls as equal, which lets the null invoice entry
                // find its records.
                if (TextUtils.equals(no, record.invoiceNo)) {
                    invoices.add(record);
                }
            }

            // The first matching record is reused as the merged record and changed in place.
            JieyiPayedRecord payedRecord = invoices.get(0);

            if (invoices.size() > 1) {
                float totalFee = 0f;
                for (JieyiPayedRecord record : invoices) {
                    // For example, records with totalFee "10.5" and "4.5" give a merged totalFee
                    // of "15.0" and a types list with two entries.
                    totalFee += Float.parseFloat(record.totalFee);

                    JieyiPayRecordType type = new JieyiPayRecordType();
                    type.feeType = record.feeType;
                    type.totalFee = record.totalFee;
                    types.add(type);
                }

                payedRecord.totalFee = String.valueOf(totalFee);
                payedRecord.types = types;
            } else {
                // A single record still gets a one-entry types list, so every merged record has
                // types set.
                JieyiPayRecordType type = new JieyiPayRecordType();
                type.totalFee = invoices.get(0).totalFee;
                type.feeType = invoices.get(0).feeType;
                types.add(type);

                payedRecord.types = types;
            }

            invoicedRecords.add(payedRecord);
        }

        return invoicedRecords;
    }
}
