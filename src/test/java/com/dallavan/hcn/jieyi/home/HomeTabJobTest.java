/*
 * Drives the home tab of MainTabActivity under Robolectric against the backend that
 * TestSupport.startBackend brings up. openHome builds the main tabs and takes their first fragment
 * as the home; click finds one grid cell by its label, taps it and returns the activity that the
 * tap started, so each routing check reads the next started intent. One test walks the entrance
 * grid logged out and then signed in. The other books a slot through the HTTP API first, so the
 * home has a coming appointment to list, then follows the appointment's map link and logs out.
 * Both tests set the static AppApplication.currentUser themselves, either to null or to the user
 * that LocalDataUtil stored on sign-in.
 */
package com.dallavan.hcn.jieyi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.fragment.JieyiNewsFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home tab (its entries and banner): the grid of entrances, each
 * routed with the extras its screen reads behind the login gate, and the coming appointments.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobTest {
    /**
     * Application context, set anew before each test and used for sign-in, the HTTP calls and
     * Picasso.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        // Picasso.get() needs its PicassoProvider, which the manifest does not declare yet
        try {
            // setSingletonInstance throws IllegalStateException once a singleton exists, so only
            // the first test in the JVM installs one.
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    /**
     * The one-slot array is a second return value, because callers need the activity (for started
     * intents and currentFragment) as well as the home fragment at index 0 of its fragments.
     */
    private JieyiHomeFragment openHome(MainTabActivity[] out) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the grid and banner exist before
        // anyone reads them.
        ShadowLooper.idleMainLooper();
        out[0] = main;
        return (JieyiHomeFragment) main.fragments.get(0);
    }

    private Intent click(MainTabActivity main, JieyiHomeFragment home, String name) {
        // Asserting exactly one match keeps a label that appears twice from tapping the wrong
        // cell; the assertion message is the label itself.
        List<View> found = TestSupport.withText(home.entranceView, name);
        assertEquals(name, 1, found.size());
        ((View) found.get(0).getParent()).performClick();
        // Advances the looper clock by 600 ms so click handling posted with a delay up to that
        // runs before the started intent is read; if nothing was started the result is null and
        // the caller's getComponent fails.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void gridShowsTheEntrancesAndRoutesThemBehindLogin() {
        AppApplication.currentUser = null;
        MainTabActivity[] m = new MainTabActivity[1];
        JieyiHomeFragment home = openHome(m);
        // Checks the total cell count of the adapter, which includes cells on screens not shown.
        assertEquals(11, home.entranceView.getAdapter().getItemCount());
        String grid = TestSupport.texts(home.entranceView);
        assertTrue(grid, grid.contains("预约挂号") && grid.contains("当日挂号") && grid.contains("诊间支付"));
        assertNotNull("the banner", home.bannerPager.getAdapter());

        // logged out: a user-bound entry opens the login screen; booking is open to all
        assertEquals(LoginActivity.class.getName(), click(m[0], home, "诊间支付").getComponent().getClassName());
        // Booking works without a user, and its screen is told it came from the register entry via
        // from=register.
        Intent booking = click(m[0], home, "当日挂号");
        assertEquals(AppointByHosActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("register", booking.getStringExtra("from"));

        // Signs in with a fresh phone and an id number built from a birth date and sequence 601,
        // so this user differs from the other test's.
        TestSupport.signIn(ctx, "13800006001", TestSupport.idNo(LocalDate.of(1980, 3, 4), 601), "赵六");
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        // The same entry that went to login before sign-in now reaches hospital selection with
        // type=payment.
        Intent pay = click(m[0], home, "诊间支付");
        assertEquals(PMSelectHospitalActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("payment", pay.getStringExtra("type"));
        Intent queue = click(m[0], home, "取号排队");
        assertEquals("queue", queue.getStringExtra("type"));

        // a page of the grid's second screen: the health news is shown in the tab container
        home.onItemClick(home.entranceView, R.drawable.s6_entrance_news);
        // Lets the fragment switch run before currentFragment is read.
        ShadowLooper.idleMainLooper();
        assertTrue(m[0].currentFragment instanceof JieyiNewsFragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void comingAppointmentsOfTheUserAreListed() {
        // Uses sequence 602 and a separate phone, so the appointment belongs to a user of this
        // test alone.
        String idNo = TestSupport.idNo(LocalDate.of(1975, 6, 7), 602);
        TestSupport.signIn(ctx, "13800006002", idNo, "钱七");
        TestSupport.bindCard(ctx, "60000000002", "1", "钱七", idNo);
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        // The query window runs from tomorrow through eight days ahead (86400000 ms is one day),
        // so any booked slot lies in the future and counts as coming.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        HashMap<String, Object> q = new HashMap<>();
        q.put("hospitalCode", "310001");
        q.put("doctorNo", "D1002");
        q.put("begin", f.format(new Date(System.currentTimeMillis() + 86400000L)));
        q.put("end", f.format(new Date(System.currentTimeMillis() + 8 * 86400000L)));
        ResultModel<ArrayList<JieyiArrangement>> arr = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiArrangement.class, "schedule/arrangements", q);
        JieyiArrangement a = null;
        // Keeps the first arrangement whose available count is set and positive; a null count is
        // skipped rather than unboxed.
        for (JieyiArrangement x : arr.list) {
            if (a == null && x.available != null && x.available > 0) {
                a = x;
            }
        }
        assertNotNull("a bookable arrangement", a);
        HashMap<String, Object> apply = new HashMap<>();
        apply.put("hospitalCode", a.hospitalCode);
        apply.put("arrangementCode", a.arrangementCode);
        apply.put("cardNo", "60000000002");
        apply.put("identifyNo", idNo);
        apply.put("phone", "13800006002");
        // statue 1 means the booking was accepted; the server's message becomes the assertion
        // message otherwise.
        ResultModel<?> r = HttpApiJieyi.postMapList(ctx, Object.class, "schedule/apply", apply);
        assertEquals(r.message, 1, r.statue);

        MainTabActivity[] m = new MainTabActivity[1];
        JieyiHomeFragment home = openHome(m);
        // waitFor polls until the fragment's background load has added exactly one row.
        assertTrue("the appointment row", TestSupport.waitFor(() -> home.appointLayout.getChildCount() == 1));
        String row = TestSupport.texts(home.appointLayout);
        assertTrue(row, row.contains(a.date) && row.contains("就诊时间将至"));
        // With a row shown, the empty placeholder must be hidden.
        assertEquals(View.GONE, home.appointEmptyView.getVisibility());

        // its map link shows the hospitals with the appointment's one picked
        home.appointLayout.getChildAt(0).findViewById(R.id.ll_map).performClick();
        // The map link starts AmapActivity directly with from=appoint and check=0; the default of
        // -1 makes a missing check extra fail.
        Intent map = shadowOf(m[0]).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("appoint", map.getStringExtra("from"));
        assertEquals(0, map.getIntExtra("check", -1));
        // Building the map activity from that intent checks that it sets up with these extras
        // without throwing.
        Robolectric.buildActivity(AmapActivity.class, map).setup();

        // logging out empties the list
        AppApplication.currentUser = null;
        // Clearing currentUser before onLogout matters; the rows are gone right after the call,
        // with no looper idle.
        home.onLogout();
        assertEquals(0, home.appointLayout.getChildCount());
    }
}
