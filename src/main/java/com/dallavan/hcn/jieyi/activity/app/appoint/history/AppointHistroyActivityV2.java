/*
 * Shows the signed-in user's appointment or registration records for one visit card, split across
 * swipeable tabs by state. An extra named "from" that contains "register" switches to a three-page
 * registration view; otherwise five pages are built. GetDataTask resolves a card number, either
 * from the intent or from the user's default card. It then loads the user's card list, picks the
 * current card and fetches that card's records, and onPostExecute sorts and buckets them and hands
 * each bucket to a page fragment. Picking another card in the drop-down, a fragment's refresh
 * callback or a bind-card result each cancel the running task and start a new one, with cardNo,
 * currentCard and firstLoad carrying state between runs.
 */
package com.dallavan.hcn.jieyi.activity.app.appoint.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BadgeView;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.appoint.FragmentHistoryAppointV2;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the refresh listener of every page fragment it creates, so a refresh request from any
 * one page reloads all buckets at once.
 */
public class AppointHistroyActivityV2 extends BaseActivity implements FragmentHistoryAppointV2.RefreshLisenter {

    /**
     * Pages in pager order, read directly by the adapter: five fragments of type 0 to 4 normally,
     * or three (types 0, 1 and 4) in registration mode, so page position and type only match in
     * the five-page layout.
     */
    public List<FragmentHistoryAppointV2> mFragments = new ArrayList<>();// 切换面板

    public ViewPager viewPager;
    public ProgressBar progressBar;
    public TextView tabIndicator1;
    public TextView tabIndicator2;
    public TextView tabIndicator3;
    public TextView tabIndicator4;
    public TextView tabIndicator5;
    public RelativeLayout indicator3Layout;
    public TextView patientText;
    public RelativeLayout switchLayout;
    public ImageView switchArrow;
    /**
     * Tabs in page order; in registration mode tabs 3 and 4 are hidden and left out, so position 2
     * maps to tabIndicator5.
     */
    public List<TextView> indicatorTabs;
    public FragmentPagerAdapter pagerAdapter;
    public BadgeView evaluateBadge;
    public View flagView;
    /**
     * Screen width divided by the visible tab count; the sliding flag is this wide and moves by
     * multiples of it.
     */
    public int indicatorWidth;
    /**
     * When true, a task run shows the progress bar and clears the flag at the end; onRefresh
     * leaves it false, so pull-refreshes run without the bar.
     */
    public Boolean firstLoad = true;

    public GetDataTask dataTask;
    /**
     * Card number passed in by the caller or returned by the bind-card screen; when empty, the
     * user's default card is looked up instead.
     */
    public String cardNo;
    public PopupWindow cardPopup;
    public ListView cardListView;
    public CardSelectAdpter cardAdapter;
    public View layoutView;
    /**
     * Card whose records are shown; once set it persists across task runs, and a run only picks a
     * new one while it is null.
     */
    public JieyiCard currentCard;
    public Boolean noCardWarned = false;
    /**
     * Any value containing "register" selects the registration layout, endpoint and bucket rules.
     */
    public String from;

