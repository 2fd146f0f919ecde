/*
 * Robolectric tests of the H5 pages reached from the app's own entry points: the Mine tab rows of
 * MainTabActivity, a push click handled by OpenClickActivity and a message in
 * MessageDetailActivity, plus calls made through the page's "android" bridge. One test backend
 * serves the whole class, and before each test the static session fields are cleared so every test
 * starts logged out until it calls signIn. Entry points are driven first and the Intents they
 * start are read off the ShadowApplication queue; page builds a WebViewActivity from such an
 * Intent, loaded reads the address its WebView loaded, and bridge calls a bridge method by
 * reflection. Because that queue is shared, tests drain it wherever stale Intents could be
 * mistaken for the one under test.
 */
package com.dallavan.hcn.jieyi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.jpush.OpenClickActivity;
import com.dallavan.hcn.jieyi.activity.message.MessageDetailActivity;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DataHolder;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * H5 pages: Mine → 云陪诊 (also from the push ypzsqtx), Mine → 医院满意度, the bridge's
 * mini-program hand-offs and the bridge's callMobel. Each page loads the address the code
 * builds, with the session token; bridge calls are made as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {
    /**
     * Host the Mine rows build their page addresses on; push and message entries lead to other
     * hosts.
     */
    private static final String PREFIX = "https://portal.example/";
    /**
     * Started-activity queue of the application, read by every test and refreshed per test.
     */
    private ShadowApplication app;

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class; tests keep their accounts apart by distinct phone numbers
        // and sequence numbers.
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void loggedOut() {
        // Cleared so a session from an earlier test cannot leak into the next one.
        AppApplication.currentUser = null;
        AppApplication.loginToken = null;
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private static JieyiUser signIn(String phone, int seq) {
        JieyiUser u = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1985, 7, 8), seq), "陈六");
        // The stored user and JWT are copied into the statics the pages build their addresses
        // from; the user's real name is the one expected later in the survey address.
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
        return u;
    }

    /** Mine tab of the main tabs, then a click on each row; the intents they start. */
    private Intent[] clickMineRows(int... rows) {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Switches to the Mine tab.
        main.findViewById(R.id.lay5).performClick();
        // Runs the main looper so the tab's fragment is attached and currentFragment has a view to
        // click in.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every Intent started while the tabs came up, so each out[i] below holds only what
        // its row click started.
        while (app.getNextStartedActivity() != null) { }
        Intent[] out = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            main.currentFragment.getView().findViewById(rows[i]).performClick();
            // Null when the click started nothing.
            out[i] = app.getNextStartedActivity();
            // Without this wait the next click would fall inside the guard, start nothing and
            // leave its slot null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the row click guard
        }
        return out;
    }

    private static void push() {
        // The extras are the push payload JSON whose n_extras action selects the cloud accompany
        // page; setup runs the activity's handling of it.
        Robolectric.buildActivity(OpenClickActivity.class, new Intent().putExtra("JMessageExtra", "{\"n_extras\":{\"action\":\"ypzsqtx\"}}")).setup();
    }

    private static WebViewActivity page(Intent in) {
        return Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
    }

    private static String loaded(WebViewActivity a) {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * One String parameter per argument, because the bridge methods take JSON text; with no
     * argument the lookup finds the no-argument method (callMobel).
     */
    private static void bridge(WebViewActivity a, String method, String... json) throws Exception {
        Object b = shadowOf(a.webView).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[json.length];
        Arrays.fill(types, String.class);
        java.lang.reflect.Method m = b.getClass().getMethod(method, types);
        m.setAccessible(true);
        // The array is passed as the varargs array itself, not as one argument.
        m.invoke(b, (Object[]) json);
    }

    @Test
    public void loggedOutRowsAskForLogin() {
        // Logged out, both rows lead to the login screen instead of a page.
        for (Intent i : clickMineRows(R.id.rl_cloudAccompany, R.id.rl_satisfaction)) {
            assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        }
        // a push for the cloud accompany page opens nothing without a session
        push();
        // Null means the push started no activity at all.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void cloudAccompanyAndSatisfactionPagesCarryTheUser() {
        JieyiUser u = signIn("13800006301", 631);
        Intent[] opened = clickMineRows(R.id.rl_cloudAccompany, R.id.rl_satisfaction);
        // Read after the rows are clicked, so it is the token of the session the pages were opened
        // with.
        String token = AppApplication.loginToken;

        assertEquals("云陪诊服务", opened[0].getStringExtra("title"));
        // The identity number comes from the signed-in user and the token is appended after it.
        assertEquals(PREFIX + "cloud-accompany-h5/#/index?identifyNo=" + u.identifyNo + "&token=" + token, loaded(page(opened[0])));

        WebViewActivity survey = page(opened[1]);
        // Phone and real name appear unencoded in the hash part of the address.
        assertEquals(PREFIX + "mhH5/hospitalSatisfact/index.html#/index?loginName=13800006301&realName=陈六&token=" + token, loaded(survey));
        assertTrue(TestSupport.texts(TestSupport.root(survey)).contains("医院满意度"));

        // 云陪诊 from a push
        push();
        Intent push = app.getNextStartedActivity();
        // The push entry marks itself with from=push and leads to a different host than the Mine
        // row.
        assertEquals("push", push.getStringExtra("from"));
        assertEquals("https://h5.example/cloud-accompany-h5/#/index?identifyNo=" + u.identifyNo + "&token=" + token, loaded(page(push)));
        // 云陪诊 from a message of the message centre
        JieyiMsg m = new JieyiMsg();
        m.action = "ypzsqtx";
        m.messageBody = "云陪诊服务提醒";
        m.readStatus = "1";
        // The list must stay reachable from this local variable until the detail screen has read
        // it.
        ArrayList<JieyiMsg> held = new ArrayList<>(Arrays.asList(m)); // DataHolder holds it weakly
        DataHolder.getInstance().put("msg", held);
        Robolectric.buildActivity(MessageDetailActivity.class).setup().get()
                .findViewById(R.id.lin_public).performClick();
        // The click leaves the held list with its one message.
        assertEquals(1, held.size());
        // The message centre leads to a third host for the same page.
        assertEquals("https://health-portal.example/cloud-accompany-h5/#/index?identifyNo=" + u.identifyNo + "&token=" + token,
                loaded(page(app.getNextStartedActivity())));
    }

    @Test
    public void bridgeHandsOffToMiniPrograms() throws Exception {
        JieyiUser u = signIn("13800006302", 632);
        WebViewActivity a = page(clickMineRows(R.id.rl_cloudAccompany)[0]);

        // child care goes straight to WeChat, which the SDK doesn't find: nothing opens
        bridge(a, "goToChildCare", "{\"appId\":\"wx01\",\"userName\":\"gh_01\",\"path\":\"pages/child\"}");
        // No WeChat is installed in the test environment, so the SDK reports it missing and
        // goToChildCare starts nothing.
        assertFalse(WXAPIFactory.createWXAPI(a, "wx01").isWXAppInstalled());
        assertNull(app.getNextStartedActivity());

        // health archive: the choice, WeChat missing is told and the dialog stays
        bridge(a, "goToArchives", "{\"patientName\":\"陈六\",\"identityNo\":\"" + u.identifyNo
                + "\",\"orgCode\":\"H01\",\"hospitalName\":\"一院\",\"mobileNumber\":\"13800006302\",\"cardNo\":\"C9\"}");
        SelectSmallProgramDialog d = a.smallProgramDialog;
        assertTrue(d.isShowing());
        // 3 is the program type goToArchives sets for the health archive.
        assertEquals(3, d.programType);
        d.wxProgramView.performClick();
        // Choosing WeChat only shows a toast and the dialog stays open for another choice.
        assertEquals("未安装微信，无法完成跳转！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Installing a package with Alipay's name makes the Alipay choice go ahead and start its
        // intent.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        d.zfbProgramView.performClick();
        // The query is the archive parameters in this order, URL-encoded once as a whole.
        String params = "type=createRecord&identityNo=" + u.identifyNo + "&patientName=陈六&mobileNumber=13800006302&orgCode=H01&hospitalName=一院&cardNo=C9";
        assertEquals("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pack_patient_medical_card/pages/nav_create_record/nav_create_record&query="
                + URLEncoder.encode(params, "utf-8"), app.getNextStartedActivity().getDataString());
        // A successful hand-off closes the dialog.
        assertFalse(d.isShowing());

        // card creation carries the session token
        bridge(a, "goToCard", "{\"patientName\":\"陈六\",\"identityNo\":\"" + u.identifyNo + "\"}");
        // goToCard opens the dialog with program type 5.
        assertEquals(5, a.smallProgramDialog.programType);
        assertTrue(a.smallProgramDialog.params.endsWith("&token=" + AppApplication.loginToken));

        // insurance payments: the type follows appointmentType, the data goes along encoded
        for (String k : new String[]{"zj7", "dr2", "gh6"}) {
            bridge(a, "toGoMiniDemo", "{\"appointmentType\":\"" + k.substring(0, 2) + "\",\"cardNo\":\"C9\"}");
            assertEquals(k.charAt(2) - '0', a.smallProgramDialog.programType);
        }
        // The dialog now holds the last call's data, appointmentType "gh".
        a.smallProgramDialog.zfbProgramView.performClick();
        String data = app.getNextStartedActivity().getDataString();
        // The payment data JSON is encoded once inside params, then the whole query is encoded
        // again, so the JSON is double-encoded in the address.
        assertTrue(data, data.contains("page=pack_patient_elder/pages/payment/payment&query="
                + URLEncoder.encode("type=ybAliPay&params=" + URLEncoder.encode("{\"appointmentType\":\"gh\",\"cardNo\":\"C9\"}", "utf-8"), "utf-8")));
    }

    @Test
    public void pageCallsCustomerService() throws Exception {
        // A logged-out page, so customer service is reachable without a session.
        WebViewActivity a = page(new Intent().putExtra("title", "长辈版").putExtra("url", PREFIX + "jy-old-h5/"));
        bridge(a, "callMobel");
        // The first call has no permission yet and asks for CALL_PHONE with request code 101.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(101, ask.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        // Drains the queue and fails if any started Intent was already a call.
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            assertFalse("no call before the grant", Intent.ACTION_CALL.equals(i.getAction()));
        }

        // With the permission granted, the second call dials straight away.
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        bridge(a, "callMobel");
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number the bridge dials, as a tel: URI.
        assertEquals("tel:4000000000", call.getDataString());
    }
}
