/*
 * Shows two report pages (fragment types 0 and 1, switched by two tabs) for one card chosen from
 * the current user's bound cards. On creation it builds the action bar, the card-selection popup
 * and the pager, then starts GetDataTask. In the background that task reads the user's default
 * card number and card list; back on the main thread it drops cards of type "20", picks the
 * default card (else the first), fills the popup adapter and calls updateReportFragments. That
 * method creates both ReportFragments on its first call and afterwards hands them the new card.
 * Choosing a card in the popup, or any child activity returning RESULT_OK, feeds the same path,
 * and the bar under the tabs follows the pager's scroll offset.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.adapter.CardSelectAdpter;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.report.ReportFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 报告查询
 */
public class JieyiReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Empty until updateReportFragments first runs, then holds the type 0 and type 1 fragments;
     * the pager adapter reads this list directly, so it shows no pages before then.
     */
    public List<ReportFragment> mFragments = new ArrayList<>();
    public CardSelectAdpter cardAdapter;
    public FragmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View flagView;
    public TextView lisTab;
    public TextView risTab;
    /**
     * Half the screen width in pixels; used both as the indicator bar's width and as the distance
     * it travels to sit under the second tab.
     */
    public int flagWidth;

    public TextView patientText;
    public RelativeLayout switchLayout;
    public ImageView switchIcon;
    public ListView cardListView;
    public PopupWindow cardPopup;
    /**
     * Set by a popup click or by GetDataTask and kept across task reruns, so a reload that finds
     * no default card keeps the earlier choice instead of jumping to the first card.
     */
    public JieyiCard selectedCard;

    public View layoutView;
    /**
     * Only one card-list task is kept here; it is cancelled in onDestroy and before each restart.
     */
    public GetDataTask dataTask;
    /**
     * Makes the no-card dialog appear at most once per activity instance, even if the card list is
     * reloaded.
     */
    public boolean noCardWarned = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_report);
        findView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so any child activity finishing with RESULT_OK, not only
        // the bind-card screen started with request 110, triggers a reload.
        switch (resultCode) {
            case Activity.RESULT_OK://从绑定卡界面返回
                //刷新卡列表,重新获取
                AsyncTaskUtil.cancelTask(dataTask);
                dataTask = null;
                // A new task object is needed because an AsyncTask instance can be executed only
                // once.
                dataTask = new GetDataTask();
                dataTask.execute();
                break;
        }
    }

    public void findView() {
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        flagView = findViewById(R.id.v_flag);
        lisTab = (TextView) findViewById(R.id.tv_lis_tab);
        lisTab.setOnClickListener(this);
        risTab = (TextView) findViewById(R.id.tv_ris_tab);
        risTab.setOnClickListener(this);
        layoutView = findViewById(R.id.layoutView);
        patientText = (TextView) findViewById(R.id.tv_patient);
        switchLayout = (RelativeLayout) findViewById(R.id.rl_layout_switch);
        switchIcon = (ImageView) findViewById(R.id.iv_switch);
        initActionBar();
        //创建卡选择框
        cardPopup = createCardPopup();
        // The pager adapter must be set before the task starts, since onPostExecute calls
        // updateReportFragments, which calls pagerAdapter.notifyDataSetChanged.
        initViewPager();
        //获取卡列表
        dataTask = new GetDataTask();
        dataTask.execute();
    }

    public final void initActionBar() {
        findActionBar();
        patientText.setText("获取中...");
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds no cards until GetDataTask succeeds with at least one card, so
                // tapping earlier only shows a toast.
                if (cardAdapter == null || cardAdapter.getCount() <= 0) {
                    showToast("没有绑定卡！");
                } else {
                    openCardPopup();
                }
            }
        });
        actionBar.setTitle("报告查询");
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
    }

    public final void initViewPager() {
        // getItem and getCount read mFragments live, which is why updateReportFragments calls
        // notifyDataSetChanged after filling the list.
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
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        // Reflection replaces ViewPager's private mScroller with a ViewPagerScroller so page
        // changes animate through that class; if this fails the stack trace is printed and the
        // default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");//mScroller是ViewPager的私有属性
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(context);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams params = flagView.getLayoutParams();
        // For example, a 1080-pixel-wide screen gives a 540-pixel bar, one tab wide.
        flagWidth = BaseApplication.getWidthPixels() / 2;
        params.width = flagWidth;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_lis_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_ris_tab:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging from page 0 the bar moves in proportion to the offset: at offset 0.5
            // on a 540-pixel bar it sits 270 pixels right. On page 1 there is no page further
            // right, so it is pinned at flagWidth.
            if (position == 0) {
                ViewHelper.setTranslationX(flagView, flagWidth * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(flagView, flagWidth);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab gets the primary dark colour and the other the black text colour;
            // only positions 0 and 1 exist.
            switch (position) {
                case 0:
                    lisTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    risTab.setTextColor(getResources().getColor(R.color.black_text));
                    break;
                case 1:
                    lisTab.setTextColor(getResources().getColor(R.color.black_text));
                    risTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public PopupWindow createCardPopup() {
        PopupWindow popup = null;
        View customView = LayoutInflater.from(context).inflate(R.layout.layout_report_list, null);
        initCardList(customView);
        popup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup is focusable (last constructor argument) and outside-touchable, so a touch
        // outside dismisses it and fires the listener below.
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popAnims);
        // A transparent background drawable lets outside touches and the back key dismiss the
        // popup on older platform versions.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismissal, from an item click or an outside touch alike, so the arrow
        // always turns back and the dim overlay is always hidden.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //将switch还原
                animateSwitchIcon(false);
                layoutView.setVisibility(View.GONE);
            }
        });
        return popup;
    }

    public final void openCardPopup() {
        // Hides the soft keyboard first if a focused view is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        animateSwitchIcon(true);
        cardPopup.showAsDropDown(switchLayout);
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees and shows layoutView at half opacity only when
     * that turn ends; closing turns it back but leaves hiding the overlay to the popup's dismiss
     * listener.
     */
    public final void animateSwitchIcon(boolean open) {
        if (open) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchIcon, "rotation", 0, 180);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ViewHelper.setAlpha(layoutView, 0.5f);
                    layoutView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchIcon, "rotation", 180, 0);
            animator.start();
        }
    }

    /**
     * 初始化卡选择列表
     */
    public final void initCardList(View customView) {
        cardListView = (ListView) customView.findViewById(R.id.report_card_list);
        cardAdapter = new CardSelectAdpter(this);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header shows the masked patient name and masked card number of the tapped
                // row.
                patientText.setText("就诊人：" + JieyiTextUtil.maskName(cardAdapter.getItem(position).patientName) + "-"
                        + JieyiTextUtil.maskCardNo(cardAdapter.getItem(position)));
                cardPopup.dismiss();
                selectedCard = cardAdapter.getItem(position);
                cardAdapter.setSelectedCard(selectedCard);
                //重新获取报告
                updateReportFragments(cardAdapter.getItem(position));
            }
        });
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * 更新报告界面
     */
    public final void updateReportFragments(JieyiCard card) {
        // The first call builds the two pages, type 0 for the left tab and type 1 for the right,
        // each with the card as an argument; later calls hand the new card to the existing
        // fragments via updateCard, because FragmentPagerAdapter keeps the instances it already
        // created. card may be null when the user has no usable card.
        if (mFragments.size() <= 0) {
            mFragments.clear();
            ReportFragment fragment = new ReportFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("card", card);
            bundle.putInt("type", 0);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            fragment = new ReportFragment();
            bundle = new Bundle();
            bundle.putSerializable("card", card);
            bundle.putInt("type", 1);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            pagerAdapter.notifyDataSetChanged();
        } else {
            mFragments.get(0).updateCard(card);
            mFragments.get(1).updateCard(card);
        }
    }

    /**
     * 获取卡列表
     */
    private class GetDataTask extends AsyncTask<String, Void, ResultModel<ArrayList<JieyiCard>>> {
        /**
         * Written in doInBackground and read in onPostExecute; stays null when person/info fails
         * or returns no users, and then no card matches unless its own card number is null.
         */
        public String defaultCardNo;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<ArrayList<JieyiCard>> doInBackground(String... params) {
            // The default-card request sends identifyNo as JSON passed through
            // DesUtil.encryptToBase64String under the single key "params".
            HashMap<String, Object> paramsMap = new HashMap<>();
            //请求默认卡号
            paramsMap.put("identifyNo", AppApplication.currentUser.identifyNo);
            String params1 = HttpApiJieyi.mapToJson(paramsMap);
            HashMap<String, Object> paramsMap1 = new HashMap<>();
            paramsMap1.put("params", DesUtil.encryptToBase64String(params1));
            ResultModel<ArrayList<JieyiUser>> result1 = HttpApiJieyi.requestMapModelWithCls(context, JieyiUser.class, "person/info", paramsMap1);
            // statue 1 marks success; only the first returned user's default card is read.
            if (result1 != null && result1.statue == 1 && result1.list != null && result1.list.size() > 0) {
                defaultCardNo = result1.list.get(0).defaultCard;
            }
            HashMap<String, Object> paramsMap2 = new HashMap<>();
            //请求卡列表信息
            paramsMap2.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<ArrayList<JieyiCard>> resultCard = HttpApiJieyi.requestMapModelWithCls(context, JieyiCard.class, "person/listCard", paramsMap2);
            return resultCard;
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiCard>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Stays false only for a null result or an error result without a message; those two
            // cases get the generic failure toast below.
            boolean success = false;
            if (result != null) {
                if (result.statue == 1) {//获取卡成功
                    List<JieyiCard> cardList = new ArrayList<>();
                    for (JieyiCard card : result.list) {
                        if (!TextUtils.equals(card.cardType, "20")) {
                            cardList.add(card);
                        }
                    }
                    if (cardList.size() > 0) {
                        // Example: cards A and B with default card number B selects B; with no
                        // match and no earlier choice, A is selected.
                        for (JieyiCard card : cardList) {
                            if (TextUtils.equals(card.cardNo, defaultCardNo)) {
                                selectedCard = card;
                                break;
                            }
                        }
                        if (selectedCard == null) {//没有默认卡就取第一张
                            selectedCard = cardList.get(0);
                        }
                        cardAdapter.setCards(cardList, selectedCard);
                        success = true;
                    } else {//没有卡给出提示
                        if (!noCardWarned) {
                            noCardWarned = true;
                            //弹出警告对话框
                            showAlertDialog("提示", getResources().getString(R.string.no_card_warn), "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳到绑定卡界面
                                    Intent intent = new Intent(JieyiReportActivity.this, BindCardActivity.class);
                                    startActivityForResult(intent, 110);
                                }
                            }, null);
                        }
                        // Counted as success so the generic failure toast does not appear on top
                        // of the dialog.
                        success = true;
                    }
                    //更新报告界面
                    updateReportFragments(selectedCard);
                    if (success) {
                        if (selectedCard != null) {
                            patientText.setText("就诊人：" + JieyiTextUtil.maskName(selectedCard.patientName) + "-"
                                    + JieyiTextUtil.maskCardNo(selectedCard));
                        } else {
                            patientText.setText("无卡");
                        }
                    }
                } else {//返回错误信息
                    // A server error with a message shows that message instead of the generic
                    // toast and keeps the pages on the previous card.
                    if (!StringUtil.isEmpty(result.message)) {
                        showToast(result.message);
                        success = true;
                        updateReportFragments(selectedCard);
                        if (selectedCard == null) {
                            patientText.setText("无卡");
                        }
                    }
                }
            }
            // Null result or error with no message: the pages keep the last selected card, or are
            // created with null if none was ever chosen.
            if (!success) {
                showToast("获取失败，请重试");
                //使用上次的卡
                updateReportFragments(selectedCard);
                if (selectedCard == null) {
                    patientText.setText("无卡");
                }
            }
        }
    }
}
