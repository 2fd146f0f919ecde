/*
 * Covers four user journeys against the backend started once for the class, with Robolectric's
 * main looper paused. The first starts from the home grid's "当日挂号" entry and goes through today's
 * departments and a slot to the card step and the checkout; it leaves unpaid and lands on the
 * record. The second creates and pays a registration through the API, then checks the detail
 * screen's two branches: the inquiry web page when the hospital has enableYWZ, and the purpose
 * dialog and form when it does not. The third feeds a fake dictation request to the inquiry page's
 * JavaScript bridge. The cloud tests run the "互联网社区" entry's checks for ID card, family-doctor
 * signing and recent visit, then book the family doctor online. homeEntry, pick and next link the
 * screens by reading the intent each one started.
 */
package com.dallavan.hcn.jieyi.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.ImmunityActivity;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointConfirmActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.register.RegisterDeptInHosActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.CloudIntroduceActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.xfxy.XFXYWebViewActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.wxapi.WXPayEntryActivity;
import com.squareup.picasso.Picasso;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Same-day registration from the home entry to the unpaid checkout and the record (the
 * stand-in's all-day 小儿内科 slot keeps a slot open at any hour); pre-consultation of a paid
 * registration; the cloud entry's gates and its way through the departments to an online visit
 * with the family doctor.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterTodayJobTest {
    /**
     * The application context, used for sign-in, API calls and the intents that the tests build
     * themselves.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Before
    public void picasso() {
        // Picasso allows its singleton to be set only once per JVM, and a second set throws
        // IllegalStateException. Setting it before each test makes sure it exists before any
        // screen loads images.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this JVM
        }
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This next has no null check, so a screen that started nothing fails here with a
        // NullPointerException instead of a message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Linear search by predicate; it throws instead of returning -1, so the click never goes to a
     * wrong row.
     */
    private static <T> int indexOf(List<T> list, Predicate<T> p) {
        for (int i = 0; i < list.size(); i++) {
            if (p.test(list.get(i))) {
                return i;
            }
        }
        throw new AssertionError("not listed");
    }

    /** What the home grid's entry starts. */
    private static Intent homeEntry(String name) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Idling the looper lets the tab activity attach its fragments before fragment 0 is read
        // as the home page.
        ShadowLooper.idleMainLooper();
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        ((View) TestSupport.withText(home.entranceView, name).get(0).getParent()).performClick();
        // Runs 600 ms of looper time so that a delayed post from the entry's click fires before
        // the started intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void registerTodayFromHomeLeavesTheFeeUnpaidAndShowsTheRecord() {
        TestSupport.signIn(ctx, "13800001801", TestSupport.idNo(LocalDate.now().minusYears(38), 41), "钱一");
        // The user is an adult, and the bound card is for a six-year-old.
        TestSupport.bindCard(ctx, "31000018010", "4", "钱小一", TestSupport.idNo(LocalDate.now().minusYears(6), 42));
        Intent entry = homeEntry("当日挂号");
        // The home entry's intent is reused to start the hospital list, which carries "from" =
        // "register" on to the later screens.
        assertEquals("register", entry.getStringExtra("from"));
        AppointByHosActivity hospitals = Robolectric.buildActivity(AppointByHosActivity.class, entry).setup().get();
        assertTrue(TestSupport.waitFor(() -> hospitals.hospitalAdapter.getCount() > 0));
        int h = 0;
        while (!"310001".equals(hospitals.hospitalAdapter.getItem(h).code)) {
            h++;
        }
        hospitals.hospitalListView.performItemClick(null, h, 0);

        // today's departments by catalog → 小儿内科 → its reminder → the doctor's slots of today
        RegisterDeptInHosActivity depts = next(hospitals, RegisterDeptInHosActivity.class);
        assertTrue("today's departments", TestSupport.waitFor(() -> depts.subDeptAdapter != null));
        // deptGroups holds groups whose items are lists; the group picked is the one with a list
        // whose first entry has departmentCode 3001.
        depts.firstDeptList.performItemClick(null, indexOf(depts.deptGroups, g -> g.stream().anyMatch(l -> "3001".equals(l.get(0).departmentCode))), 0);
        depts.subDeptList.performItemClick(null, indexOf(depts.subDeptAdapter.data, l -> "3001".equals(l.get(0).departmentCode)), 0);
        assertTrue("reminder", TestSupport.waitFor(() -> shadowOf(depts).peekNextStartedActivity() != null));
        Intent remind = shadowOf(depts).peekNextStartedActivity();
        RemindersActivity reminders = next(depts, RemindersActivity.class);
        reminders.findViewById(R.id.btn_ok).performClick();
        // Whatever result the reminder set is handed back to the department screen, which then
        // starts the doctor page.
        shadowOf(depts).receiveResult(remind, shadowOf(reminders).getResultCode(), null);
        DoctorActivity1 doctor = next(depts, DoctorActivity1.class);
        // The slot that starts at 00:00:00 is, as the class comment says, the all-day one.
        // Choosing it keeps the test from depending on the hour it runs.
        int slot = indexOf(doctor.arrangements, a -> "00:00:00".equals(a.startTime));
        // Same-day slots are rows of registerList, so a row click stands in for the grid and time
        // dialog used in booking.
        doctor.registerList.performItemClick(null, slot, 0);

        AppointConfirmActivity confirm = next(doctor, AppointConfirmActivity.class);
        confirm.findViewById(R.id.submit).performClick();
        AppointChooseCardActivity cards = next(confirm, AppointChooseCardActivity.class);
        // The card click is checked against standardDept, so the test waits for the department
        // rule as well as for the cards.
        assertTrue(TestSupport.waitFor(() -> cards.cardAdapter.getCount() > 0 && cards.standardDept != null));
        cards.cardAdapter.getView(0, null, new ListView(cards)).performClick();
        assertTrue(TestSupport.waitFor(() -> cards.alertDialog != null && shown(cards).contains("提交挂号")));
        TestSupport.dialogView(cards.alertDialog).findViewById(R.id.tv_confirm).performClick();

        // hospitalRegister/submit → the checkout; leaving it unpaid shows the record
        assertTrue("registered", TestSupport.waitFor(cards::isFinishing));
        JSONObject rec = TestSupport.recordOf("31000018010");
        assertEquals(doctor.arrangements.get(slot).arrangementCode, rec.getString("arrangementCode"));
        WXPayEntryActivity pay = next(cards, WXPayEntryActivity.class);
        // The checkout screen keeps "from" = "register" from the flow that started it.
        assertEquals("register", pay.getIntent().getStringExtra("from"));
        // A back press on the checkout is how the fee is left unpaid; the screen then starts the
        // record's detail.
        pay.onBackPressed();
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(JieyiAppointDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rec.getString("recordID"), ((JieyiScheduleRecord) detail.getSerializableExtra("confirm")).recordID);
        // The order kept status 1 after the checkout was left, so backing out did not change the
        // order.
        assertEquals(1, backendstub.BackendStub.data().order(rec.getString("payOrderID")).getIntValue("status"));
    }

    @Test
    public void paidRegistrationOpensInquiryOrPurposeForm() {
        String id = TestSupport.idNo(LocalDate.now().minusYears(5), 43);
        TestSupport.signIn(ctx, "13800002501", TestSupport.idNo(LocalDate.now().minusYears(33), 44), "冯一");
        TestSupport.bindCard(ctx, "31000025010", "4", "冯小二", id);
        HashMap<String, Object> m = new HashMap<>();
        m.put("hospitalCode", "310001");
        // The arrangement code joins the department, today's ISO date with its dashes removed, and
        // ALL, building the all-day slot's code for today.
        m.put("arrangementCode", "D3001-" + LocalDate.now().toString().replace("-", "") + "-ALL");
        m.put("cardNo", "31000025010");
        JieyiScheduleRecord rec = (JieyiScheduleRecord) HttpApiJieyi.postMapList(ctx, JieyiScheduleRecord.class, "hospitalRegister/submit", m).data;
        // type is set only on the local copy, so the detail screen treats it as a registration.
        rec.type = "register";
        HashMap<String, Object> paid = new HashMap<>();
        paid.put("orderID", rec.payOrderID);
        // Posting status 4 to update for the record's pay order is how the test marks the
        // registration paid.
        paid.put("status", 4);
        HttpApiJieyi.postMapList(ctx, Object.class, "update", paid);

        // the hospital has the inquiry (enableYWZ): XFXYWebViewActivity with its bridge
        Intent open = new Intent(ctx, JieyiAppointDetailActivity.class).putExtra("from", "register").putExtra("confirm", rec);
        JieyiAppointDetailActivity ywz = Robolectric.buildActivity(JieyiAppointDetailActivity.class, open).setup().get();
        // The detail screen looks the hospital up asynchronously before it starts the inquiry, so
        // the wait peeks for the start.
        assertTrue(TestSupport.waitFor(() -> shadowOf(ywz).peekNextStartedActivity() != null));
        Intent inquiry = shadowOf(ywz).getNextStartedActivity();
        assertEquals(XFXYWebViewActivity.class.getName(), inquiry.getComponent().getClassName());
        String url = inquiry.getStringExtra("url");
        // The URL must carry the department, the device and the card number as idcard, and must
        // not end in regtimestamp=0, so the registration time was filled in.
        assertTrue(url, url.contains("?deptcode=3001&device=app&idcard=31000025010&") && !url.endsWith("regtimestamp=0"));
        // The inquiry screen is built from that intent only to show that it sets up with it.
        Robolectric.buildActivity(XFXYWebViewActivity.class, inquiry).setup();

        // without it: manageCard/registerInfo/queryCityDept → queryPurpose → query → purposes → form
        List<JieyiHospital> hospitals = LocalDataUtil.getInstance().getHospitals();
        // Turning enableYWZ off in the locally saved hospitals sends the second detail screen down
        // the purpose branch.
        hospitals.forEach(h -> h.enableYWZ = false);
        LocalDataUtil.getInstance().saveHospitals(hospitals);
        JieyiAppointDetailActivity detail = Robolectric.buildActivity(JieyiAppointDetailActivity.class, open).setup().get();
        // The purpose dialog appears after several chained requests, so the wait needs it showing
        // and with at least one row.
        assertTrue("purposes", TestSupport.waitFor(() -> detail.purposeDialog != null && detail.purposeDialog.isShowing()
                && detail.purposeDialog.purposeList.getChildCount() > 0));
        assertTrue(TestSupport.texts(detail.purposeDialog.purposeList).contains("复诊配药"));
        detail.purposeDialog.purposeList.getChildAt(0).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), form.getComponent().getClassName());
        // The form URL carries the backend's registerNo as ghxh, read back by card number.
        String ghxh = TestSupport.recordOf("31000025010").getString("registerNo");
        assertTrue(form.getStringExtra("url").endsWith("key=first&ghxh=" + ghxh + "&orgId=310001"));
    }

    @Test
    public void inquiryDictationEndsWhenTheRecogniserFails() throws Exception {
        // A fixed URL; no page is loaded, since the page-finished callback is called by hand
        // below.
        String url = "https://inquiry.example/wx";
        XFXYWebViewActivity inquiry = Robolectric.buildActivity(XFXYWebViewActivity.class,
                new Intent(ctx, XFXYWebViewActivity.class).putExtra("url", url)).setup().get();
        WebView web = inquiry.findViewById(R.id.xfxy_web);
        // Shadow web views load nothing, so onPageFinished is called directly to run whatever the
        // screen does once its page is ready.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // the page starts dictation; the stand-in's recogniser fails, and the page still gets its last result
        Object bridge = shadowOf(web).getJavascriptInterface("NativeBridge");
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class);
        // send is reached by reflection, and setAccessible is set so the call still goes through
        // if the bridge class itself is not public.
        send.setAccessible(true);
        // The message is a JSON array of calls; it asks the openVoice handler to run and names
        // page_1 as the callback.
        send.invoke(bridge, "[{\"handlerName\":\"openVoice\",\"callbackId\":\"page_1\"}]");
        ShadowLooper.idleMainLooper();
        // Even after the recogniser fails, the last JavaScript sent to the page must call
        // onIatResult.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onIatResult"));
    }

    @Test
    public void cloudEntryAsksIdCardSigningAndRecentVisit() {
        String signed = TestSupport.idNo(LocalDate.of(1985, 3, 12), 44);
        TestSupport.signIn(ctx, "13800001911", signed, "郑一");
        TestSupport.bindCard(ctx, "31000019110", "4", "郑一", signed);
        // Seeds a family-doctor signing only for the first card's identity number, so just that
        // card passes the signing check.
        backendstub.BackendStub.data().addSeed("familyDoctors", JSONObject.parseObject("{identityNo:'" + signed + "',statues:'1'}"));
        TestSupport.bindCard(ctx, "31000019111", "4", "郑二", TestSupport.idNo(LocalDate.of(1970, 1, 2), 45));
        // This card's ID number is not one that TestSupport.idNo builds, which is what the ID card
        // check refuses.
        TestSupport.bindCard(ctx, "31000019112", "4", "郑三", "E12345678");
        Intent entry = homeEntry("互联网社区");
        assertEquals("cloud", entry.getStringExtra("type"));

        // Each pick builds a fresh hospital screen for one card and taps the first hospital.
        assertTrue(shown(pick(entry, "31000019112")).contains("仅对进行身份证认证的居民提供互联网诊疗服务。"));
        PMSelectHospitalActivity unsigned = pick(entry, "31000019111");
        assertTrue(shown(unsigned).contains("家庭医生签约记录"));
        // "去签约" on the signing dialog leads to the signing screen, with "from" set to
        // FamilyDoctor.
        TestSupport.withText(TestSupport.dialogView(unsigned.alertDialog), "去签约").get(0).performClick();
        Intent sign = shadowOf(unsigned).getNextStartedActivity();
        assertEquals(ImmunityActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("FamilyDoctor", sign.getStringExtra("from"));

        // signed (cloudhealth/proxy/queryQYXX): the cloud departments; no visit in two months stops
        DeptInHosActivity depts = next(pick(entry, "31000019110"), DeptInHosActivity.class);
        assertEquals("cloud", depts.getIntent().getStringExtra("from"));
        assertTrue(TestSupport.waitFor(() -> depts.topDepts != null && !depts.topDepts.isEmpty()));
        JieyiDepartment cardio = new JieyiDepartment();
        cardio.code = "1001";
        // Called directly with department 1001 and no visit seeded for this card, so the two-month
        // record check shows its hint.
        depts.loadRecordsOrHint(cardio);
        assertTrue(TestSupport.waitFor(() -> depts.alertDialog != null && depts.alertDialog.isShowing()
                && shown(depts).contains("没有查询到您临近两个月内该科室的就诊记录")));
    }

    @Test
    public void cloudSignedCardWithRecentOfflineVisitBooksTheFamilyDoctorOnline() {
        // the seed's family-doctor signing
        String id = "310112198503124022";
        TestSupport.signIn(ctx, "13800001921", id, "林晓燕");
        TestSupport.bindCard(ctx, "31000019210", "4", "林晓燕", id);
        backendstub.BackendData data = backendstub.BackendStub.data();
        // an offline visit (a department outside the cloud ones) last week, same insurance department as 1001
        data.addSeed("visits", JSONObject.parseObject("{patientIdentityNo:'" + id + "',hospitalCode:'310001',deptCode:'0301',"
                + "yibaoDeptCode:'03',clinicStartTime:'" + LocalDate.now().minusDays(7) + " 09:00:00'}"));

        DeptInHosActivity depts = next(pick(homeEntry("互联网社区"), "31000019210"), DeptInHosActivity.class);
        assertTrue(TestSupport.waitFor(() -> depts.topDepts != null && !depts.topDepts.isEmpty()));
        // 内科 (N01) → its 心血管内科 (1001): the record check passes; without a reminder the doctors open
        depts.firstPageListView.performItemClick(null, indexOf(depts.topDepts, d -> "N01".equals(d.code)), 0);
        // The click on sub-department 1001 runs the record check; with the seeded visit it passes
        // and starts the doctor list.
        depts.subDeptListView.performItemClick(null, indexOf(depts.subDeptAdapter.departments, d -> "1001".equals(d.code)), 0);
        assertTrue("doctors", TestSupport.waitFor(() -> shadowOf(depts).peekNextStartedActivity() != null));
        Intent doctors = shadowOf(depts).getNextStartedActivity();
        assertEquals(AppointChooseDoctorActivity.class.getName(), doctors.getComponent().getClassName());
        assertEquals("cloud", doctors.getStringExtra("from"));
        assertEquals("1001", ((JieyiDepartment) doctors.getSerializableExtra("dept")).code);
        assertEquals("310001", doctors.getStringExtra("hospitalid"));

        // the family doctor alone is listed; a slot of his week is booked as an online visit
        Activity confirm = TestSupport.submitFirstCloudSlot(doctors, "王建国");
        JSONObject rec = TestSupport.recordOf("31000019210");
        // Both fields are joined into one string so that a single assertion checks the department
        // and onlineClinic 1.
        assertEquals("1001 1", rec.getString("deptCode") + " " + rec.getIntValue("onlineClinic"));
        // After the online booking, the confirming screen goes on to the record's detail.
        assertEquals(JieyiAppointDetailActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    private static String shown(com.dallavan.hcn.jieyi.activity.base.BaseActivity a) {
        return TestSupport.texts(TestSupport.dialogView(a.alertDialog));
    }

    /** The cloud hospitals for one card, after the notice opens by itself; a tap on the first. */
    private static PMSelectHospitalActivity pick(Intent entry, String cardNo) {
        // Copies the entry intent and adds the card number, so the home entry's "type" extra
        // reaches the hospital screen.
        PMSelectHospitalActivity p = Robolectric.buildActivity(PMSelectHospitalActivity.class, new Intent(entry).putExtra("card", cardNo)).setup().get();
        ListView list = p.findViewById(R.id.lv_listview);
        // The screen opens CloudIntroduceActivity by itself after loading, so the wait needs both
        // the rows and that start.
        assertTrue(TestSupport.waitFor(() -> list.getCount() > 0 && shadowOf(p).peekNextStartedActivity() != null));
        // Consuming the notice's intent leaves the queue empty, so the next start read is the one
        // the hospital tap causes.
        assertEquals(CloudIntroduceActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 0, 0);
        // Runs the work posted by the tap, such as a dialog or a started screen, before the caller
        // inspects the screen.
        ShadowLooper.idleMainLooper();
        return p;
    }
}
