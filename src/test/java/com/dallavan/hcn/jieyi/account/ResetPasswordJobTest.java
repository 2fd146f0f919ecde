/*
 * Walks the three-screen password reset under Robolectric against the backend started for the
 * class. next takes the intent a screen started, checks its target class, and builds that activity
 * from the same intent, so each screen receives the extras the previous one put in. The phone is
 * registered first through LoginJobTest.register, and LoginJobTest.login then checks which
 * password works. A second test opens the last screen directly with a code the backend rejects and
 * checks that the password is unchanged.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.accout.Password1Activity;
import com.dallavan.hcn.jieyi.activity.accout.Password2Activity;
import com.dallavan.hcn.jieyi.activity.accout.Password3Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone (Password1) → SMS code (Password2) → new password (Password3, person/update with the
 * code) → login screen; the new password logs in, the old one no longer does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ResetPasswordJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * starts. The method fails if nothing was started or if a different class was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras on to the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void phoneCodeNewPasswordThenLogin() {
        String phone = "13900000401";
        // Creates the account whose password is then reset.
        LoginJobTest.register(phone, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link on the login screen opens Password1.
        login.findViewById(R.id.tv_password).performClick();
        Password1Activity p1 = next(login, Password1Activity.class);
        ((EditText) p1.findViewById(R.id.et_user)).setText(phone);
        // Password1 starts Password2 from this click.
        p1.findViewById(R.id.tv_get_checkno).performClick();

        // Read before Password2 is built, because building it requests a new code. Registration
        // already issued a code for this phone, so used is not null.
        String used = backendstub.BackendStub.lastValidCode(phone);
        Password2Activity p2 = next(p1, Password2Activity.class);
        // the page asks for the SMS code as it opens
        assertTrue(TestSupport.waitFor(() -> !used.equals(backendstub.BackendStub.lastValidCode(phone))));
        ((EditText) p2.findViewById(R.id.et_checknum)).setText("12");
        // A two-character code is rejected with the format toast.
        p2.findViewById(R.id.tv_get_checkno).performClick();
        assertEquals("验证码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) p2.findViewById(R.id.et_checknum)).setText(backendstub.BackendStub.lastValidCode(phone));
        // With the real code, Password2 starts Password3.
        p2.findViewById(R.id.tv_get_checkno).performClick();

        Password3Activity p3 = next(p2, Password3Activity.class);
        ((EditText) p3.findViewById(R.id.et_pwd)).setText("short");
        // Five characters fail the 8–20 length rule before any request is sent.
        p3.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码长度须为8-20位", ShadowToast.getTextOfLatestToast());
        ((EditText) p3.findViewById(R.id.et_pwd)).setText("new12345");
        p3.findViewById(R.id.tv_submit).performClick();
        // The update with the code runs asynchronously; on success Password3 finishes and starts
        // LoginActivity.
        assertTrue("not reset", TestSupport.waitFor(p3::isFinishing));
        Intent back = shadowOf(p3).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // The new password logs in and the old one is refused.
        assertTrue(LoginJobTest.login(phone, "new12345"));
        assertFalse(LoginJobTest.login(phone, "abc12345"));
    }

    @Test
    public void wrongCodeKeepsThePassword() {
        String phone = "13900000402";
        LoginJobTest.register(phone, "abc12345");
        // Skips the first two screens: Password3 takes the phone and the code from these extras,
        // here with a code the backend rejects.
        Intent intent = new Intent().putExtra("phonenum", phone).putExtra("checkNum", "0000");
        Password3Activity p3 = Robolectric.buildActivity(Password3Activity.class, intent).setup().get();
        ((EditText) p3.findViewById(R.id.et_pwd)).setText("new12345");
        p3.findViewById(R.id.tv_submit).performClick();
        // The rejection arrives asynchronously as a toast; the screen stays open and the old
        // password still logs in.
        assertTrue(TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(p3.isFinishing());
        assertTrue(LoginJobTest.login(phone, "abc12345"));
    }
}
