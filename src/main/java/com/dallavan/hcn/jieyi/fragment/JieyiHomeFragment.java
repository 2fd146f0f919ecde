/*
 * Builds the home tab from three parts. setupViews shows cached banners, or a bundled image, at
 * once and starts GetBannerTask for fresh ones; fills the paged entrance grid from loadEntrances
 * with drag reordering through ItemTouchHelper; and prepares the appointment adapter. onItemClick
 * dispatches on the tapped entry's image id to screens or to in-tab fragment pages. refreshData
 * runs on resume, on being shown again and after a login result; it cancels any running
 * GetAppointTask before starting a new one, and the result is rendered into appointLayout by hand.
 * onDestroy cancels both tasks.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.medicalReport.MedicalPersonListActivity;
import com.dallavan.hcn.jieyi.activity.pacs.PacsActivity;
import com.dallavan.hcn.jieyi.adapter.HomeEntrancePageAdapter;
import com.dallavan.hcn.jieyi.adapter.JieyiBannerAdapter;
import com.dallavan.hcn.jieyi.adapter.SimpleItemTouchHelperCallback;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.ModelHomeEntrance;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.view.PageIndicatorView;
import com.dallavan.hcn.jieyi.view.PageRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The home tab of MainTabActivity (first tab): the banner, the entrance grid (drag to reorder, the
 * order kept under "entrances") and the logged-in user's coming appointments.
 */
