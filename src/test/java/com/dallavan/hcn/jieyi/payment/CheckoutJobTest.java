/*
 * Robolectric tests of the checkout screen, opened with the extras each flow passes: a booked
 * appointment, a vaccine order, the family-ward and record-copy bridge calls, and the wallet app's
 * return link. Each test signs in with a card, creates or books its order on the backend through
 * HttpApiJieyi, and opens the checkout through open(), which lets its start-up requests finish.
 * payAndExpectUnpaid taps pay, waits for the cancel toast and the re-enabled button, checks
 * nothing was started, and checks on the server that the order's status is still 1. The Alipay
 * signing and e-CNY wallet tests also check which app gets the hand-off and what the server holds
 * afterwards.
 */
package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.TPreferences;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.IMCache;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.BAPayResultModel;
import com.dallavan.hcn.jieyi.model.jieyi.H5VaccinumPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The checkout (WXPayEntryActivity) as the other flows open it: an appointment fee, a
 * vaccine order, a record-copy fee and a family-ward deposit and discharge from the H5
 * bridges, the e-CNY wallet (signing in the wallet app and back), Alipay password-free
 * signing. Payments end unpaid here (Alipay stand-in; no WeChat or wallet app).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobTest {
    /**
     * The application context that every request, package install and activity intent in these
     * tests uses.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String cardNo;

    @Before
    public void setUp() throws Exception {
        // The card that book() registers appointments for.
        cardNo = PaySupport.signInWithCard("1");
    }

    private WXPayEntryActivity open(Intent intent) {
        // setClass points every intent at the checkout, including those a bridge call or the
        // loading screen produced.
        intent.setClass(ctx, WXPayEntryActivity.class);
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // Lets the checkout's start-up requests finish before the tests read its fields.
        PaySupport.settle();
        return a;
    }

    private JieyiPayOrder order(String orderId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("orderID", orderId);
        ResultModel<List<JieyiPayOrder>> r = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiPayOrder.class, "query", p);
        // Takes the first match; an order id the server does not know gives an empty list and an
        // IndexOutOfBoundsException here.
        return r.list.get(0);
    }

    private void payAndExpectUnpaid(WXPayEntryActivity a, String orderId) {
        // Without the reset, a cancel toast from an earlier payment would end the wait at once.
        ShadowToast.reset();
        a.mbtnPay.performClick();
        // The await helpers keep waiting while the supplier returns null and hand back its first
        // non-null value.
        PaySupport.await("Alipay's answer handled", () -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        PaySupport.await("pay button back", () -> a.mbtnPay.isEnabled() ? true : null);
        assertNull(shadowOf(a).getNextStartedActivity());
        if (orderId != null) {
            // Status 1 is the value these tests read as unpaid; null skips this check for payments
            // without an order id.
            assertEquals(Integer.valueOf(1), order(orderId).status);
        }
    }

    /** Books the first bookable slot of 心血管内科 at 市第一人民医院 for the card (schedule/apply). */
    private JieyiScheduleRecord book() {
        HashMap<String, Object> q = new HashMap<>();
        q.put("hospitalCode", "310001");
        q.put("departmentCode", "1001");
        // Looks for slots from tomorrow to a week ahead and books the first; if the week has none,
        // get(0) throws.
        q.put("begin", LocalDate.now().plusDays(1).toString());
        q.put("end", LocalDate.now().plusDays(7).toString());
        ResultModel<List<JSONObject>> slots = HttpApiJieyi.requestMapModelWithCls(ctx, JSONObject.class, "schedule/arrangements", q);
        HashMap<String, Object> p = new HashMap<>();
        p.put("hospitalCode", "310001");
        p.put("arrangementCode", slots.list.get(0).getString("arrangementCode"));
        p.put("cardNo", cardNo);
        ResultModel<JieyiScheduleRecord> r = HttpApiJieyi.postMapList(ctx, JieyiScheduleRecord.class, "schedule/apply", p);
        // statue must be 1 for a successful booking; the server's message is shown if it is not.
        assertEquals(r.message, 1, r.statue);
        return r.data;
    }

    @Test
    public void appointmentFeeEndsUnpaid() {
        JieyiScheduleRecord record = book();
        WXPayEntryActivity a = open(new Intent().putExtra("appoint", record).putExtra("from", "appoint"));
        assertEquals("挂号费", a.goodName.getText().toString());
        assertEquals(record.payOrderID, a.orderCode.getText().toString());
        assertEquals(record.fee, a.tvTotal.getText().toString());
        assertEquals(View.VISIBLE, a.payInfo.getVisibility());
        payAndExpectUnpaid(a, record.payOrderID);
        // The attempt records Alipay as the order's vendor even though it stays unpaid.
        assertEquals("alipay", order(record.payOrderID).payVendorCode);
    }

    @Test
    public void vaccineOrderFromTheH5EndsUnpaid() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("tradeFee", "80.00");
        p.put("hospitalCode", "310003");
        p.put("subject", "疫苗接种费");
        ResultModel<JieyiPayOrder> created = HttpApiJieyi.postMapList(ctx, JieyiPayOrder.class, "create", p);
        // what the H5 hands to goToVaccinumPay: the order as JSON
        String json = JSON.toJSONString(created.data);
        WXPayEntryActivity a = open(new Intent().putExtra("from", "h5-vaccinum")
                .putExtra("H5VaccinumPayData", JSON.parseObject(json, H5VaccinumPayData.class))
                .putExtra("payOrder", JSON.parseObject(json, JieyiPayOrder.class)));
        assertEquals("疫苗接种费", a.goodName.getText().toString());
        assertEquals("80.00", a.tvTotal.getText().toString());
        payAndExpectUnpaid(a, created.data.orderID);
    }

    private WebViewActivity page(String title, String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", title).putExtra("url", url)).setup().get();
    }

    /** Calls the page's JS bridge as the H5 does; returns what it starts. */
    private Intent bridge(WebViewActivity page, String method, String json) throws Exception {
        // The page registers its bridge under the name "android"; the method is looked up by name
        // with one String argument and called by reflection, as the H5 would.
        Object bridge = shadowOf(page.webView).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
        PaySupport.settle();
        // Null when the call started nothing, as gotoPaySign does without Alipay installed.
        return shadowOf(page).getNextStartedActivity();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // An ApplicationInfo is set so the package manager reports the package as installed.
        info.applicationInfo = new ApplicationInfo();
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private WXPayEntryActivity awaitOrder(Intent intent) {
        WXPayEntryActivity a = open(intent);
        // Bridge payments show their order only after a request, so this waits until the order
        // code is filled in.
        return PaySupport.await("order shown", () -> a.orderCode.getText().length() > 0 ? a : null);
    }

    @Test
    public void familyWardDepositAndDischargeEndUnpaid() throws Exception {
        WebViewActivity page = page("家庭病床", "https://health-portal.example/mhH5/familyWard/");
        WXPayEntryActivity a = awaitOrder(bridge(page, "goToHomeBedPay", "{\"applyId\":\"FW2025001\",\"tradeFee\":\"500\"}"));
        assertEquals("家床预交金", a.goodName.getText().toString());
        // The fee "500" is shown reformatted as "500.0".
        assertEquals("500.0", a.tvTotal.getText().toString());
        // The e-CNY wallet row stays hidden for the family-ward deposit.
        assertEquals(View.GONE, a.rlNumberWallet.getVisibility());
        payAndExpectUnpaid(a, a.orderCode.getText().toString());

        // discharge: no deposit was paid, so the whole bed cost (860) is left to pay
        WXPayEntryActivity c = awaitOrder(bridge(page, "goToHomeBedCancelPay", "{\"fwId\":\"FW2025001\",\"cardType\":\"1\"}"));
        assertEquals("撤床结算", c.goodName.getText().toString());
        assertEquals("860.0", c.tvTotal.getText().toString());
        payAndExpectUnpaid(c, c.orderCode.getText().toString());
    }

    @Test
    public void recordCopyFeeEndsUnpaidAndRefreshesThePage() throws Exception {
        String url = "https://health-portal.example/mhH5/medicalRecord/";
        WebViewActivity page = page("病案复印", url);
        WXPayEntryActivity a = open(bridge(page, "goToMedicalPay", "{\"applyNo\":\"BA2025001\",\"fee\":30,\"feeDesc\":\"病案复印费\",\"feeType\":\"1\",\"hospitalCode\":\"310001\",\"source\":\"blsq\"}"));
        assertEquals("病案复印费", a.goodName.getText().toString());
        // The record-copy fee is not looked up by order id, so its unpaid state is checked through
        // medical-record/order/query instead.
        payAndExpectUnpaid(a, null);
        HashMap<String, Object> q = new HashMap<>();
        q.put("applyNo", "BA2025001");
        q.put("feeType", "1");
        assertEquals("订单未支付", HttpApiJieyi.postMapList(ctx, BAPayResultModel.class, "medical-record/order/query", q, 3).message);

        // back: the page reloads (RefreshH5Event)
        page.webView.loadUrl("about:blank");
        // Going back both finishes the checkout and makes the web page reload its address.
        a.onBackPressed();
        PaySupport.await("page reloaded", () -> shadowOf(page.webView).getLastLoadedUrl().startsWith(url) ? true : null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void alipaySigningHandsOffToAlipay() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_alipay).performClick();
        Intent signing = shadowOf(settings).getNextStartedActivity();
        assertTrue(signing.getStringExtra("url").contains("PaySigning"));
        WebViewActivity page = page("免密支付", signing.getStringExtra("url"));
        String sign = "{\"scheme\":\"alipays://platformapi/startapp?appId=20000067\"}";
        // Without Alipay installed the bridge starts nothing and only shows a toast; installing
        // the package makes the same call start an alipays: VIEW intent.
        assertNull(bridge(page, "gotoPaySign", sign));
        assertEquals("未安装支付宝，无法完成跳转！", ShadowToast.getTextOfLatestToast());
        install(CommonUtil.ALIPAY_PACKAGE);
        Intent alipay = bridge(page, "gotoPaySign", sign);
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays", alipay.getData().getScheme());
        // signing happens in Alipay: until it does, the server holds no agreement
        HashMap<String, Object> q = new HashMap<>();
        q.put("loginName", AppApplication.currentUser.loginName);
        // Nothing has been signed in Alipay, so the server lists no agreement for this login name.
        ResultModel<List<String>> agreements = HttpApiJieyi.requestMapModelWithCls(ctx, String.class, "alipay/queryAgreement", q);
        assertTrue(agreements.list.isEmpty());
    }

    @Test
    public void walletSigningGoesToTheWalletAppAndComesBack() throws Exception {
        // the app's start marks the hospitals of the published e-CNY list (chinapay_online_hospital.json)
        ((AppApplication) ctx).initThirdPartySdks();
        PaySupport.await("e-CNY hospitals stored", () -> LocalDataUtil.getInstance().isNumberWalletEnabled("310001") ? true : null);
        JieyiScheduleRecord record = book();
        WXPayEntryActivity a = open(new Intent().putExtra("appoint", record).putExtra("from", "appoint"));
        assertEquals(View.VISIBLE, a.rlNumberWallet.getVisibility());
        // An empty wallet list is what leads the test on to the "more wallets" path.
        assertEquals("no wallet signed on this server", 0, a.adapter.getData().size());

        // "more wallets": the wallet app is asked to sign one
        install("cn.gov.pbc.dcep");
        a.rlNumberWallet.performClick();
        View more = PaySupport.await("wallet footer", () -> a.findViewById(R.id.ll_more_wallet));
        more.performClick();
        PaySupport.await("dialog", () -> a.alertDialog != null && a.alertDialog.isShowing() ? true : null);
        TestSupport.dialogView(a.alertDialog).findViewById(R.id.tv_confirm).performClick();
        Intent wallet = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        // The checkout asks the wallet app to come back through this deep link, which is opened
        // next in the loading screen.
        String back = wallet.getData().getQueryParameter("returnUrl");
        assertEquals("jieyi://app/pay", back);

        // the wallet app returns through the /pay link
        LoadingActivity.firstLaunch = false;
        TPreferences.getInstance().setStringData("agreement", "1");
        IMCache.setAccount(AppApplication.currentUser.loginName); // signed in, as after the IM login
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(back))).setup().get();
        Intent payIntent = shadowOf(loading).getNextStartedActivity(); // the main tabs, then the checkout
        // Skips the main tabs; if the checkout is never started, payIntent becomes null and the
        // loop throws.
        while (!WXPayEntryActivity.class.getName().equals(payIntent.getComponent().getClassName())) {
            payIntent = shadowOf(loading).getNextStartedActivity();
        }
        // Clears the IM account again so it does not carry over into later tests.
        IMCache.setAccount(null);
        assertEquals("numberWalletBack", payIntent.getStringExtra("type"));
        WXPayEntryActivity b = open(payIntent);
        assertEquals(record.payOrderID, b.orderCode.getText().toString());
        // The return link opens the checkout with the same order and payWay 2, the wallet choice;
        // paying with no wallet picked only shows a toast and leaves the order at status 1.
        assertEquals(2, b.payWay);
        b.mbtnPay.performClick();
        assertEquals("请选择数字人民币钱包", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), order(record.payOrderID).status);
    }
}
