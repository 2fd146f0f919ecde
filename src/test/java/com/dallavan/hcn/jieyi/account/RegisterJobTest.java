/*
 * Drives RegisterActivity under Robolectric against a backend that is started once for the class
 * and stopped after all its tests. fill builds a fresh activity, requests an SMS code, waits until
 * the backend records a new code for the phone, then types that code and the password into the
 * form. Because the looper is paused, each step that goes to the backend is awaited through
 * TestSupport.waitFor rather than assumed done after a click. Each test uses its own phone number
 * (…0301, …0302).
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.accout.RegisterActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone, SMS code (validCode/apply), password and the agreement on RegisterActivity create the
 * account (person/info, person/register); the field rules and a taken phone stop it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class; every test sends its requests here, and lastValidCode
        // reads back the SMS codes it has issued.
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        // Runs after the last test of the class.
        backendstub.BackendStub.stop();
    }

    /** Fills the form of a fresh RegisterActivity, with the SMS code the stand-in sent. */
    static RegisterActivity fill(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers exist before any text is set.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_user)).setText(phone);
        // The code already recorded for this phone, possibly null. The wait below accepts only a
        // non-null code that differs from it, so a second fill for the same phone cannot pick up
        // the first code.
        String used = backendstub.BackendStub.lastValidCode(phone);
        // The code request runs asynchronously, hence the poll that follows.
        reg.findViewById(R.id.tv_checkcard).performClick();
        assertTrue("no SMS code", TestSupport.waitFor(() -> backendstub.BackendStub.lastValidCode(phone) != null
                && !backendstub.BackendStub.lastValidCode(phone).equals(used)));
        ((EditText) reg.findViewById(R.id.et_checkcard)).setText(backendstub.BackendStub.lastValidCode(phone));
        ((EditText) reg.findViewById(R.id.et_pwd)).setText(password);
        return reg;
    }

    @Test
    public void registerWithSmsCodeCreatesTheAccount() {
        RegisterActivity reg = fill("13900000301", "abc12345");
        // Register is clicked before the agreement row is ticked.
        reg.findViewById(R.id.tv_reg).performClick();
        // the agreement has to be ticked first
        assertTrue(reg.alertDialog != null && reg.alertDialog.isShowing());
        assertFalse(reg.isFinishing());
        // Dismissed before the agreement row is ticked and register is clicked again.
        reg.alertDialog.dismiss();

        // Ticking the agreement row lets the next register click reach the backend.
        reg.findViewById(R.id.ll_agree).performClick();
        reg.findViewById(R.id.tv_reg).performClick();
        // Registration completes asynchronously; on success the activity finishes with RESULT_OK
        // and AppApplication.deviceKey holds the phone.
        assertTrue("not registered", TestSupport.waitFor(reg::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("13900000301", AppApplication.deviceKey);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // LoginJobTest.login reports whether the phone and password log in, which confirms that
        // the account now exists with this password.
        assertTrue(LoginJobTest.login("13900000301", "abc12345"));

        // the same phone a second time
        RegisterActivity again = fill("13900000301", "abc12345");
        // fill issues a fresh code for the same phone, but the backend refuses the second
        // registration, shows the taken-phone toast, and the activity stays open.
        again.findViewById(R.id.ll_agree).performClick();
        again.findViewById(R.id.tv_reg).performClick();
        assertTrue(TestSupport.waitFor(() -> "该用户已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void fieldRulesStopBeforeAnyRequest() {
        // Built directly rather than through fill, so no SMS code is requested or entered in this
        // test.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_user)).setText("1390000");
        // A seven-digit phone fails the phone rule on the code button before any request is made,
        // so no code is recorded for it.
        reg.findViewById(R.id.tv_checkcard).performClick();
        assertEquals("手机号不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(backendstub.BackendStub.lastValidCode("1390000"));

        ((EditText) reg.findViewById(R.id.et_user)).setText("13900000302");
        ((EditText) reg.findViewById(R.id.et_pwd)).setText("12345678");
        reg.findViewById(R.id.ll_agree).performClick();
        // A valid phone with an all-digit password fails the password rule, which is checked
        // before the still-empty code field.
        reg.findViewById(R.id.tv_reg).performClick();
        assertEquals("密码须同时包含字母和数字", ShadowToast.getTextOfLatestToast());

        ((EditText) reg.findViewById(R.id.et_pwd)).setText("abc12345");
        // With a password of letters and digits, the only remaining failure is the empty SMS code.
        reg.findViewById(R.id.tv_reg).performClick();
        assertEquals("验证码不能为空，请输入", ShadowToast.getTextOfLatestToast());
        // None of the three rule failures finishes the activity.
        assertFalse(reg.isFinishing());
        assertNotNull(reg.findViewById(R.id.tv_service_agreement));
    }
}
