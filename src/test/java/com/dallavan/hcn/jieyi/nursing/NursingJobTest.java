/*
 * Robolectric tests that drive the nursing flow the way a user reaches it: each test starts from a
 * logged-out, first-launch state, goes through the loading screen to the main tabs and Mine → 护理,
 * then works the opened web page by handing URLs to its WebViewClient and reading back the
 * JavaScript it evaluates. Robolectric records started activities without creating them, so each
 * next screen is found with started() and built by hand from its intent. HTTP calls go to a
 * backend started once for the whole class. The tests cover booking through the page's
 * custom-scheme links, the gates (login, archive at the hospital, card in the account), the order
 * page's load and payment handling, and a message's nursing page.
 */
package com.dallavan.hcn.jieyi.nursing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ListView;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.NursingChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.dramevan.hlmodule.view.HealthyCareCommonActivity;
import com.dramevan.hlmodule.view.PayWebViewActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.HashMap;

/**
 * The nursing page asks for a patient, then an appointment (card choice, archive check, the
 * nursing picker and its nursing department); Mine → nursing orders at the merchant/config
 * address, message pages, web payment pages; with their gates (login, archive).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NursingJobTest {

    /**
     * The nursing page's address without query or fragment; the order list and message URLs must
     * both begin with it, followed by the module's query string.
     */
    private static final String PAGE = "https://hlapp.example/user/ywy-shuser/wx_nurse_jieyi-patient.html";

    @BeforeClass
    public static void backend() throws Exception {
        // One backend serves every test of the class, so the records each test leaves stay there
        // for the tests after it.
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void freshProcess() {
        // Static state survives from test to test in the same JVM: no current user means logged
        // out, and firstLaunch makes the loading screen behave as on a first start.
        AppApplication.currentUser = null;
        LoadingActivity.firstLaunch = true;
        // the module's singletons outlive a test's application
        BSINCPManager.mManager = null;
        BSINCPManager.getUrlCallBack = null;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void signIn(String phone, String idNo, String name) {
        // Sets both static login fields the app reads: the user returned by TestSupport.signIn and
        // the JWT held by LocalDataUtil.
        AppApplication.currentUser = TestSupport.signIn(app(), phone, idNo, name);
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
    }

    /** The next started screen of class c (earlier ones skipped), waited for; or null. */
    private static Intent started(Class<?> c) {
        // A one-element array, because the lambda can only capture effectively final locals and
        // still has to hand the match out.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent i;
            // Drains the application's started-activity queue until a match turns up; implicit
            // intents and screens of other classes are consumed on the way and cannot be found
            // later, while intents after the match stay queued because the loop stops as soon as
            // found[0] is set.
            while (found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // Null when waitFor gives up without a match; callers assert on that.
        return found[0];
    }

    /** The app's start (agreement → SDKs → main tabs), then Mine → 护理. */
    private static void tapNursing() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The agreement dialog is only clicked when the loading screen shows one, so this also
        // runs after an earlier start has already accepted it.
        if (loading.agreementDialog != null) {
            loading.agreementDialog.findViewById(R.id.ll_agree).performClick();
        }
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The main tabs are built from the intent the loading screen started, after the agreement
        // step.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, started(MainTabActivity.class)).setup().get();
        main.findViewById(R.id.lay5).performClick();
        // The Mine fragment's view is not there right after the tab click, so the test waits for
        // it before looking up the nursing entry.
        TestSupport.waitFor(() -> main.currentFragment.getView() != null);
        main.currentFragment.getView().findViewById(R.id.rl_nursing).performClick();
    }

    private static HealthyCareCommonActivity openOrders() {
        tapNursing();
        // When nobody is logged in, the tap leads to LoginActivity instead and this assertion
        // fails, which is why bookingGates calls tapNursing directly.
        Intent page = started(HealthyCareCommonActivity.class);
        assertNotNull("nursing page not opened", page);
        return Robolectric.buildActivity(HealthyCareCommonActivity.class, page).setup().get();
    }

    /** The page's navigation, as the web view hands it to its client. */
    private static boolean navigate(HealthyCareCommonActivity page, String url) {
        return shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, url);
    }

    private static String js(HealthyCareCommonActivity page) {
        // String.valueOf turns "nothing evaluated yet" into the text "null", so the waitFor
        // predicates can call startsWith and contains without a null check.
        return String.valueOf(shadowOf(page.mWebView).getLastEvaluatedJavascript());
    }

    private static void createArchive(String cardNo, String name, String idNo, String phone) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("hospitalCode", "310002");
        p.put("cardNo", cardNo);
        p.put("personName", name);
        p.put("idCard", idNo);
        p.put("mobileNumber", phone);
        // Creates the archive under hospital 310002, the same orgCode the appointment link later
        // carries, so the archive check finds it.
        HttpApiJieyi.postMapList(app(), Object.class, URLUtil.getBaseUrl() + "manageCard/archives/create", p, 4);
    }

    private static String appointment(String callback, String orgCode, String cardNo) {
        // The callback parameter names the page's JavaScript function that receives the result,
        // for example onBook2 yields "javascript:onBook2(...)"; patientName is passed already
        // percent-encoded.
        return "dallavan://patient/toappointment?callback=" + callback + "&orgCode=" + orgCode
                + "&patientIDCard=" + cardNo + "&patientName=%E9%99%88%E4%B8%80&serviceCodes=S01";
    }

    @Test
    public void bookNursingFromThePage() {
        // Every test uses its own birth date, phone and card number, so the records they leave on
        // the shared backend stay apart.
        String idNo = TestSupport.idNo(LocalDate.of(1980, 5, 6), 71);
        signIn("13900002001", idNo, "陈一");
        TestSupport.bindCard(app(), "31000020010", "4", "陈一", idNo);
        createArchive("31000020010", "陈一", idNo, "13900002001");
        HealthyCareCommonActivity page = openOrders();

        assertTrue(navigate(page, "dallavan://patient/chooser?callback=onPatient"));
        Intent choose = started(NursingChooseCardActivity.class);
        assertNotNull("card choice not opened", choose);
        NursingChooseCardActivity cards = Robolectric.buildActivity(NursingChooseCardActivity.class, choose).setup().get();
        assertTrue("cards listed", TestSupport.waitFor(() -> cards.cardAdapter.getCount() > 0));
        // getView with no recycled view and a throwaway ListView parent gives a real row; clicking
        // it picks the card, which finishes the card screen and hands the card to the page's
        // onPatient with code 200.
        cards.cardAdapter.getView(0, null, new ListView(cards)).performClick();
        assertTrue(cards.isFinishing());
        assertTrue(js(page), TestSupport.waitFor(() -> js(page).startsWith("javascript:onPatient(")
                && js(page).contains("31000020010") && js(page).contains("\"code\":200")));

        assertTrue(navigate(page, appointment("onBook", "310002", "31000020010")));
        Intent booking = started(PMSelectHospitalActivity.class);
        assertNotNull("archive check did not lead on to the booking", booking);
        // The three extras are joined so a single assertion shows all of them when one is wrong.
        assertEquals("cloud 31000020010 310002", booking.getStringExtra("type") + " " + booking.getStringExtra("card")
                + " " + booking.getStringExtra("hospitalCode"));

        // the nursing picker opens its one hospital, whose departments are the nursing one alone
        Robolectric.buildActivity(PMSelectHospitalActivity.class, booking).setup();
        // With one nursing hospital, the picker goes straight to its departments without a
        // hospital list.
        Intent hospital = started(DeptInHosActivity.class);
        assertNotNull("no nursing hospital", hospital);
        DeptInHosActivity depts = Robolectric.buildActivity(DeptInHosActivity.class, hospital).setup().get();
        assertTrue("nursing department", TestSupport.waitFor(() -> depts.topDepts != null && depts.topDepts.size() == 1));
        // Clicking the only top department fills the sub-department adapter checked next.
        depts.firstPageListView.performItemClick(null, 0, 0);
        assertEquals("护理门诊", depts.subDeptAdapter.departments.get(0).title);
        assertEquals(1, depts.subDeptAdapter.departments.size());

        // its nurse, a slot of her week, and the visit booked at 护理门诊, then its detail
        depts.subDeptListView.performItemClick(null, 0, 0);
        Intent doctors = started(AppointChooseDoctorActivity.class);
        assertNotNull("no doctor list", doctors);
        // Submits the first bookable slot of the named nurse; the success toast, the stored record
        // and the detail screen are then checked in that order.
        TestSupport.submitFirstCloudSlot(doctors, "钱慧");
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        // The booking stored for the card carries department code 1301, the nursing department's
        // code.
        assertEquals("1301", TestSupport.recordOf("31000020010").getString("deptCode"));
        assertNotNull("no detail", started(JieyiAppointDetailActivity.class));
    }

    @Test
    public void bookingGates() {
        // logged out: Mine → 护理 asks for the login
        tapNursing();
        // Logged out, the tap opens the login screen rather than the nursing page.
        assertNotNull(started(LoginActivity.class));

        String idNo = TestSupport.idNo(LocalDate.of(1975, 2, 3), 72);
        signIn("13900002002", idNo, "陈二");
        TestSupport.bindCard(app(), "31000020020", "4", "陈二", idNo);
        HealthyCareCommonActivity page = openOrders();

        // no archive at the hospital: the archive dialog, no booking
        assertTrue(navigate(page, appointment("onBook", "310002", "31000020020")));
        assertTrue("no archive dialog", TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && TestSupport.texts(TestSupport.dialogView(ShadowDialog.getLatestDialog())).contains("医院无档案，请先建档")));
        // peek rather than getNext, so the check does not consume anything; null proves no booking
        // screen was started.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // a card not in the account: the query fails, no booking
        navigate(page, appointment("onBook", "310002", "31000029999"));
        // The card is not in the account, so the archive query fails and shows this toast.
        assertTrue(TestSupport.waitFor(() -> "查询档案信息失败".equals(ShadowToast.getTextOfLatestToast())));

        // logged out while the page is open: 401 to the page, no card choice
        AppApplication.currentUser = null;
        navigate(page, appointment("onBook2", "310002", "31000020020"));
        // Clearing the user while the page is open makes the appointment link answer 401 through
        // its callback; that answer arrives later, so the test waits for it.
        assertTrue(js(page), TestSupport.waitFor(() -> js(page).equals("javascript:onBook2({'code':401,'msg':':未登录'})")));
        navigate(page, "dallavan://patient/chooser?callback=onPatient");
        // The chooser answers at once, so it is checked straight after navigate without waiting;
        // the two 401 messages are compared exactly as each path writes them.
        assertEquals("javascript:onPatient({'code':401,'msg':'未登录'})", js(page));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void browseNursingOrdersAndPay() {
        signIn("13900002101", TestSupport.idNo(LocalDate.of(1982, 7, 8), 73), "陈三");
        HealthyCareCommonActivity page = openOrders();
        String url = page.getIntent().getStringExtra("url");
        // The order list opens with the query string between the page address and the #/orderIndex
        // fragment.
        assertTrue(url, url.startsWith(PAGE + "?merchantCode=YOUR_INCP_APP_ID&platform=android&") && url.endsWith("#/orderIndex"));
        assertEquals(url, shadowOf(page.mWebView).getLastLoadedUrl());
        // a failed load keeps its retry view when the page's title comes before the load ends
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "isForMainFrame".equals(method.getName()));
        // The proxy answers true only for isForMainFrame, so the error counts as a failure of the
        // whole page; the error itself is null.
        shadowOf(page.mWebView).getWebViewClient().onReceivedError(page.mWebView, mainFrame, null);
        shadowOf(page.mWebView).getWebChromeClient().onReceivedTitle(page.mWebView, "护理订单");
        // The order error, then title, then finished checks that a title arriving in between does
        // not hide the retry view.
        shadowOf(page.mWebView).getWebViewClient().onPageFinished(page.mWebView, url);
        assertEquals(View.VISIBLE, page.mEmptyView.getVisibility());

        // the page's WeChat web payment opens in its own window
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx01&package=1";
        // A payment URL is taken over by the app (true) and shown in PayWebViewActivity, which
        // loads it with the Referer header checked below.
        assertTrue(navigate(page, pay));
        Intent payIntent = started(PayWebViewActivity.class);
        PayWebViewActivity payPage = Robolectric.buildActivity(PayWebViewActivity.class, payIntent).setup().get();
        assertEquals(pay, shadowOf(payPage.mWebView).getLastLoadedUrl());
        assertEquals("微信支付", payPage.titleView.getText().toString());
        assertEquals("https://www.healthcare.example", shadowOf(payPage.mWebView).getLastAdditionalHttpHeaders().get("Referer"));
        // an Alipay web payment keeps its return address for the result
        shadowOf(page.mWebView).getWebViewClient().onPageStarted(page.mWebView,
                "https://mclient.alipay.com/h5pay.htm?return_url=https%3A%2F%2Fhlapp.example%2Fr%3FnursingPayNo%3D7&a=1", null);
        assertEquals("https://hlapp.example/r?nursingPayNo=7", page.return_url_alipay);

        // a message's nursing page (action nurse) opens with the module's parameters
        BSINCPManager.getInstance(app()).openNursingPage(PAGE + "#/orderDetail?id=9");
        Intent msg = started(HealthyCareCommonActivity.class);
        String msgUrl = msg.getStringExtra("url");
        // The module puts its query string in front of the fragment, so #/orderDetail?id=9 stays
        // at the end of the opened URL.
        assertTrue(msgUrl, msgUrl.startsWith(PAGE + "?merchantCode=YOUR_INCP_APP_ID") && msgUrl.endsWith("#/orderDetail?id=9"));
    }
}
