package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.BAH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.H5VaccinumPayData;
import com.dallavan.hcn.jieyi.model.jieyi.JCH5PayData;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPayOrder;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;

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
 * The checkout (WXPayEntryActivity) as the other flows open it: J24 an appointment fee, J31 a
 * vaccine order, J30 a record-copy order and J29 a family-ward deposit from the H5 bridges, J33 the
 * e-CNY wallet. Payments end unpaid here (Alipay stand-in), or at the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String cardNo;

    @Before
    public void setUp() throws Exception {
        cardNo = PaySupport.signInWithCard("1");
    }

    private WXPayEntryActivity open(Intent intent) {
        intent.setClass(ctx, WXPayEntryActivity.class);
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        PaySupport.settle();
        return a;
    }

    private JieyiPayOrder order(String orderId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("orderID", orderId);
        ResultModel<List<JieyiPayOrder>> r = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiPayOrder.class, "query", p);
        return r.list.get(0);
    }

    private void payAndExpectUnpaid(WXPayEntryActivity a, String orderId) {
        a.mbtnPay.performClick();
        PaySupport.await("Alipay's answer handled", () -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        PaySupport.await("pay button back", () -> a.mbtnPay.isEnabled() ? true : null);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Integer.valueOf(1), order(orderId).status);
    }

    /** Books the first bookable slot of 心血管内科 at 市第一人民医院 for the card (schedule/apply). */
    private JieyiScheduleRecord book() {
        HashMap<String, Object> q = new HashMap<>();
        q.put("hospitalCode", "310001");
        q.put("departmentCode", "1001");
        q.put("begin", LocalDate.now().plusDays(1).toString());
        q.put("end", LocalDate.now().plusDays(7).toString());
        ResultModel<List<JSONObject>> slots = HttpApiJieyi.requestMapModelWithCls(ctx, JSONObject.class, "schedule/arrangements", q);
        HashMap<String, Object> p = new HashMap<>();
        p.put("hospitalCode", "310001");
        p.put("arrangementCode", slots.list.get(0).getString("arrangementCode"));
        p.put("cardNo", cardNo);
        ResultModel<JieyiScheduleRecord> r = HttpApiJieyi.postMapList(ctx, JieyiScheduleRecord.class, "schedule/apply", p);
        assertEquals(r.message, 1, r.statue);
        return r.data;
    }

    @Test
    public void j24AppointmentFeeEndsUnpaid() {
        JieyiScheduleRecord record = book();
        WXPayEntryActivity a = open(new Intent().putExtra("appoint", record).putExtra("from", "appoint"));
        assertEquals("挂号费", a.goodName.getText().toString());
        assertEquals(record.payOrderID, a.orderCode.getText().toString());
        assertEquals(record.fee, a.tvTotal.getText().toString());
        assertEquals(View.VISIBLE, a.payInfo.getVisibility());
        payAndExpectUnpaid(a, record.payOrderID);
        assertEquals("alipay", order(record.payOrderID).payVendorCode);
    }

    @Test
    public void j31VaccineOrderFromTheH5EndsUnpaid() {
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

    @Test
    public void j30RecordCopyOrderShowsTheServersAnswer() {
        BAH5PayData ba = JSON.parseObject("{\"applyNo\":\"BA2025001\",\"fee\":30,\"feeDesc\":\"病案复印费\",\"feeType\":\"1\",\"hospitalCode\":\"310001\",\"source\":\"blsq\"}", BAH5PayData.class);
        WXPayEntryActivity a = open(new Intent().putExtra("from", "h5-ba").putExtra("badata", ba));
        assertEquals("病案复印费", a.goodName.getText().toString());
        assertEquals("BA2025001", a.orderCode.getText().toString());
        assertEquals("30", a.tvTotal.getText().toString());
        a.mbtnPay.performClick();
        // medical-record/order/pay: this server has no record-copy orders; the checkout reports it and lets the user retry
        PaySupport.await("answer handled", () -> !a.paying ? true : null);
        assertTrue(a.mbtnPay.isEnabled());
        assertFalse(a.isFinishing());
    }

    @Test
    public void j29FamilyWardDepositWithoutAnOrderCannotBePaid() {
        JCH5PayData jc = JSON.parseObject("{\"applyId\":\"FW2025001\",\"tradeFee\":\"500\"}", JCH5PayData.class);
        WXPayEntryActivity a = open(new Intent().putExtra("from", "h5-jc-yjj").putExtra("jcdata", jc));
        // familyWard/apply/createOrderInfo gave no order, so the pay button stays off
        PaySupport.await("order answer handled", () -> !a.mbtnPay.isEnabled() ? true : null);
        assertEquals(View.GONE, a.rlNumberWallet.getVisibility());
    }

    @Test
    public void j33WalletNeedsASignedWallet() {
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        for (JieyiHospital h : hospitals) {
            h.enableNumberWallet = "310003".equals(h.code);
        }
        LocalDataUtil.getInstance().saveHospitals(hospitals);
        HashMap<String, Object> p = new HashMap<>();
        p.put("tradeFee", "10.00");
        p.put("hospitalCode", "310003");
        ResultModel<JieyiPayOrder> created = HttpApiJieyi.postMapList(ctx, JieyiPayOrder.class, "create", p);

        // back from the wallet app (deep link /pay): the wallet way is chosen
        WXPayEntryActivity a = open(new Intent().putExtra("from", "numberWallet").putExtra("type", "numberWalletBack")
                .putExtra("order", created.data));
        assertEquals(View.VISIBLE, a.rlNumberWallet.getVisibility());
        assertEquals(2, a.payWay);
        assertFalse(a.alPay.isSelected());
        assertEquals("no wallet signed on this server", 0, a.adapter.getData().size());
        a.mbtnPay.performClick();
        assertEquals("请选择数字人民币钱包", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), order(created.data.orderID).status);

        // back to Alipay
        a.alPay.performClick();
        assertEquals(0, a.payWay);
        assertTrue(a.alPay.isSelected());
    }
}
