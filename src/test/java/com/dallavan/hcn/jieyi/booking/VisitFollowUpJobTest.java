/*
 * Checks what happens to a booking after it is made, using records created straight through
 * schedule/apply against the backend started once for the class. arrangement picks the first
 * bookable slot of doctor D1001 in the coming two months, and book applies for it with a card.
 * records opens the history screen and waits until its all-records tab has loaded. dayPasses moves
 * a stored record's clinic date to yesterday by reflection, so the visit counts as past. Each test
 * builds screens from the intents that the previous screen started.
 */
package com.dallavan.hcn.jieyi.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.jieyi.activity.app.evaluate.EvaluateInfoActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

/**
 * The detail screen of a booking offers 支付 and 取消 and cancels it through schedule/cancel;
 * The records list shows the booking under 待支付, once paid under 待就诊, and opens its detail;
 * A past visit, from 待评价 and its detail, is evaluated with stars and comment through
 * schedule/update.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VisitFollowUpJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    /** The first bookable arrangement of doctor D1001 (心血管内科), asked for as DoctorActivity1 does. */
    @SuppressWarnings("unchecked")
    private static JieyiArrangement arrangement(Context ctx) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("doctorNo", "D1001");
        map.put("departmentCode", "1001");
        map.put("hospitalCode", "310001");
        map.put("begin", LocalDate.now().plusDays(1).toString());
        map.put("end", LocalDate.now().plusMonths(2).toString());
        ResultModel<List<JieyiArrangement>> r = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiArrangement.class, "schedule/arrangements", map);
        for (JieyiArrangement a : r.list) {
            if (a.available != null && a.available > 0) {
                return a;
            }
        }
        throw new AssertionError("no bookable arrangement");
    }

    /** The texts of one tab of the records list (0 待支付, 1 待就诊, 2 待评价, 4 全部). */
    private static String tab(AppointHistroyActivityV2 records, int i) {
        // Tab 3 is not used in these tests; each tab's fragment view is read as its joined texts.
        return TestSupport.texts(records.mFragments.get(i).getView());
    }

    private static AppointHistroyActivityV2 records(Context ctx) {
        Intent intent = new Intent(ctx, AppointHistroyActivityV2.class);
        intent.putExtra("from", "appoint");
        AppointHistroyActivityV2 records = Robolectric.buildActivity(AppointHistroyActivityV2.class, intent).setup().get();
        // The all-records tab (4) loads asynchronously; the wait ends when it shows the booked
        // doctor's name.
        assertTrue("records listed", TestSupport.waitFor(() -> tab(records, 4).contains("王建国")));
        return records;
    }

    /** The visit's day passes: the stand-in's stored record moves to yesterday. */
    @SuppressWarnings("unchecked")
    private static void dayPasses(String recordID) throws Exception {
        // BackendData keeps its records in a private field, so reflection is the only way to edit
        // a stored record in place.
        java.lang.reflect.Field f = backendstub.BackendData.class.getDeclaredField("records");
        f.setAccessible(true);
        // The backend's data object is locked while its records are edited.
        synchronized (backendstub.BackendStub.data()) {
            for (JSONObject rec : (List<JSONObject>) f.get(backendstub.BackendStub.data())) {
                if (recordID.equals(rec.getString("recordID"))) {
                    // Only clinicDate changes; the record stays as booked otherwise, so the lists
                    // then treat it as a past visit.
                    rec.put("clinicDate", LocalDate.now().minusDays(1).toString());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static JieyiScheduleRecord book(Context ctx, String cardNo, String name, String idNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("hospitalCode", "310001");
        map.put("arrangementCode", arrangement(ctx).arrangementCode);
        map.put("identifyNo", idNo);
        map.put("cardNo", cardNo);
        map.put("cardType", "4");
        map.put("patientName", name);
        ResultModel<JieyiScheduleRecord> booked = HttpApiJieyi.postMapList(ctx, JieyiScheduleRecord.class, "schedule/apply", map);
        assertNotNull(booked.message, booked.data);
        return booked.data;
    }

    @Test
    public void recordsListShowsTheBookingAndOpensItsDetail() {
        Context ctx = RuntimeEnvironment.getApplication();
        String idNo = TestSupport.idNo(LocalDate.now().minusYears(45), 33);
        TestSupport.signIn(ctx, "13800002201", idNo, "孙七");
        TestSupport.bindCard(ctx, "31000022010", "4", "孙七", idNo);
        JieyiScheduleRecord booked = book(ctx, "31000022010", "孙七", idNo);

        // unpaid: under 待支付, and its row opens the detail
        AppointHistroyActivityV2 records = records(ctx);
        // An unpaid booking is shown under tab 0 with "待支付" and not under tab 1.
        assertTrue(tab(records, 0), tab(records, 0).contains("王建国") && tab(records, 0).contains("待支付"));
        assertFalse(tab(records, 1).contains("王建国"));
        View row = TestSupport.withText(records.mFragments.get(0).getView(), "王建国").get(0);
        ((View) row.getParent()).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(JieyiAppointDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The list hands the record to the detail screen under the "vo" extra, while the booking
        // flows use "confirm".
        assertEquals(booked.recordID, ((JieyiScheduleRecord) detail.getSerializableExtra("vo")).recordID);

        // paid: under 待就诊
        HashMap<String, Object> paid = new HashMap<>();
        paid.put("orderID", booked.payOrderID);
        paid.put("status", 4);
        // Posting status 4 for the pay order marks the booking paid; the screen is then opened
        // again, because the first one still holds the old list.
        HttpApiJieyi.postMapList(ctx, Object.class, "update", paid);
        AppointHistroyActivityV2 again = records(ctx);
        assertTrue(tab(again, 1), tab(again, 1).contains("王建国"));
        assertFalse(tab(again, 0).contains("王建国"));
    }

    @Test
    public void detailCancelsTheAppointment() {
        Context ctx = RuntimeEnvironment.getApplication();
        String idNo = TestSupport.idNo(LocalDate.now().minusYears(30), 32);
        TestSupport.signIn(ctx, "13800002301", idNo, "赵六");
        TestSupport.bindCard(ctx, "31000023010", "4", "赵六", idNo);
        JieyiScheduleRecord booked = book(ctx, "31000023010", "赵六", idNo);

        // as the records list opens it: 支付 and 取消预约 offered
        Intent intent = new Intent(ctx, JieyiAppointDetailActivity.class);
        intent.putExtra("vo", booked);
        JieyiAppointDetailActivity detail = Robolectric.buildActivity(JieyiAppointDetailActivity.class, intent).setup().get();
        // The detail screen fills its buttons only after loading, so the wait needs commonLayout
        // shown and topView reading "支付".
        assertTrue("details shown", TestSupport.waitFor(() -> detail.commonLayout.isShown() && "支付".contentEquals(detail.topView.getText())));
        assertTrue(detail.topView.isShown() && detail.bottomView.isShown());
        assertEquals("取消预约", detail.bottomView.getText().toString());
        detail.bottomView.performClick();
        assertTrue(TestSupport.texts(TestSupport.dialogView(detail.alertDialog)).contains("取消后无法就诊"));
        // Only the dialog's confirm button sends the cancellation; the earlier click just asked.
        TestSupport.dialogView(detail.alertDialog).findViewById(R.id.tv_confirm).performClick();

        assertTrue("cancelled", TestSupport.waitFor(detail::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // After the cancel, the backend's record has recordStatus "9", and the screen finished
        // with RESULT_OK.
        assertEquals("9", TestSupport.recordOf("31000023010").getString("recordStatus"));
        // the list shows it cancelled, no longer to pay
        AppointHistroyActivityV2 records = records(ctx);
        assertTrue(tab(records, 4), tab(records, 4).contains("预约已取消"));
        assertFalse(tab(records, 0).contains("王建国"));
    }

    @Test
    public void pastVisitIsEvaluatedFromItsDetail() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String idNo = TestSupport.idNo(LocalDate.now().minusYears(50), 34);
        TestSupport.signIn(ctx, "13800002601", idNo, "周八");
        TestSupport.bindCard(ctx, "31000026010", "4", "周八", idNo);
        JieyiScheduleRecord booked = book(ctx, "31000026010", "周八", idNo);
        // The clinic date is moved back before the list opens, so the very first load already
        // treats the visit as past.
        dayPasses(booked.recordID);

        // 待评价 lists the visit; its detail reads 已就诊 and offers 评价
        AppointHistroyActivityV2 records = records(ctx);
        // A past visit is shown under tab 2 with "已就诊".
        assertTrue(tab(records, 2), tab(records, 2).contains("王建国") && tab(records, 2).contains("已就诊"));
        ((View) TestSupport.withText(records.mFragments.get(2).getView(), "王建国").get(0).getParent()).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        JieyiAppointDetailActivity detail = Robolectric.buildActivity(JieyiAppointDetailActivity.class, open).setup().get();
        assertTrue("evaluation offered", TestSupport.waitFor(() -> detail.bottomView.isShown()
                && "评价".contentEquals(detail.bottomView.getText())));
        assertEquals("已就诊", detail.topView.getText().toString());
        detail.bottomView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(EvaluateInfoActivity.class.getName(), intent.getComponent().getClassName());

        EvaluateInfoActivity evaluate = Robolectric.buildActivity(EvaluateInfoActivity.class, intent).setup().get();
        // With no rating and no comment, submit does nothing and the screen stays open.
        evaluate.findViewById(R.id.tv_submit).performClick();
        assertFalse("nothing to send yet", evaluate.isFinishing());

        ((RatingBar) evaluate.evaluateLayout.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("医生很耐心");
        evaluate.findViewById(R.id.tv_submit).performClick();
        assertTrue("evaluated", TestSupport.waitFor(evaluate::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
        JSONObject rec = TestSupport.recordOf("31000026010");
        assertEquals("4", rec.getString("medicalSatisfaction"));
        assertEquals("医生很耐心", rec.getString("describe"));
    }
}
