/*
 * Drives clinic-fee payment end to end under Robolectric. Each test signs in a fresh account with
 * a card, taps a hospital in the picker, waits for the unpaid tab to list bills, and taps a bill's
 * pay button. The openCheckout helper asserts each hop's target activity and returns the checkout
 * once its requests have settled. order() then queries the backend for the order the checkout
 * prepared, so a test can check its status and vendor. PayTask.answerWith sets the Alipay answer
 * per test, and tearDown resets it so one test's answer cannot leak into the next.
 */
package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayFailActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.payment.JieyiStayPayFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPrepare;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Clinic fees (诊间支付): hospital picker (type payment) → the unpaid bills tab → his/preparePay →
 * the checkout (a home-delivery bill first links the default address to its prescription) → Alipay,
 * which answers unpaid here; the order stays awaiting payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicFeePayJobTest {

    /**
     * Runs before every test and gives each one a new account with a type "1" card; the insurance
     * test signs in again on top of this with a type "2" card.
     */
    @Before
    public void setUp() throws Exception {
        PaySupport.signInWithCard("1");
    }

    /**
     * PayTask.answerWith is called on the class, so the answer it sets outlives the test;
     * resetting it to null restores the unpaid answer the first test relies on.
     */
    @After
    public void tearDown() {
        PayTask.answerWith(null);
    }

    /** From the hospital picker to the checkout of the first unpaid bill at 市第一人民医院. */
    private static WXPayEntryActivity openCheckout() {
        // Hospital 310001 is expected to list a 心血管内科 bill first; the home-delivery test uses
        // 310002 and 呼吸内科 instead.
        return openCheckout("310001", "心血管内科");
    }

    /** From the hospital picker to the checkout of the first unpaid bill (of that department) at that hospital. */
    private static WXPayEntryActivity openCheckout(String hospitalCode, String deptName) {
        // openPicker has already tapped the hospital, so the picker's next started intent is the
        // unpaid/paid tabs screen.
        Activity picker = PaySupport.openPicker("payment", hospitalCode);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(PMPayTypeActivity.class.getName(), next.getComponent().getClassName());

        PMPayTypeActivity tabs = Robolectric.buildActivity(PMPayTypeActivity.class, next).setup().get();
        // The tabs attach their fragments after setup, so the lambda returns null until the
        // fragment manager holds one, and await keeps pumping until then.
        JieyiStayPayFragment unpaid = (JieyiStayPayFragment) PaySupport.await("the unpaid tab",
                () -> tabs.getSupportFragmentManager().getFragments().isEmpty() ? null : tabs.getSupportFragmentManager().getFragments().get(0));
        // The adapter is created and filled only after the unpaid-bills request returns; checking
        // both null and count avoids a NullPointerException while waiting.
        PaySupport.await("unpaid bills listed", () -> unpaid.adapter != null && unpaid.adapter.getCount() > 0 ? true : null);
        // The first bill's department shows the backend served the chosen hospital's bills.
        assertEquals(deptName, unpaid.adapter.getItem(0).unpay.deptName);

        // the row's 缴费 button
        unpaid.adapter.getView(0, null, unpaid.listView).findViewById(R.id.btn_submit).performClick();
        // The checkout may start only after a request finishes, so the next started activity is
        // polled rather than read once.
        Intent pay = PaySupport.await("checkout opened", () -> shadowOf(tabs).getNextStartedActivity());
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // The checkout is reached with "from" set to "charge" on this clinic-fee path.
        assertEquals("charge", pay.getStringExtra("from"));
        WXPayEntryActivity checkout = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        // settle pumps for half a second so the checkout's own requests can fill prepare and its
        // views before callers read them.
        PaySupport.settle();
        return checkout;
    }

    /**
     * Reads the order straight from the backend, bypassing the UI. It requires statue 1 and takes
     * the first listed order; an empty list would throw IndexOutOfBoundsException.
     */
    private static JieyiPayOrder order(String orderId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("orderID", orderId);
        ResultModel<List<JieyiPayOrder>> r = HttpApiJieyi.requestMapModelWithCls(RuntimeEnvironment.getApplication(), JieyiPayOrder.class, "query", p);
        assertEquals(1, r.statue);
        return r.list.get(0);
    }

    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysAwaitingPayment() {
        WXPayEntryActivity checkout = openCheckout();
        JieyiPrepare prepare = checkout.prepare;
        // The checkout's prepare step must have produced an order id, which the later order()
        // query uses.
        assertNotNull(prepare.payOrderID);
        assertEquals("诊间费", checkout.goodName.getText().toString());
        assertEquals(prepare.payOrderID, checkout.orderCode.getText().toString());
        // 121.5 is the total the backend holds for the first 310001 bill.
        assertEquals("121.5", checkout.tvTotal.getText().toString());
        // Alipay is the preselected method, so the pay button below goes to Alipay without
        // choosing one.
        assertTrue(checkout.alPay.isSelected());

        checkout.mbtnPay.performClick();
        // With no answer set (tearDown left null), Alipay answers unpaid and the checkout shows
        // the cancelled toast.
        PaySupport.await("Alipay's answer handled", () -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The button must be enabled again and the paying flag cleared, so a second attempt is
        // possible.
        PaySupport.await("pay button back", () -> checkout.mbtnPay.isEnabled() && !checkout.paying ? true : null);
        assertNull("no result screen for an unpaid answer", shadowOf(checkout).getNextStartedActivity());
        JieyiPayOrder o = order(prepare.payOrderID);
        // Status stays 1 (awaiting payment), yet the vendor is already recorded as alipay.
        assertEquals(Integer.valueOf(1), o.status);
        assertEquals("alipay", o.payVendorCode);
    }

    @Test
    public void homeDeliveryBillLinksTheDefaultAddressThenPays() {
        // The address is created directly on the backend, marked default with "1", before the
        // checkout opens, so the checkout can show it without a trip through the address screens.
        HashMap<String, Object> address = new HashMap<>();
        address.put("userId", AppApplication.currentUser.loginName);
        address.put("receiverName", "顾明");
        address.put("mobilePhone", "13912345678");
        address.put("regionCode", "310101");
        address.put("addressDetail", "南京东路1号");
        address.put("defaultAddress", "1");
        HttpApiJieyi.requestMapModel(RuntimeEnvironment.getApplication(), "https://api.example/ywy-cloudOffice/DeliverAddr/addAndUpdateDeliverAddress", address, 4);

        WXPayEntryActivity checkout = openCheckout("310002", "呼吸内科");
        // The 310002 bill is a home-delivery bill, so the checkout shows its address row.
        assertEquals(View.VISIBLE, checkout.rlAddress.getVisibility());
        // The default address is fetched after the checkout opens, so its text is polled.
        PaySupport.await("default address shown", () -> checkout.tvAddress.getText().toString().contains("南京东路1号") ? true : null);
        checkout.mbtnPay.performClick();
        // the address is linked to the prescription (else "处方关联地址失败"), then the order goes to Alipay
        PaySupport.await("Alipay's answer handled", () -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The vendor being alipay proves the pay step got past linking the address to the
        // prescription.
        assertEquals("alipay", order(checkout.prepare.payOrderID).payVendorCode);
    }

    @Test
    public void paidAnswerTheServerNeverConfirmsEndsOnTheFailScreen() {
        WXPayEntryActivity checkout = openCheckout();
        // Sets the answer this test treats as paid; the backend never marks the order paid, so the
        // checkout's confirmation polling cannot succeed.
        PayTask.answerWith("9000");
        checkout.mbtnPay.performClick();
        // the checkout polls the order 20 times a second apart, then gives up
        Intent fail = PaySupport.await("fail screen", 40000, () -> shadowOf(checkout).getNextStartedActivity());
        assertEquals(PMPayFailActivity.class.getName(), fail.getComponent().getClassName());
        // The fail screen receives resultCode "2".
        assertEquals("2", fail.getStringExtra("resultCode"));
        // The server still has the order at status 1, matching the never-confirmed setup.
        assertEquals(Integer.valueOf(1), order(checkout.prepare.payOrderID).status);

        PMPayFailActivity failed = Robolectric.buildActivity(PMPayFailActivity.class, fail).setup().get();
        String text = ((TextView) failed.findViewById(R.id.tv_pay)).getText().toString();
        // For this result code the fail screen says the fee was deducted but the hospital system
        // is busy, and points to the transaction records.
        assertTrue(text, text.startsWith("您的费用已扣款成功，但医院系统繁忙") && text.contains("交易记录"));
    }

    @Test
    public void insuranceCardOfAnotherPersonIsRefused() throws Exception {
        // Re-signs in with a type "2" card bound to another person's ID number, replacing the
        // account from setUp.
        PaySupport.signInWithCard("2", PaySupport.otherIdNo());
        Activity picker = PaySupport.openPicker("payment", "310001");
        PMPayTypeActivity tabs = Robolectric.buildActivity(PMPayTypeActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        JieyiStayPayFragment unpaid = (JieyiStayPayFragment) PaySupport.await("the unpaid tab",
                () -> tabs.getSupportFragmentManager().getFragments().isEmpty() ? null : tabs.getSupportFragmentManager().getFragments().get(0));
        PaySupport.await("unpaid bills listed", () -> unpaid.adapter.getCount() > 0 ? true : null);
        unpaid.adapter.getView(0, null, unpaid.listView).findViewById(R.id.btn_submit).performClick();
        // The refusal toast is checked right after the click with no pumping, so it comes without
        // any request.
        assertEquals("非本人账号，无法进行医保支付", ShadowToast.getTextOfLatestToast());
        // Settling before the check gives any late start a chance to appear, so a null here means
        // no checkout was opened.
        PaySupport.settle();
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }
}
