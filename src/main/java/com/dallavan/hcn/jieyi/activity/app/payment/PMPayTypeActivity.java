/*
 * Hosts the two payment tabs, pending and already paid, for one hospital and card. onCreate runs
 * initViews, which reads the hospital and card (as JSON strings when "from" is "dispensing",
 * otherwise as serializable extras), binds the views and sizes the tab indicator. It then runs
 * findView and setupPager, which build both fragments with a shared bundle. Tab taps and page
 * swipes keep the ViewPager, the sliding indicator and the tab colours in step through
 * MyOnPageChangeListener. A hospital picked on another screen comes back through onActivityResult,
 * is saved as the default, and triggers a pager rebuild.
 */
package com.dallavan.hcn.jieyi.activity.app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.BaseApplication;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.fragment.payment.JieyiStayPayFragment;
import com.dallavan.hcn.jieyi.fragment.payment.PMAlreadyPayFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PMPayTypeActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    private TextView hospitalTitleView, stayPayTab, alreadyPayTab;
    private ImageView refreshButton, locationButton;
    private RelativeLayout hospitalRow, progressLayout;
    private View leftIndicator, rightIndicator, indicatorFlag;
    private TextView hospitalNameView;
    private ImageView moreButton, backButton;
    /**
     * This holds the two tab fragments in page order: index 0 is pending and index 1 is already
     * paid. setupPager refills it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    public ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private ObjectAnimator rotateAnimator;
    /**
     * Half the screen width, set in initViewPager. It is used both as the indicator width and as
     * the distance between the two tab positions.
     */
    private int tabWidth;
    private JieyiHospital hospital;
    private JieyiCard card;

    public void findView() {
        hospitalTitleView = ((TextView) findViewById(R.id.tv_hospital));
        // This needs hospital to be non-null, so initViews must have read it before this runs.
        hospitalTitleView.setText(hospital.title);
    }

    private void initViewPager() {
        try {
            // 让viewpager更平滑
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            ViewPagerScroller mScroller = new ViewPagerScroller(context);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams layoutParams = indicatorFlag.getLayoutParams();
        // For example, a screen 1080 px wide gives tabWidth 540, so the indicator covers exactly
        // one of the two tabs.
        tabWidth = BaseApplication.getWidthPixels() / 2;
        layoutParams.width = tabWidth;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Request code 1 returns the chosen hospital in "vo". It is stored under
                // "defaultPayHos" and the pager is rebuilt so both fragments get the new hospital.
                switch (requestCode) {
                    case 1:
                        hospital = (JieyiHospital) intent
                                .getSerializableExtra("vo");
                        LocalDataUtil.getInstance().saveHospital(
                                "defaultPayHos", hospital);
                        hospitalTitleView.setText(hospital.title);
                        setupPager();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_refresh:
                MobclickAgent.onEvent(context, "diagPayRefresh");
                // The rotation repeats until the next tap replaces it or onDestroy cancels it.
                rotateView(refreshButton);
                break;
            case R.id.tv_stay_pay:
                // Tab taps only change the page. Colours and indicator position follow from the
                // page listener.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_already_pay:
                viewPager.setCurrentItem(1);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmpaytype);
        initViews();
        findView();
        setupPager();
    }

    private void setupPager() {
        // Clearing and rebuilding the list, then setting a new adapter, lets a hospital change
        // replace both pages.
        mFragments.clear();
        JieyiStayPayFragment stayPayFrag = new JieyiStayPayFragment();
        PMAlreadyPayFragment alreadyPayFrag = new PMAlreadyPayFragment();
        // One Bundle instance is shared as the arguments of both fragments, so they see the same
        // hospital and card.
        Bundle bundle = new Bundle();
        bundle.putSerializable("hospital", hospital);
        bundle.putSerializable("card", card);
        stayPayFrag.setArguments(bundle);
        alreadyPayFrag.setArguments(bundle);
        mFragments.add(stayPayFrag);
        mFragments.add(alreadyPayFrag);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private void initViews() {
        Intent intent = this.getIntent();
        String from = intent.getStringExtra("from");
        // In the "dispensing" flow, hospital and card arrive as JSON strings. If parsing fails,
        // the error is printed and the fields stay null, which findView then dereferences.
        if (TextUtils.equals(from, "dispensing")) {
            try {
                String json = intent.getStringExtra("vo");
                String cardJson = intent.getStringExtra("card");
                hospital = JSON.parseObject(json, JieyiHospital.class);
                card = JSON.parseObject(cardJson, JieyiCard.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hospital = (JieyiHospital) intent.getSerializableExtra("vo");
            card = (JieyiCard) intent.getSerializableExtra("card");
        }

        // Clicks on these hospital views go to onClick, which has no case for them.
        hospitalRow = (RelativeLayout) findViewById(R.id.rl_hospital_name);
        hospitalRow.setOnClickListener(this);

        hospitalNameView = (TextView) findViewById(R.id.tv_hospital_name);
        hospitalNameView.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.iv_hospital_more);
        moreButton.setOnClickListener(this);

        locationButton = (ImageView) findViewById(R.id.iv_hospital_loc);
        locationButton.setOnClickListener(this);

        stayPayTab = (TextView) findViewById(R.id.tv_stay_pay);
        stayPayTab.setOnClickListener(this);
        alreadyPayTab = (TextView) findViewById(R.id.tv_already_pay);
        alreadyPayTab.setOnClickListener(this);

        leftIndicator = findViewById(R.id.v_left);
        rightIndicator = findViewById(R.id.v_right);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);

        indicatorFlag = findViewById(R.id.v_flag);

        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(this);

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar);

        // This runs last because it needs indicatorFlag and viewPager to be bound already.
        initViewPager();
    }

    /**
     * The listener drives both the indicator position and the tab highlight from the ViewPager's
     * callbacks.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg0 == 0) {
                // While leaving page 0, the indicator slides in step with the swipe. With tabWidth
                // 540 and offset 0.5, it sits at 270 px.
                ViewHelper.setTranslationX(indicatorFlag, arg1 * tabWidth);
            }
            if (arg0 == 1) {
                // On page 1, the indicator is pinned at one tab width to the right.
                ViewHelper.setTranslationX(indicatorFlag, tabWidth);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // The selected tab gets colorPrimaryDark and the other tab goes back to black_text.
            if (arg0 == 0) {
                alreadyPayTab.setTextColor(getResources().getColor(
                        R.color.black_text));
                stayPayTab.setTextColor(getResources().getColor(
                        R.color.colorPrimaryDark));
            }
            if (arg0 == 1) {
                alreadyPayTab.setTextColor(getResources().getColor(
                        R.color.colorPrimaryDark));
                stayPayTab.setTextColor(getResources().getColor(
                        R.color.black_text));
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * Each tap cancels the previous animator and builds a new 0 to 360 degree rotation
     * animator.
     */
    private void rotateView(final View view) {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ObjectAnimator
                .ofFloat(view, "rotation", new float[]{0F, 360F});
        // A repeat count of -1 makes the 500 ms turn loop with no end.
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setDuration(500L);
        rotateAnimator.start();
    }

    @Override
    public void onDestroy() {
        // The animator is cancelled before super.onDestroy so that the endless rotation stops with
        // the screen.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDestroy();
    }

}
