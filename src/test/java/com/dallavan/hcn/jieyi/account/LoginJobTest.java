/*
 * Logs in through LoginActivity against the test backend and checks what a successful login leaves
 * behind. That means the user and token in AppApplication, the stored user, the device key, a
 * RESULT_OK finish, a login broadcast, and the account filled in on the next login screen. An
 * empty account or a wrong password must keep the screen open. The package-private static helpers
 * register and login build accounts and check passwords with the same requests and digests the app
 * sends.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.Encrypt;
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

import java.util.HashMap;
import java.util.List;

/**
 * Account and password on LoginActivity, with the agreement ticked, log in (person/login with
 * the two-round digest) and store the session; a wrong password shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void loggedOut() {
        // deviceKey is cleared too, because the first test checks that a login sets it to the
        // login name.
        AppApplication.currentUser = null;
        AppApplication.deviceKey = null;
    }

    /** An account on the stand-in, made with the requests RegisterActivity sends. */
    static void register(String phone, String password) {
        // A code is applied for first; the code the backend issued for the phone is then read back
        // and sent with the registration, whose password is SHA-256 of the phone followed by the
        // password.
        HashMap<String, Object> code = new HashMap<>();
        code.put("path", "1");
        code.put("dest", phone);
        code.put("echo", false);
        HttpApiJieyi.postObject("validCode/apply", code);
        HashMap<String, Object> reg = new HashMap<>();
        reg.put("loginName", phone);
        reg.put("validCode", backendstub.BackendStub.lastValidCode(phone));
        reg.put("password", Encrypt.digest2(phone + password, "SHA-256"));
        reg.put("telePhoneNo", phone);
        HttpApiJieyi.postMapList(RuntimeEnvironment.getApplication(), JieyiUser.class, "person/register", reg);
    }

    /** Whether the stand-in takes the password, sent as LoginActivity sends it. */
    static boolean login(String phone, String password) {
        // ts is Unix seconds. The stored form SHA-256(phone+password) is digested again with ts
        // appended, and the same ts goes with the request. For phone P and password W, the sent
        // value is SHA-256(SHA-256(P+W) + ts).
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName", phone);
        map.put("needToken", true);
        map.put("password", Encrypt.digest2(Encrypt.digest2(phone + password, "SHA-256") + ts, "SHA-256"));
        ResultModel r = HttpApiJieyi.postMapWithTimestamp(RuntimeEnvironment.getApplication(), JieyiUser.class, "person/login", map, ts);
        // Any failure, including a missing response, gives false.
        return r != null && r.data != null;
    }

    static LoginActivity typeIn(String account, String password) {
        // Fills both fields without pressing anything, so each test decides when to tick the
        // agreement and submit.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        return login;
    }

    @Test
    public void loginStoresTheSessionAndTellsTheApp() {
        register("13900000201", "abc12345");
        LoginActivity login = typeIn("13900000201", "abc12345");
        login.findViewById(R.id.tv_login).performClick();
        // the agreement box is the gate of the app account form
        assertTrue(login.alertDialog != null && login.alertDialog.isShowing());
        // With the agreement unticked no login happens and no user is set; the alert is dismissed
        // to go on.
        assertNull(AppApplication.currentUser);
        login.alertDialog.dismiss();

        // ll_agree ticks the agreement, and the second press then logs in asynchronously.
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("not logged in", TestSupport.waitFor(() -> AppApplication.currentUser != null));
        assertEquals("13900000201", AppApplication.currentUser.loginName);
        assertFalse(AppApplication.loginToken.isEmpty());
        assertEquals("13900000201", LocalDataUtil.getInstance().getUser().loginName);
        // A successful login also sets deviceKey to the login name.
        assertEquals("13900000201", AppApplication.deviceKey);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Some broadcast sent during the test must carry the login action.
        assertTrue(sent.stream().anyMatch(i -> "com.dallavan.hcn.pub.login.action".equals(i.getAction())));
        // the next login screen offers the same account
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account field of the next login screen is filled from the stored login.
        assertEquals("13900000201", ((EditText) again.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsKeepTheScreen() {
        register("13900000202", "abc12345");
        LoginActivity login = typeIn("", "abc12345");
        login.findViewById(R.id.tv_login).performClick();
        // With an empty account the screen answers with a toast asking for it, even before the
        // agreement is ticked.
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.et_user)).setText("13900000202");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc99999");
        login.findViewById(R.id.ll_agree).performClick();
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password reaches the server, whose message is shown as the toast; no user is
        // set, the screen stays open and the register link is still there.
        assertTrue(TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(AppApplication.currentUser);
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.tv_register));
    }
}
