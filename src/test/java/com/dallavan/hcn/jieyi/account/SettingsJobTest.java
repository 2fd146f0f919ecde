/*
 * Tests logout and password change under Robolectric against the backend started for the class.
 * signIn creates a signed-in user through TestSupport, then copies that user and the stored JWT
 * into AppApplication's static session fields. The logout test checks both the cleared static
 * session and the main tabs' current fragment. The password test drives the settings screen's SMS
 * code and submit, then uses LoginJobTest.login to check which password works.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingPwdActivity;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Log out from the settings (the main tabs clear the session) and change the login password
 * with an SMS code (person/update, then a forced logout).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void noSession() {
        // Static fields outlive a test, so each test starts without a user; loginToken is set
        // again by signIn.
        AppApplication.currentUser = null;
    }

    private static JieyiUser signIn(String phone, int seq) {
        // Each test passes its own phone and seq (51, 61), so the two tests create different
        // users.
        JieyiUser u = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1988, 3, 4), seq), "王五");
        AppApplication.currentUser = u;
        // The token that TestSupport.signIn stored becomes the session token.
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
        return u;
    }

    @Test
    public void logoutClearsTheSessionAndShowsHome() {
        signIn("13900000501", 51);
        // The main tabs load images through Picasso, whose content provider has to be set up by
        // hand under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Moves off the home tab to the last tab, so the final check shows that logout brought the
        // tabs back to home.
        main.findViewById(R.id.lay5).performClick();
        // Settings is built on its own, not started from the tab.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.logout).performClick();
        // The logout button only opens a confirmation dialog; the dialog's own button performs the
        // logout.
        assertTrue(settings.logoutDialog2.isShowing());
        settings.logoutDialogView.findViewById(R.id.btn_logout).performClick();
        assertTrue("not logged out", TestSupport.waitFor(settings::isFinishing));
        // Runs the main-thread work posted by the logout so the tabs have reacted before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AppApplication.currentUser);
        // Logout leaves an empty token, not null.
        assertEquals("", AppApplication.loginToken);
        assertTrue(main.currentFragment instanceof JieyiHomeFragment);
    }

    @Test
    public void changePasswordWithSmsCodeThenLogInAgain() {
        JieyiUser u = signIn("13900000601", 61);
        SettingPwdActivity pwd = Robolectric.buildActivity(SettingPwdActivity.class).setup().get();
        // The screen shows the signed-in user's phone.
        assertEquals(u.telePhoneNo, ((android.widget.TextView) pwd.findViewById(R.id.tv_phone)).getText().toString());

        ((EditText) pwd.findViewById(R.id.newpwd)).setText("xyz98765");
        // Without a code, submit stops at the empty-code toast.
        pwd.findViewById(R.id.submit).performClick();
        assertEquals("验证码为空，请输入", ShadowToast.getTextOfLatestToast());

        pwd.findViewById(R.id.tv_checkcard).performClick();
        // codeSent becomes true once the SMS request has gone through; the code is then read from
        // the backend.
        assertTrue(TestSupport.waitFor(() -> pwd.codeSent));
        ((EditText) pwd.findViewById(R.id.et_checkcard)).setText(backendstub.BackendStub.lastValidCode("13900000601"));
        pwd.findViewById(R.id.submit).performClick();
        // On success the screen finishes, shows the success toast and starts MainTabActivity.
        assertTrue("not changed", TestSupport.waitFor(pwd::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(pwd).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        // The new password logs in and abc12345 no longer does.
        assertTrue(LoginJobTest.login("13900000601", "xyz98765"));
        assertFalse(LoginJobTest.login("13900000601", "abc12345"));
    }
}
