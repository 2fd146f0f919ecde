/*
 * Shows the same two-tab report pager as the card-list screen, but for one card and one hospital
 * handed in through the launching Intent's "card" and "hospital" extras, with no network calls of
 * its own. findView reads the extras, titles the action bar with the hospital's title, sets up the
 * pager and then calls updateReportFragments once. That call creates a ReportFragment1 of type 0
 * and one of type 1, each carrying both objects. Tab clicks switch pages, and the bar under the
 * tabs follows the scroll offset.
 */
package com.dallavan.hcn.jieyi.activity.app.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.view.BsoftActionBar;
import com.bigkoo.convenientbanner.ViewPagerScroller;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.fragment.report.ReportFragment1;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告查询
 */
public class JieyiReportActivity1 extends BaseActivity implements View.OnClickListener {
    /**
     * Empty until updateReportFragments runs at the end of findView; the pager adapter reads this
     * list directly.
     */
    public List<ReportFragment1> mFragments = new ArrayList<>();

    /**
     * Both are read from Intent extras; either may be null if the launcher left it out, and is
     * then passed on to the fragments as null.
     */
    public JieyiHospital hospital;
    public JieyiCard card;

    public FragmentPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View flagView;
    public TextView lisTab;
    public TextView risTab;
    /**
     * Half the screen width in pixels, used as the indicator's width and as its travel to the
     * second tab.
     */
    public int flagWidth;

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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            default:
                break;
        }
    }

    public void findView() {
        // Extras must be read before initActionBar, which uses hospital for the title.
        hospital = (JieyiHospital) getIntent().getSerializableExtra("hospital");
        card = (JieyiCard) getIntent().getSerializableExtra("card");
        viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        flagView = (View) findViewById(R.id.v_flag);
        lisTab = (TextView) findViewById(R.id.tv_lis_tab);
        lisTab.setOnClickListener(this);
        risTab = (TextView) findViewById(R.id.tv_ris_tab);
        risTab.setOnClickListener(this);

        initActionBar();
        // The pager adapter must exist before updateReportFragments calls notifyDataSetChanged on
        // it.
        initViewPager();
        updateReportFragments(card, hospital);
    }

    public final void initActionBar() {
        findActionBar();
        if (hospital != null) {
            actionBar.setTitle(hospital.title);
        } else {
            actionBar.setTitle("报告查询");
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
    }

    public final void initViewPager() {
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
        // Swaps ViewPager's private scroller for a ViewPagerScroller by reflection; on failure the
        // stack trace is printed and the default scroller is kept.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");//mScroller是ViewPager的私有属性
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(context);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams params = flagView.getLayoutParams();
        // Example: a 720-pixel-wide screen gives a 360-pixel bar.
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
            default:
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // From page 0 the bar moves flagWidth times the offset, e.g. 360 × 0.25 = 90 pixels;
            // on page 1 it stays at flagWidth.
            if (position == 0) {
                ViewHelper.setTranslationX(flagView, flagWidth * positionOffset);
            }
            if (position == 1) {
                ViewHelper.setTranslationX(flagView, flagWidth);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the selected tab in the primary dark colour and resets the other to the
            // black text colour.
            switch (position) {
                case 0:
                    lisTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    risTab.setTextColor(getResources().getColor(R.color.black_text));
                    break;
                case 1:
                    lisTab.setTextColor(getResources().getColor(R.color.black_text));
                    risTab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * 更新报告界面
     */
    public final void updateReportFragments(JieyiCard card, JieyiHospital hospital) {
        // The first call builds the type 0 and type 1 pages with card and hospital as arguments;
        // later calls pass both to the existing fragments through updateCardAndHospital, since the
        // pager keeps the fragment instances it already has. Within this class it is called once,
        // from findView.
        if (mFragments.size() <= 0) {
            mFragments.clear();
            ReportFragment1 fragment = new ReportFragment1();
            Bundle bundle = new Bundle();
            bundle.putSerializable("card", card);
            bundle.putSerializable("hospital", hospital);
            bundle.putInt("type", 0);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            fragment = new ReportFragment1();
            bundle = new Bundle();
            bundle.putSerializable("card", card);
            bundle.putSerializable("hospital", hospital);
            bundle.putInt("type", 1);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            pagerAdapter.notifyDataSetChanged();
        } else {
            mFragments.get(0).updateCardAndHospital(card, hospital);
            mFragments.get(1).updateCardAndHospital(card, hospital);
        }
    }
}