    /**
     * Must run after from is read in onCreate, since the title, tab set and fragment list all
     * branch on it.
     */
    public void findView() {
        findActionBar();
        if (!TextUtils.isEmpty(from) && from.contains("register")) {
            actionBar.setTitle("我的挂号");
        } else {
            actionBar.setTitle("我的预约");
        }
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                closeActivity();
            }
        });

        // Built here because initCardListView, called from it, creates cardAdapter, which the
        // switch button and every task result rely on.
        cardPopup = createPopupWindow();
        layoutView = findViewById(R.id.layoutView);

        progressBar = (ProgressBar) findViewById(R.id.pr_data);
        // 绑定控件
        viewPager = $(R.id.id_viewpager);

        evaluateBadge = $(R.id.evaluate_count);
        evaluateBadge.setVisibility(View.GONE);

        flagView = $(R.id.tv_flag);
        // Held so the width can be set below, once the mode decides how many tabs share the
        // screen.
        ViewGroup.LayoutParams params = flagView.getLayoutParams();

        indicatorTabs = new ArrayList<>();
        tabIndicator1 = (TextView) $(R.id.tv_indicator1);
        tabIndicator2 = (TextView) $(R.id.tv_indicator2);
        tabIndicator3 = (TextView) $(R.id.tv_indicator3);
        tabIndicator4 = (TextView) $(R.id.tv_indicator4);
        tabIndicator5 = (TextView) $(R.id.tv_indicator5);
        indicator3Layout = $(R.id.rl_indicator3);
        patientText = (TextView) $(R.id.tv_patient);
        switchLayout = (RelativeLayout) $(R.id.rl_layout_switch);
        switchArrow = $(R.id.iv_switch);
        if (!TextUtils.isEmpty(from) && from.contains("register")) {
            indicator3Layout.setVisibility(View.GONE);
            tabIndicator4.setVisibility(View.GONE);
            // 设置viewPager预加载量
            viewPager.setOffscreenPageLimit(3);

            indicatorTabs = new ArrayList<>();
            indicatorTabs.add(tabIndicator1);
            indicatorTabs.add(tabIndicator2);
            indicatorTabs.add(tabIndicator5);
            // 设置指示器点击
            tabIndicator1.setOnClickListener(new MyOnClickListener(0));
            tabIndicator2.setOnClickListener(new MyOnClickListener(1));
            // Passes 4 although only three pages exist here; ViewPager clamps an out-of-range item
            // to the last page, so this tab opens the all-records page at index 2.
            tabIndicator5.setOnClickListener(new MyOnClickListener(4));

            // 计算设置flag宽
            indicatorWidth = BaseApplication.getWidthPixels() / 3;
            // On a 1080-pixel screen this gives a 360-pixel flag.
            params.width = indicatorWidth;

            for (int i = 0; i < 5; i++) {
                // Skips types 2 and 3 (evaluation and completed), leaving fragments of type 0, 1
                // and 4 at pages 0, 1 and 2.
                if (i == 2 || i == 3) {
                } else {
                    FragmentHistoryAppointV2 fragment = new FragmentHistoryAppointV2();
                    Bundle args = new Bundle();
                    args.putInt("type", i);
                    fragment.setArguments(args);
                    fragment.setRefreshListener(this);
                    mFragments.add(fragment);
                }
            }
        } else {
            // 设置viewPager预加载量
            viewPager.setOffscreenPageLimit(5);

            indicatorTabs.add(tabIndicator1);
            indicatorTabs.add(tabIndicator2);
            indicatorTabs.add(tabIndicator3);
            indicatorTabs.add(tabIndicator4);
            indicatorTabs.add(tabIndicator5);
            // 设置指示器点击
            tabIndicator1.setOnClickListener(new MyOnClickListener(0));
            tabIndicator2.setOnClickListener(new MyOnClickListener(1));
            tabIndicator3.setOnClickListener(new MyOnClickListener(2));
            tabIndicator4.setOnClickListener(new MyOnClickListener(3));
            tabIndicator5.setOnClickListener(new MyOnClickListener(4));

            // 计算设置flag宽
            indicatorWidth = BaseApplication.getWidthPixels() / 5;
            // On a 1080-pixel screen each of the five tabs, and the flag, is 216 pixels wide.
            params.width = indicatorWidth;

            for (int i = 0; i < 5; i++) {
                FragmentHistoryAppointV2 fragment = new FragmentHistoryAppointV2();
                Bundle args = new Bundle();
                args.putInt("type", i);
                fragment.setArguments(args);
                fragment.setRefreshListener(this);
                mFragments.add(fragment);
            }
        }
        // getItem returns the prebuilt fragments by position instead of creating new ones, so
        // mFragments must be fully filled before the adapter is attached.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);// 设置adapter，初始化第一页
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);

        // Placeholder until the first task run replaces it with the masked patient name or an
        // error text.
        patientText.setText("获取中...");

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cardAdapter is filled only after a successful card load, so before that, or
                // after a failed load, tapping shows a toast instead of the popup.
                if (cardAdapter != null && cardAdapter.getCount() > 0) {
                    showCardSelector();
                } else {
                    showToast("没有绑定卡！");
                }
            }
        });
    }

    private class MyOnClickListener implements View.OnClickListener {

        public int position = 0;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Jumps without the scroll animation; onPageSelected still fires and updates the tab
            // states.
            viewPager.setCurrentItem(position, false);

        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the flag by indicatorWidth times the fractional page position, e.g. with
            // 216-pixel tabs, halfway from page 1 to page 2 puts it at 216 * 1.5 = 324 pixels.
            if (position == 0) {
                ViewHelper.setTranslationX(flagView, indicatorWidth * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(flagView, indicatorWidth * (position + positionOffset));
            }
            if (position == 2) {
                ViewHelper.setTranslationX(flagView, indicatorWidth * (position + positionOffset));
            }
            if (position == 3) {
                ViewHelper.setTranslationX(flagView, indicatorWidth * (position + positionOffset));
            }
            // The last page can't scroll further right, so the offset is ignored and the flag
            // rests at its final slot.
            if (position == 4) {
                ViewHelper.setTranslationX(flagView, indicatorWidth * position);
            }

        }

        @Override
        public void onPageSelected(int arg0) {
            setIndicatorSelected(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Marks the open tab by disabling it and re-enables all others, which also means a disabled
     * tab takes no clicks while its page is open.
     */
    public void setIndicatorSelected(int position) {
        for (int i = 0; i < indicatorTabs.size(); i++) {
            indicatorTabs.get(i).setEnabled(position == i ? false : true);
        }
    }

    /**
     * Handles the bind-card screen started with request code 110 as well as any other result;
     * since && binds tighter than ||, it reloads when the result is OK or when data carries a true
     * refresh extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || data != null && data.getBooleanExtra("refresh", false)) {
            AsyncTaskUtil.cancelTask(dataTask);
            if (data != null) {
                // 返回新绑定的卡号
                String newCardNo = data.getStringExtra("data");
                if (!TextUtils.isEmpty(newCardNo)) {
                    cardNo = newCardNo;
                }
            }
            // Reset so the reload shows the progress bar again.
            firstLoad = true;
            dataTask = new GetDataTask();
            dataTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_appoint_hos_history);

        // from must be set before findView, which builds the layout according to it.
        from = getIntent().getStringExtra("from");
        cardNo = getIntent().getStringExtra("cardNo");
        // 设置返回值
        setResult(Activity.RESULT_OK);
        // The result is already set to RESULT_OK before the views are built and the first load
        // starts.
        findView();

        dataTask = new GetDataTask();
        dataTask.execute();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
    }


    /**
     * Called by any page fragment; unlike card changes it leaves firstLoad untouched, so no
     * progress bar appears after the first load.
     */
    @Override
    public void onRefresh() {
        AsyncTaskUtil.cancelTask(dataTask);
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    /**
     * Does the network lookups in doInBackground and updates views and fragments in onPostExecute;
     * its fields carry results from the background step to the UI step.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {

        /**
         * Stays -1 when the card request returns null or a non-success status; onPostExecute
         * branches on all three values.
         */
        public int cardState = -1; // 0 -> 没有绑定卡，1 -> 已绑定
        public List<JieyiCard> cards = new ArrayList<>();
        /**
         * Shadows the activity's cardNo and holds the number resolved for this run only.
         */
        public String cardNo;
        /**
         * Server message from a failed card request, shown as a toast when non-empty.
         */
        public String errorMessage = "";


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only the first run and runs after a card change or bind result show the bar.
            if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(Void... params) {
            // Without a card number from the caller, the user's profile is requested with its
            // arguments turned into JSON, passed through DesUtil.encryptToBase64String and sent
            // under a single params key; the first returned user's default card is used.
            if (TextUtils.isEmpty(AppointHistroyActivityV2.this.cardNo)) {
                // 获取用户信息中的默认就诊卡
                HashMap<String, Object> httpArgsUser = new HashMap<>();
                httpArgsUser.put("identifyNo", AppApplication.currentUser.identifyNo);
                String sign = HttpApiJieyi.mapToJson(httpArgsUser);
                HashMap<String, Object> httpArgsHttp = new HashMap<>();
                httpArgsHttp.put("params", DesUtil.encryptToBase64String(sign));
                ResultModel<ArrayList<JieyiUser>> user = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", httpArgsHttp);
                // If the profile request fails or returns no users, cardNo stays null and the card
                // selection below falls back to the first card.
                if (user != null && user.statue == 1 && user.list != null && user.list.size() > 0) {
                    cardNo = user.list.get(0).defaultCard;
                }
            } else {
                cardNo = AppointHistroyActivityV2.this.cardNo;
            }

            // Unlike the profile request, the card list is requested with a plain identifyNo
            // argument.
            HashMap<String, Object> httpArgsCard = new HashMap<>();
            httpArgsCard.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<ArrayList<JieyiCard>> cardResult = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", httpArgsCard);
            if (cardResult != null) {
                if (cardResult.statue == 1) {
                    if (cardResult.list.size() > 0) {
                        cardState = 1;
                        // Copies every card for the selector; the first card whose number equals
                        // the resolved cardNo becomes current, but only if no card is current yet.
                        for (JieyiCard card : cardResult.list) {
                            cards.add(card);
                            // 设置当前选择就诊卡
                            if (currentCard == null && TextUtils.equals(cardNo, card.cardNo)) {
                                currentCard = card;
                            }
                        }
                        // No match, e.g. when the resolved number is null or belongs to no listed
                        // card, so the first card is used.
                        if (currentCard == null) {
                            currentCard = cards.get(0);
                        }
                    } else {
                        // An empty card list leads to the bind-card prompt after the run.
                        cardState = 0;
                    }
                } else {
                    errorMessage = cardResult.message;
                }
            }

            // Records are fetched only when at least one card exists; otherwise null is returned
            // and onPostExecute relies on cardState alone.
            if (cardState > 0) {
                // The window runs from three months before to three months after today; only the
                // appointment query sends it.
                String startTime = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", -3), "yyyy-MM-dd");// 三个月前
                String endTime = DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", 3), "yyyy-MM-dd");// 三个月后

                // 获取所有预约信息
                HashMap<String, Object> httpArgsAppoint = new HashMap<>();

                /**
                 * 判断是预约还是挂号
                 */
                if (!TextUtils.isEmpty(from) && from.contains("register")) {
                    // Registration records are queried by the current card number, without a date
                    // range.
                    httpArgsAppoint.put("cardNo", currentCard.cardNo);
                    ResultModel<ArrayList<JieyiScheduleRecord>> scheduleRecord = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "hospitalRegister/queryRecord", httpArgsAppoint);
                    return scheduleRecord;
                } else {
                    // Appointments are queried by the card holder's identifyNo with scheduleVendor
                    // "1,3"; a card without identifyNo yields an empty result model and no
                    // request.
                    if (!TextUtils.isEmpty(currentCard.identifyNo)) {
                        httpArgsAppoint.put("begin", startTime);
                        httpArgsAppoint.put("end", endTime);
                        httpArgsAppoint.put("identifyNo", currentCard.identifyNo);
                        httpArgsAppoint.put("scheduleVendor", "1,3");
                        ResultModel<ArrayList<JieyiScheduleRecord>> scheduleRecord = HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", httpArgsAppoint);
                        return scheduleRecord;
                    } else {
                        return new ResultModel<>();
                    }
                }

            } else {
                return null;
            }
        }

        /**
         * Builds five buckets from the current card's records and pushes every bucket to its page
         * even when empty, so records from an earlier card are replaced.
         */
        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> model) {
            super.onPostExecute(model);
            ArrayList<JieyiScheduleRecord> waitpayList = new ArrayList<>();// 待支付
            ArrayList<JieyiScheduleRecord> waitVisitList = new ArrayList<>();// 待就诊
            ArrayList<JieyiScheduleRecord> waitEvaluateList = new ArrayList<>();// 待评价
            ArrayList<JieyiScheduleRecord> allList = new ArrayList<>();// 所有记录
            ArrayList<JieyiScheduleRecord> pastList = new ArrayList<>();// 已过去的
            if (cardState < 0) {
                patientText.setText("异常，请重试");
                // The card list failed, so the selector is emptied and the switch button only
                // shows a toast until a later run succeeds.
                cardAdapter.clear();
                if (!TextUtils.isEmpty(errorMessage)) {
                    showToast(errorMessage);
                }
            } else if (cardState == 0) {
                // No bound card: the confirm button opens BindCardActivity with request code 110,
                // and its result reloads through onActivityResult.
                noCardWarned = true;
                showAlertDialog("提示", getResources().getString(R.string.no_card_warn), "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppointHistroyActivityV2.this, BindCardActivity.class);
                        startActivityForResult(intent, 110);
                    }
                }, null);
            } else {
                // A null model here means the record request returned null; the patient label then
                // keeps its previous text and all buckets go out empty.
                if (model != null) {
                    patientText.setText("就诊人：" + JieyiTextUtil.maskName(currentCard.patientName) + "-" + JieyiTextUtil.maskCardNo(currentCard));
                    cardAdapter.setCards(cards, currentCard);
                    if (model.statue == 1) {
                        if (model != null && model.list != null && model.list.size() > 0) {
                            // 该卡下的预约
                            for (JieyiScheduleRecord record : model.list) {
                                // Keeps only records whose cardNo equals the current card's, since
                                // the appointment query filters by identifyNo rather than by card.
                                if (TextUtils.equals(record.cardNo, currentCard.cardNo)) {
                                    allList.add(record);
                                }
                            }
                        }
                        if (allList.size() > 0) {
                            // Sorted once before bucketing, so in appointment mode every bucket
                            // keeps the same newest-first order.
                            allList = sortSchedules(allList);
                            // 按状态分组
                            for (JieyiScheduleRecord scheduleRecord : allList) {

                                /**
                                 * 判断是预约还是挂号
                                 */
                                if (!TextUtils.isEmpty(from) && from.contains("register")) {
                                    // Tags every record in registration mode so the checks below
                                    // use the day-only comparison and skip the start-time rule.
                                    scheduleRecord.type = "register";
                                }

                                // Records with a null status land in no bucket and appear only
                                // under all; the checks below run in order and each match stops at
                                // continue.
                                if (scheduleRecord.status != null) {

                                    //无开始时间的预约归入已过去
                                    if (!TextUtils.equals(scheduleRecord.type, "register") && TextUtils.isEmpty(scheduleRecord.startTime)) {
                                        // Appointments lacking a start time can't be dated, so
                                        // they go straight to past.
                                        pastList.add(scheduleRecord);
                                        continue;
                                    }

                                    //过去的
                                    int isPast;
                                    // isPast is the compareTo result against today's midnight,
                                    // where 0 or more means upcoming: a registration dated today
                                    // compares equal (0), and an appointment today at 08:00 is
                                    // later than midnight, so both count as upcoming.
                                    if (TextUtils.equals(scheduleRecord.type, "register")) {
                                        isPast = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " 00:00:00").compareTo(DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd") + " 00:00:00"));
                                    }else{
                                        isPast = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", scheduleRecord.clinicDate + " " + scheduleRecord.startTime).compareTo(DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm:ss", DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd") + " 00:00:00"));
                                    }
                                    //待支付
                                    if (((scheduleRecord.payOrderStatus != null && scheduleRecord.payOrderStatus == 1) || scheduleRecord.payOrderStatus == null) && scheduleRecord.status == 1 && isPast >= 0) {
                                        // Records with payOrderStatus 1 or no payOrderStatus,
                                        // status 1 and an upcoming date wait for payment.
                                        waitpayList.add(scheduleRecord);
                                        continue;
                                    }

                                    //待就诊
                                    if (((scheduleRecord.payOrderStatus != null && scheduleRecord.payOrderStatus == 4) || scheduleRecord.payOrderStatus == null) && scheduleRecord.status == 1 && isPast >= 0) {
                                        // A null payOrderStatus was already taken by the wait-pay
                                        // test, so in practice only payOrderStatus 4 with status 1
                                        // and an upcoming date reaches this list.
                                        waitVisitList.add(scheduleRecord);
                                        continue;
                                    }

                                    //待评价
                                    if (scheduleRecord.status != null && scheduleRecord.status == 5 && (TextUtils.isEmpty(scheduleRecord.medicalSatisfaction) || TextUtils.equals(scheduleRecord.medicalSatisfaction, "0")) && TextUtils.isEmpty(scheduleRecord.describe) && (TextUtils.isEmpty(scheduleRecord.overallSatisfaction) || TextUtils.equals(scheduleRecord.overallSatisfaction, "0"))) {
                                        //待评价
                                        waitEvaluateList.add(scheduleRecord);
                                        //已完成未评价
                                        pastList.add(scheduleRecord);
                                        // A status 5 record with no satisfaction scores (empty or
                                        // "0") and no description is listed both as awaiting
                                        // evaluation and under past.
                                        continue;
                                    }

                                    //已过去
                                    if (((scheduleRecord.payOrderStatus != null && scheduleRecord.payOrderStatus != 4) || scheduleRecord.payOrderStatus == null) && scheduleRecord.status != 1 || isPast < 0) {
                                        // Because && binds tighter than ||, a record is past when
                                        // its date is before today, or when its status isn't 1 and
                                        // payOrderStatus is null or not 4; status 5 with
                                        // payOrderStatus 4 dated tomorrow matches neither and
                                        // shows only under all.
                                        pastList.add(scheduleRecord);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //待支付
            mFragments.get(0).showRecords(waitpayList, false);

            //待就诊
            mFragments.get(1).showRecords(waitVisitList, true);

            //待评价
            if (!TextUtils.isEmpty(from) && from.contains("register")) {
            } else {
                // Only the five-page layout shows evaluation at page 2 and past at page 3; in
                // registration mode these buckets are built but not shown.
                mFragments.get(2).showRecords(waitEvaluateList, false);
                //已完成
                mFragments.get(3).showRecords(pastList, false);
            }


            //全部
            if (allList.size() > 0) {
                // The all-records page sits at index 2 with three pages and at index 4 with five;
                // an empty result is sent as null rather than an empty list.
                if (!TextUtils.isEmpty(from) && from.contains("register")) {
                    mFragments.get(2).showRecords(allList, false);
                } else {
                    mFragments.get(4).showRecords(allList, false);
                }
            } else {
                if (!TextUtils.isEmpty(from) && from.contains("register")) {
                    mFragments.get(2).showRecords((List<JieyiScheduleRecord>) null, false);
                } else {
                    mFragments.get(4).showRecords((List<JieyiScheduleRecord>) null, false);
                }
            }

            pagerAdapter.notifyDataSetChanged();
            // Clearing firstLoad here makes later pull-refreshes skip the progress bar.
            if (firstLoad) {
                firstLoad = false;
                progressBar.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds the card drop-down once; its content view holds the card list wired by
     * initCardListView.
     */
    public PopupWindow createPopupWindow() {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        initCardListView(v);

        // Full width, content height and focusable; the transparent background is what lets an
        // outside touch dismiss the popup on older platform releases.
        PopupWindow result = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        result.setOutsideTouchable(true);
        result.setAnimationStyle(R.style.popAnims);
        result.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal, by item click or outside touch, turns the arrow back and hides the dim
        // overlay that animateArrow showed.
        result.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateArrow(false);
                layoutView.setVisibility(View.GONE);
            }
        });
        return result;
    }

    /**
     * 显示就诊卡选择菜单
     */
    public final void showCardSelector() {
        // Hides the soft keyboard first so it doesn't cover the drop-down.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        animateArrow(true);
        cardPopup.showAsDropDown(switchLayout);
    }

    /**
     * 初始化就诊卡列表
     *
     * @param v 弹窗布局
     */
    public final void initCardListView(View v) {
        // 列表框
        cardListView = (ListView) v.findViewById(R.id.report_card_list);

        cardAdapter = new CardSelectAdpter(this);
        // Choosing a card sets it as currentCard before reloading; because doInBackground only
        // picks a card while currentCard is null, the new run keeps this choice.
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                patientText.setText("就诊人：" + JieyiTextUtil.maskName(cardAdapter.getItem(position).patientName) + "-" + JieyiTextUtil.maskCardNo(cardAdapter.getItem(position)));
                cardPopup.dismiss();
                currentCard = cardAdapter.getItem(position);
                cardAdapter.setSelectedCard(currentCard);
                // The old run is cancelled and replaced, and firstLoad brings back the progress
                // bar for the new card.
                AsyncTaskUtil.cancelTask(dataTask);
                dataTask = null;
                firstLoad = true;
                dataTask = new GetDataTask();
                dataTask.execute();
            }
        });
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * 旋转切换箭头，展开时显示遮罩
     *
     * @param show 是否展开
     */
    public final void animateArrow(boolean show) {
        // Opening turns the arrow from 0 to 180 degrees and shows the overlay at half opacity once
        // the turn ends; closing turns it back but leaves hiding the overlay to the popup's
        // dismiss listener.
        if (show) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(switchArrow, "rotation", 0.0F, 180.0F);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setAlpha(layoutView, 0.5F);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(switchArrow, "rotation", 180.0F, 0.0F);
            anim.start();
        }

    }

    /*
    * 预约排序
    * */
    public final ArrayList<JieyiScheduleRecord> sortSchedules(ArrayList<JieyiScheduleRecord> allList) {
        // Appointments only; registration records keep the order the server returned.
        if (TextUtils.isEmpty(from) || !from.contains("register")) {
            Collections.sort(allList, new Comparator<JieyiScheduleRecord>() {
                @Override
                public int compare(JieyiScheduleRecord o1, JieyiScheduleRecord o2) {
                    // scheduleTime is parsed as yyyy-MM-dd HH:mm, and comparing date2 to date1
                    // puts the newest record first.
                    Date date1 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", o1.scheduleTime);
                    Date date2 = DateUtil.parseDateWithPattern("yyyy-MM-dd HH:mm", o2.scheduleTime);
                    if (date1 != null && date2 != null) {
                        return date2.compareTo(date1);
                    } else {
                        // A record whose time can't be parsed counts as equal to the other record.
                        return 0;
                    }
                }
            });
        }
        // Collections.sort sorts in place, so this is the same list that was passed in.
        return allList;
    }

}
