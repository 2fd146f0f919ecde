/*
 * Runs the launch screen under Robolectric with the app's real AppApplication, against the backend
 * started for the class. firstProcessStart resets LoadingActivity.firstLaunch and the signed-in
 * user before each test, so each launch behaves like the first in a new process; the stored
 * agreement preference is not reset there. agreementDialog asserts that the dialog is showing with
 * the agreement text and returns it for clicking. Three tests act on the dialog: agreeing,
 * refusing, and a new intent while it shows. The last test stores the agreement beforehand and
 * follows the timed route to the main tabs, advancing the paused clock by hand.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.app.tanklib.TPreferences;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.fragment.MyFragmentJieyi;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app starts through the real manifest and AppApplication at LoadingActivity, shows the
 * agreement, and agreeing starts the SDKs, stores the hospitals and opens the main tabs; refusing
 * ends the app; a later start fetches the config and goes straight to the tabs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void firstProcessStart() {
        // Static state survives between tests in one run, so both fields are reset to a first
        // start with no user.
        LoadingActivity.firstLaunch = true;
        AppApplication.currentUser = null;
    }

    private static Dialog agreementDialog(LoadingActivity loading) {
        Dialog d = loading.agreementDialog;
        assertNotNull("no agreement dialog", d);
        assertTrue(d.isShowing());
        // Collects the texts of the dialog's views; on failure the collected text becomes the
        // assertion message.
        String text = TestSupport.texts(TestSupport.dialogView(d));
        assertTrue(text, text.contains("《服务协议》和《隐私政策》"));
        return d;
    }

    @Test
    public void agreeStartsSdksStoresHospitalsAndOpensMainTabs() {
        // Robolectric created the application from the manifest, so AppApplication's own start-up
        // has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Dialog d = agreementDialog(loading);

        // Agreeing stores agreement = "1", finishes the loading screen and starts MainTabActivity.
        d.findViewById(R.id.ll_agree).performClick();

        assertEquals("1", TPreferences.getInstance().getStringData("agreement"));
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // initThirdPartySdks ran on the running application: its LocalDataTask stores the hospitals
        assertTrue("hospitals not stored", TestSupport.waitFor(() -> LocalDataUtil.getInstance().getHospitals() != null
                && !LocalDataUtil.getInstance().getHospitals().isEmpty()));

        // the home tab's banner loads through Picasso, whose provider Android creates from the
        // Picasso library's manifest
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Built from the started intent, as the system would launch it.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // Runs the pending fragment transactions and posted work so currentFragment is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.currentFragment instanceof JieyiHomeFragment);
        // Without a signed-in user, the last tab shows the login/registration and settings
        // entries.
        main.findViewById(R.id.lay5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.currentFragment instanceof MyFragmentJieyi);
        View mine = main.currentFragment.getView();
        String text = TestSupport.texts(mine);
        assertTrue(text, text.contains("登录注册") && text.contains("设置"));
    }

    @Test
    public void refusingEndsTheApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Refusing finishes the screen without starting anything or storing the agreement.
        agreementDialog(loading).findViewById(R.id.ll_no_agree).performClick();

        assertTrue(loading.isFinishing());
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertFalse("1".equals(TPreferences.getInstance().getStringData("agreement")));
    }

    @Test
    public void aNewIntentBeforeAgreeingOpensNothing() {
        ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog d = agreementDialog(c.get());
        // A new intent while the dialog is showing must not route past the agreement.
        c.newIntent(new Intent(Intent.ACTION_MAIN));

        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertTrue(d.isShowing());
    }

    @Test
    public void laterStartFetchesConfigAndOpensMainTabs() {
        // Stores the agreement as given earlier and starts the SDKs directly, as the agree click
        // does in the first test.
        TPreferences.getInstance().setStringData("agreement", "1");
        ((AppApplication) RuntimeEnvironment.getApplication()).initThirdPartySdks();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // With the agreement already stored, no dialog is created.
        assertNull(loading.agreementDialog);

        // The configuration fetch is asynchronous; its response is stored under ConfigurationData.
        assertTrue("config not stored", TestSupport.waitFor(() ->
                !TextUtils.isEmpty(TPreferences.getInstance().getStringData("ConfigurationData"))));
        // routing waits a second after a fresh start, then for the IM kit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // idleFor has moved the paused clock 1200 ms ahead, past the one-second delay, so the
        // route to the tabs has run.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertNotNull("main tabs not opened", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }
}
