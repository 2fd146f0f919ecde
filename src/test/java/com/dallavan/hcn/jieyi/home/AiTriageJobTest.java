/*
 * Follows AI triage from the home grid for a signed-in user with a bound card. The test opens the
 * triage fragment through the home grid's click handler and waits for its web view to load the
 * triage site. It then feeds department links straight into the web view's client as if the page
 * navigated. A department with a reminder goes to RemindersActivity, whose result the test relays
 * back to the main screen to reach the doctor list; one without goes straight to the doctor list,
 * and the home tab then brings back the grid.
 */
package com.dallavan.hcn.jieyi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.fragment.HalfDoctorFragment;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

/**
 * AI triage from the home grid. The triage page opens for the user's card, and a department
 * the page picks (orgId/regDeptId) goes through its reminder (hintInformationGet, 我已知晓) to its
 * doctors; one without a reminder opens its doctors straight away; 首页 brings the grid back.
 */
@RunWith(RobolectricTestRunner.class)
public class AiTriageJobTest {
    /**
     * Application context, shared by sign-in, card binding and the Picasso builder.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        try {
            // Picasso allows its singleton to be set once per JVM and the JVM is reused across
            // tests, so a second set throws and is ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    @Test
    public void pickedDepartmentLeadsThroughItsReminder() {
        String idNo = TestSupport.idNo(LocalDate.of(2015, 8, 9), 631);
        TestSupport.signIn(ctx, "13800006301", idNo, "郑十一");
        TestSupport.bindCard(ctx, "63000000001", "1", "郑十一", idNo);
        // Signing in stores the user locally; copying it into currentUser lets the home screen see
        // the signed-in user with the card just bound.
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home fragment sits first in the main screen's fragment list.
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        // The drawable id of a grid entry is what the click handler uses to tell entries apart.
        home.onItemClick(home.entranceView, R.drawable.s6_entrance_triage);
        ShadowLooper.idleMainLooper();
        // Opening triage swaps the main screen's current fragment once the looper has run.
        HalfDoctorFragment triage = (HalfDoctorFragment) main.currentFragment;
        assertTrue("the page for the card", TestSupport.waitFor(() -> {
            String url = shadowOf(triage.webView).getLastLoadedUrl();
            return url != null && url.startsWith("https://h5.witspring.com/minhang/view/home");
        }));
        // The card holder's name appears on the triage page's own views.
        assertTrue(TestSupport.texts(triage.rootView).contains("郑十一"));

        // the page picks 小儿内科 of hospital 310001, which has a reminder
        boolean handled = shadowOf(triage.webView).getWebViewClient().shouldOverrideUrlLoading(triage.webView,
                "https://h5.witspring.com/minhang/view/dept?orgId=310001&regDeptId=3001&regDeptName=%E5%B0%8F%E5%84%BF%E5%86%85%E7%A7%91");
        // True means the app took the link instead of the web view loading it.
        assertTrue(handled);
        assertTrue("the reminder", TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(RemindersActivity.class.getName(), reminder.getComponent().getClassName());
        // The reminder screen is given the reminder page of this department, here the one with id
        // H1.
        assertTrue(reminder.getStringExtra("url"), reminder.getStringExtra("url").contains("hintInformation/page?id=H1"));

        // 我已知晓: on to the department's doctors
        RemindersActivity notice = Robolectric.buildActivity(RemindersActivity.class, reminder).setup().get();
        notice.findViewById(R.id.btn_ok).performClick();
        // The reminder screen's result code is passed back as the main screen would receive it,
        // which moves it on to the doctor list.
        shadowOf(main).receiveResult(reminder, shadowOf(notice).getResultCode(), null);
        Intent doctors = shadowOf(main).getNextStartedActivity();
        assertEquals(AppointChooseDoctorActivity.class.getName(), doctors.getComponent().getClassName());
        // The hospital id comes from orgId in the department link.
        assertEquals("310001", doctors.getStringExtra("hospitalid"));

        // 消化内科 has no reminder: straight to its doctors
        shadowOf(triage.webView).getWebViewClient().shouldOverrideUrlLoading(triage.webView,
                "https://h5.witspring.com/minhang/view/dept?orgId=310001&regDeptId=1002&regDeptName=%E6%B6%88%E5%8C%96%E5%86%85%E7%A7%91");
        assertTrue("the doctors", TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        doctors = shadowOf(main).getNextStartedActivity();
        assertEquals(AppointChooseDoctorActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals("310001", doctors.getStringExtra("hospitalid"));

        // lay1 is the home tab.
        main.findViewById(R.id.lay1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("首页 brings the grid back", home.isVisible());
    }
}
