/*
 * Robolectric tests of ImmunityActivity, a web-page host whose page is chosen by the "from" extra.
 * setUp signs in with a generated identity number. Each test then checks the page title and the
 * URL loaded into the web view, and imitates the page's script by calling methods of the
 * JavaScript object registered as "android" with JSON strings. Finally it checks the activity each
 * call starts, or the result it sets.
 */
package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dallavan.hcn.jieyi.ImmunityActivity;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.dispensation.LogisticsDetailsActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.LocalDate;

/**
 * My prescriptions (Mine → 我的处方) open the immunity H5 prescription page; the page hands
 * over to the courier details and to paying the prescription (PMPayTypeActivity, "dispensing").
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionJobTest {
    /**
     * Application context from Robolectric, used for sign-in and for building intents.
     */
    private Context ctx;
    /**
     * Identity number signed in with; the page URLs are expected to carry it as the id parameter.
     */
    private String idNo;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        idNo = TestSupport.idNo(LocalDate.of(1975, 5, 5), 391);
        TestSupport.signIn(ctx, "13800003901", idNo, "许一");
    }

    /** Calls a method of the page's "android" bridge, as the page's script does. */
    private static void callBridge(ImmunityActivity a, String method, String json) throws Exception {
        // ShadowWebView returns the object added under this name. The method is looked up by name
        // with one String parameter, so a renamed method or changed signature fails here with
        // NoSuchMethodException; setAccessible allows a non-public class or method.
        Object bridge = shadowOf(a.webView).getJavascriptInterface("android");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    @Test
    public void prescriptionsPageHandsOverToCourierAndPayment() throws Exception {
        ImmunityActivity a = Robolectric.buildActivity(ImmunityActivity.class,
                new Intent(ctx, ImmunityActivity.class).putExtra("from", "Dispensing")).setup().get();
        assertEquals("我的处方", a.getPageTitle());
        String url = shadowOf(a.webView).getLastLoadedUrl();
        // The URL must start with the H5 base, the prescription path with the user's id, and a
        // token parameter whose value is not checked.
        assertTrue(url, url.startsWith(ImmunityActivity.IMMUNITY_H5 + "prescription?id=" + idNo + "&token="));

        // The courier call is expected to open the logistics details with the tracking number as
        // an extra.
        callBridge(a, "goToLogistics", "{\"logisticsCompanyName\":\"顺丰速运\",\"logisticsNo\":\"SF1234567890\"}");
        Intent courier = shadowOf(a).getNextStartedActivity();
        assertEquals(LogisticsDetailsActivity.class.getName(), courier.getComponent().getClassName());
        assertEquals("SF1234567890", courier.getStringExtra("logisticsNo"));

        // The pay call's JSON holds a hospital under "vo" and a card under "card". Each is
        // expected to be forwarded as its own JSON string extra, with "from" set to dispensing.
        callBridge(a, "goToPay", "{\"vo\":{\"code\":\"310001\",\"title\":\"市第一人民医院\"},\"card\":{\"cardNo\":\"39000000001\",\"cardType\":\"1\"}}");
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PMPayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("dispensing", pay.getStringExtra("from"));
        assertEquals("310001", JSON.parseObject(pay.getStringExtra("vo"), JieyiHospital.class).code);
        assertEquals("39000000001", JSON.parseObject(pay.getStringExtra("card")).getString("cardNo"));
    }

    @Test
    public void evaluationOfAHospitalReportsDoneToItsCaller() throws Exception {
        JieyiHospital hos = new JieyiHospital();
        hos.code = "310002";
        hos.title = "区中心医院";
        ActivityController<ImmunityActivity> c = Robolectric.buildActivity(ImmunityActivity.class,
                new Intent(ctx, ImmunityActivity.class).putExtra("from", "Evaluation").putExtra("data", JSON.toJSONString(hos)));
        ImmunityActivity a = c.setup().get();
        assertEquals("区中心医院", a.getPageTitle());
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().contains("evaluation?id=" + idNo));
        assertTrue(shadowOf(a.webView).getLastLoadedUrl().endsWith("&hospitalCode=310002"));
        callBridge(a, "gotoActive", "{}");
        // Idling the main looper runs any work the bridge call posted, before the finishing state
        // and RESULT_OK are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
