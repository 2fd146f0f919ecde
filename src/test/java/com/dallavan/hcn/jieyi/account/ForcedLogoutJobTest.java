/*
 * Checks the two ways the app drops a session. In the first, the backend expires the user's
 * sessions, and an API call made through HttpApiJieyi with an Activity context returns status -6
 * and starts LoginActivity. In the second, the IM client is marked as kicked out and
 * MainTabActivity's status observer receives KICKOUT; that clears the user and opens LoginActivity
 * with a KICK_OUT extra. The login screen then explains where the other login came from, both when
 * it is built with that extra and when it is already open and gets the extra through newIntent.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** Forced logout: an expired session (-500) opens login; an IM kick-out logs out and explains it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForcedLogoutJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    private static JieyiUser signIn(String phone, int seq) {
        // Returns the user TestSupport signed in, because the first test needs its loginName.
        JieyiUser u = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1985, 6, 7), seq), "赵六");
        AppApplication.currentUser = u;
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
        return u;
    }

    @Test
    public void expiredSessionOpensLogin() {
        JieyiUser u = signIn("13900000701", 71);
        // Sessions for this login name become invalid on the server; a bare Activity is enough as
        // the context the API helper starts the login screen from.
        backendstub.BackendStub.data().expireSessions(u.loginName);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ResultModel r = HttpApiJieyi.requestMapModelWithCls(screen, JieyiCard.class, "person/listCard", new HashMap<String, Object>());
        // The lost session comes back as statue -6, and the login screen is started from the given
        // activity.
        assertEquals(-6, r.statue);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void imKickOutLogsOutAndSaysWhere() {
        signIn("13900000702", 72);
        // The agreement preference and canKickOut are both set before the main screen is built.
        TPreferences.getInstance().setStringData("agreement", "1");
        Constants.canKickOut = true;
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        // The observer is called directly with KICKOUT, and idle runs whatever it posted to the
        // main thread.
        NIMClient.kickOut(16); // the IM service: kicked by a web client, then the status event
        main.statusObserver.onEvent(StatusCode.KICKOUT);
        shadowOf(Looper.getMainLooper()).idle();

        // After the kick-out no user is left, and the started intent carries KICK_OUT true; a
        // login screen built with it shows the explanation naming the web client.
        assertNull(AppApplication.currentUser);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("KICK_OUT", false));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        String text = TestSupport.texts(screen.alertDialog.getWindow().getDecorView());
        assertTrue(text, text.contains("账号在其他设备上登陆") && text.contains("网页端"));
        // closing the explanation asks for the storage and phone-state permissions
        screen.alertDialog.findViewById(R.id.tv_confirm).performClick();
        // idle lets the posted permission request run before its request code is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void kickOutWhileTheLoginScreenIsOpenSaysWhere() {
        // Here the login screen exists before the kick-out, so the explanation must come from the
        // newIntent path and not from onCreate.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        NIMClient.kickOut(16);
        c.newIntent(new Intent(c.get(), LoginActivity.class).putExtra("KICK_OUT", true));

        assertNotNull("no explanation", c.get().alertDialog);
        String text = TestSupport.texts(c.get().alertDialog.getWindow().getDecorView());
        assertTrue(text, text.contains("账号在其他设备上登陆") && text.contains("网页端"));
    }
}