public class JieyiHomeFragment extends BaseFragment implements PageRecyclerView.CallBack {
    public ViewPager bannerPager;
    public PageRecyclerView entranceView;
    public PageIndicatorView indicatorView;
    public LinearLayout appointLayout;
    public View appointEmptyView;
    /**
     * Built once in setupViews by loadEntrances and handed to entranceAdapter.
     */
    public List<ModelHomeEntrance> entrances;
    public HomeEntrancePageAdapter entranceAdapter;
    public AppointAdapter appointAdapter;
    /**
     * Kept so refreshData can cancel a request still running before starting another, and so
     * onDestroy can cancel both.
     */
    public GetAppointTask appointTask;
    public GetBannerTask bannerTask;
    /**
     * The pages opened from the grid that are fragments, kept so MainTabActivity shows the same
     * instance again.
     */
    public Fragment newsFragment, halfDoctorFragment, questionAnswerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes of the layout's root element are
        // not applied against the container.
        rootView = inflater.inflate(R.layout.fragment_jieyi_home, null);
        return rootView;
    }

    @Override
    public void setupViews() {
        bannerPager = (ViewPager) rootView.findViewById(R.id.vp_home_banner);
        // Banners cached by an earlier GetBannerTask under banner_0101 appear at once; with none
        // cached, a single bundled image fills the pager until a fresh answer arrives.
        List<JieyiNotice> notices = LocalDataUtil.getInstance().getBanners("0101");
        if (notices != null && notices.size() > 0) {
            bannerPager.setAdapter(new JieyiBannerAdapter(context, null, notices));
        } else {
            bannerPager.setAdapter(new JieyiBannerAdapter(context, Arrays.asList(R.mipmap.img_index_banner), null));
        }
        bannerTask = new GetBannerTask();
        // Runs while the rest of setupViews continues; its onPostExecute checks isAdded before
        // touching bannerPager.
        bannerTask.execute();

        entrances = loadEntrances();
        entranceView = (PageRecyclerView) rootView.findViewById(R.id.rv_home_entrance);
        indicatorView = (PageIndicatorView) rootView.findViewById(R.id.indicator_home_entrance);
        entranceView.setIndicator(indicatorView);
        entranceAdapter = new HomeEntrancePageAdapter(context, entrances, this);
        entranceView.setAdapter(entranceAdapter);
        // Attaching the touch helper to the grid enables dragging, and the callback acts on
        // entranceAdapter.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(entranceAdapter)).attachToRecyclerView(entranceView);

        appointLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_appoint);
        appointEmptyView = rootView.findViewById(R.id.tv_home_appoint_empty);
        // Created last in setupViews. refreshData returns early while this is null, so a refresh
        // arriving before the views exist does nothing.
        appointAdapter = new AppointAdapter(this, context, R.layout.item_home_appoint);
    }

    /**
     * The entrances the home grid offers, in their first order.
     */
    public static List<ModelHomeEntrance> defaultEntrances() {
        // Each entry's image resource id acts as its identity: onItemClick dispatches on it and
        // loadEntrances matches on it, so every entry needs its own drawable.
        List<ModelHomeEntrance> list = new ArrayList<>();
        list.add(new ModelHomeEntrance("预约挂号", R.drawable.s6_entrance_appoint));
        list.add(new ModelHomeEntrance("当日挂号", R.drawable.s6_entrance_register));
        list.add(new ModelHomeEntrance("诊间支付", R.drawable.s6_entrance_payment));
        list.add(new ModelHomeEntrance("取号排队", R.drawable.s6_entrance_queue));
        list.add(new ModelHomeEntrance("报告查询", R.drawable.s6_entrance_report));
        list.add(new ModelHomeEntrance("互联网社区", R.drawable.s6_entrance_cloud));
        list.add(new ModelHomeEntrance("体检报告", R.drawable.s6_entrance_medical_report));
        list.add(new ModelHomeEntrance("影像报告", R.drawable.s6_entrance_pacs));
        list.add(new ModelHomeEntrance("健康资讯", R.drawable.s6_entrance_news));
        list.add(new ModelHomeEntrance("智能导诊", R.drawable.s6_entrance_triage));
        list.add(new ModelHomeEntrance("智能问答", R.drawable.s6_entrance_robot));
        return list;
    }

    /**
     * The order the user saved by dragging, when it holds exactly the present entrances; otherwise
     * the first order.
     */
    public final List<ModelHomeEntrance> loadEntrances() {
        List<ModelHomeEntrance> defaults = defaultEntrances();
        List<ModelHomeEntrance> saved = LocalDataUtil.getInstance().loadList("entrances", ModelHomeEntrance.class);
        // A saved list of a different length is discarded, e.g. 10 saved entries against these 11
        // defaults give back the defaults.
        if (saved == null || saved.size() != defaults.size()) {
            return defaults;
        }
        // Every default must find a saved entry with the same image id and name. Because the sizes
        // are equal, a duplicate in saved leaves some default unmatched and also falls back. A
        // renamed entry or a changed drawable id drops the whole saved order.
        for (ModelHomeEntrance d : defaults) {
            boolean found = false;
            for (ModelHomeEntrance s : saved) {
                if (s.getImage() == d.getImage() && d.getName().equals(s.getName())) {
                    found = true;
                }
            }
            if (!found) {
                return defaults;
            }
        }
        // Returns a copy, so the grid works on its own list rather than the one the storage call
        // returned.
        return new ArrayList<>(saved);
    }

    /**
     * positon is the clicked entry's image resource id.
     */
    @Override
    public void onItemClick(View v, int positon) {
        // checkClick's 500 ms guard is shared by the whole fragment, so a second tap within that
        // time is ignored even on a different entry.
        if (!checkClick(v))
            return;
        // Dispatch compares drawable ids, not list positions, so it still works after a drag
        // reorder. An id that matches no branch does nothing.
        if (positon == R.drawable.s6_entrance_appoint) {
            startActivity(new Intent(getActivity(), AppointByHosActivity.class));
        } else if (positon == R.drawable.s6_entrance_register) {
            // Opens the same screen as the appointment entry, differing only in the "from" extra
            // set to "register".
            Intent intent = new Intent(getActivity(), AppointByHosActivity.class);
            intent.putExtra("from", "register");
            startActivity(intent);
        } else if (positon == R.drawable.s6_entrance_payment) {
            openSelectHospital("payment");
        } else if (positon == R.drawable.s6_entrance_queue) {
            openSelectHospital("queue");
        } else if (positon == R.drawable.s6_entrance_report) {
            openSelectHospital("report");
        } else if (positon == R.drawable.s6_entrance_cloud) {
            openSelectHospital("cloud");
        } else if (positon == R.drawable.s6_entrance_medical_report) {
            // This entry needs a login. Without one, ensureLogin opens the login screen and the
            // tap stops here.
            if (!ensureLogin())
                return;
            startActivity(new Intent(getActivity(), MedicalPersonListActivity.class));
        } else if (positon == R.drawable.s6_entrance_pacs) {
            if (!ensureLogin())
                return;
            startActivity(new Intent(getActivity(), PacsActivity.class));
        } else if (positon == R.drawable.s6_entrance_news) {
            // Created on the first tap only; later taps pass the same instance to showPage.
            if (newsFragment == null)
                newsFragment = new JieyiNewsFragment();
            showPage(newsFragment);
        } else if (positon == R.drawable.s6_entrance_triage) {
            if (halfDoctorFragment == null)
                halfDoctorFragment = new HalfDoctorFragment();
            showPage(halfDoctorFragment);
        } else if (positon == R.drawable.s6_entrance_robot) {
            if (questionAnswerFragment == null)
                questionAnswerFragment = new QuestionAnswerFragment();
            showPage(questionAnswerFragment);
        }
    }

    /**
     * Four entries share PMSelectHospitalActivity and are told apart by the "type" extra, e.g. the
     * queue entry sends "queue". All four require a login first.
     */
    public final void openSelectHospital(String type) {
        if (!ensureLogin())
            return;
        Intent intent = new Intent(getActivity(), PMSelectHospitalActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * The fragment pages carry their own title bar and are shown in the tab container of
     * MainTabActivity, like its tabs.
     */
    public final void showPage(Fragment page) {
        MainTabActivity host = (MainTabActivity) getActivity();
        // The host's currentFragment is given as the fragment to leave. The cast throws
        // ClassCastException if this fragment sits in any other activity.
        host.switchFragment(host.currentFragment, page, R.id.container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onShown, because a fragment made visible again by show/hide does not receive
        // onResume.
        refreshData();
    }

    @Override
    public void onShown() {
        refreshData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MainTabActivity passes a login on as request 0, result 99 and no data.
        if (resultCode == 99) {
            refreshData();
        }
    }

    /**
     * Loads the coming appointments of the logged-in user; with nobody logged in the list is
     * emptied.
     */
    @Override
    public void refreshData() {
        if (appointAdapter == null)
            return;
        AsyncTaskUtil.cancelTask(appointTask);
        if (AppApplication.currentUser == null) {
            // With nobody logged in, no request is made, since GetAppointTask reads
            // currentUser.identifyNo. The list is cleared and the empty hint shown.
            showAppoints(null);
            return;
        }
        appointTask = new GetAppointTask();
        appointTask.execute();
    }

    public final void showAppoints(List<JieyiScheduleRecord> records) {
        // null, as passed on failure or logout, is treated as an empty list.
        appointAdapter.replaceAll(records != null ? records : new ArrayList<JieyiScheduleRecord>());
        // Rows are built all at once, one getView call per record with no recycling, into a plain
        // LinearLayout. For example, 3 records give 3 child views and hide the empty hint, while 0
        // records show it.
        appointLayout.removeAllViews();
        for (int i = 0; i < appointAdapter.getCount(); i++) {
            appointLayout.addView(appointAdapter.getView(i, null, appointLayout));
        }
        appointEmptyView.setVisibility(appointAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(appointTask);
        AsyncTaskUtil.cancelTask(bannerTask);
    }

    /**
     * The home banners ("0101"), stored under banner_0101 where getBanners reads them and shown.
     */
    public class GetBannerTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiNotice>>> {
        @Override
        public ResultModel<ArrayList<JieyiNotice>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "0101");
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiNotice.class, "app/banner/query", map);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiNotice>> result) {
            // Only a successful, non-empty answer replaces the cache, so a failure or an empty
            // list leaves the banners already shown.
            if (result != null && result.statue == 1 && result.list != null && result.list.size() > 0) {
                // Saved even if the fragment has since been removed, so the next setupViews starts
                // from these banners.
                LocalDataUtil.getInstance().saveList("banner_0101", result.list);
                // The cast holds because both branches in setupViews install a JieyiBannerAdapter.
                if (isAdded())
                    ((JieyiBannerAdapter) bannerPager.getAdapter()).updateNotices(result.list);
            }
        }
    }

    /**
     * The appointments from today to three months ahead, asked as the appointment records screen
     * asks them.
     */
    public class GetAppointTask extends AsyncTask<Void, Void, ResultModel<ArrayList<JieyiScheduleRecord>>> {
        @Override
        public ResultModel<ArrayList<JieyiScheduleRecord>> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // The window runs from today to three months after today, both ends formatted as
            // yyyy-MM-dd.
            map.put("begin", DateUtil.formatWithPattern(new Date(), "yyyy-MM-dd"));
            map.put("end", DateUtil.formatWithPattern(DateUtil.addToDate(new Date(), "M", 3), "yyyy-MM-dd"));
            // Read on the worker thread. refreshData starts this task only when currentUser is
            // non-null.
            map.put("identifyNo", AppApplication.currentUser.identifyNo);
            map.put("scheduleVendor", "1,3");
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiScheduleRecord.class, "schedule/query", map);
        }

        @Override
        public void onPostExecute(ResultModel<ArrayList<JieyiScheduleRecord>> result) {
            // A result that arrives after the fragment has left its activity is dropped, since
            // showAppoints touches views.
            if (!isAdded())
                return;
            if (result != null && result.statue == 1) {
                showAppoints(result.list);
            } else {
                // A failure shows the same empty hint as having no appointments.
                showAppoints(null);
            }
        }
    }
}
