/*
 * Drives the appointment screens under Robolectric with a paused main looper, against the backend
 * started once for the class, and follows each hand-off between screens through the intent a
 * screen started. bookFromHospitalListToScheduleApply goes through the hospital list, the
 * department accordion, the reminder, the doctor list and the doctor's week grid. It then signs in
 * from a logged-out slot tap, passes confirmation and card choice, and checks the stored record
 * and the way on to the detail screen. childDepartmentAgeRangeTakesThirteenRefusesFourteen opens
 * the card screen directly for a same-day registration and tests the department's age range with
 * two cards, one on each side of its upper bound. Robolectric does not start activities or deliver
 * their results, so next and loginResult do it by hand.
 */
package com.dallavan.hcn.jieyi.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.JieyiAppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.RemindersActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointByHosActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointConfirmActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.DeptInHosActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;

/**
 * Booking an appointment from the hospital list to schedule/apply on the backend
 * stand-in (logged out, the doctor's slot passes the login gate and goes on by itself), and the department age rule (standardDept.ageRange, RangeLang) the card step applies.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookAppointmentJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Both tests share this one backend; each uses its own phone and card numbers, so the
        // records they read back do not mix.
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    /** Builds the screen the previous one started, from the intent it started it with. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call
        // consumes one start. A second next on the same screen therefore reaches the following
        // start, not the same one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started after " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the new screen's own loading starts
        // from the intent's extras just as a real launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands LoginActivity's result back to the screen that opened it, past the main tab it starts. */
    private static void loginResult(Activity from, LoginActivity login) {
        // Drops the intents still queued, such as the main tab that the login screen starts, so
        // the next call to next sees only what from starts after it takes the result.
        shadowOf(from).clearNextStartedActivities();
        // The login screen's own intent is the request being answered. The data is null, so the
        // receiving screen can only act on the result code.
        shadowOf(from).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        // With the looper paused, anything that onActivityResult posts runs only when the main
        // looper is idled.
        ShadowLooper.idleMainLooper();
    }

    private static int indexOf(List<JieyiDepartment> depts, String code) {
        for (int i = 0; i < depts.size(); i++) {
            if (code.equals(depts.get(i).code)) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing department fails with its code rather than
        // as a click on a wrong row.
        throw new AssertionError("no department " + code);
    }

    @Test
    public void bookFromHospitalListToScheduleApply() {
        String idNo = TestSupport.idNo(LocalDate.now().minusYears(35), 11);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "13800001701", idNo, "张三");
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), "31000017010", "4", "张三", idNo);

        // hospitals → departments (accordion: 儿科 → 小儿内科) → its reminder page → doctors
        AppointByHosActivity hospitals = Robolectric.buildActivity(AppointByHosActivity.class).setup().get();
        // The hospital list fills asynchronously; waitFor keeps running the looper until the
        // adapter has rows.
        assertTrue("hospitals listed", TestSupport.waitFor(() -> hospitals.hospitalAdapter.getCount() > 0));
        // The loop has no bound: if hospital 310001 is missing, the failure is getItem running
        // past the end of the list.
        int h = 0;
        while (!"310001".equals(hospitals.hospitalAdapter.getItem(h).code)) {
            h++;
        }
        // performItemClick with a null view, the row position and id 0 is enough to fire the
        // list's OnItemClickListener.
        hospitals.hospitalListView.performItemClick(null, h, 0);
        DeptInHosActivity depts = next(hospitals, DeptInHosActivity.class);
        // The first list holds the top groups and the second holds their sub-departments; both
        // adapters must exist before either can be clicked.
        assertTrue("departments listed", TestSupport.waitFor(() -> depts.deptAdapter != null && depts.subDeptAdapter != null));
        // The click on group N03 fills the second list with its sub-departments, so 3001 is looked
        // up only after it.
        depts.firstPageListView.performItemClick(null, indexOf(depts.topDepts, "N03"), 0);
        depts.subDeptListView.performItemClick(null, indexOf(depts.subDeptAdapter.departments, "3001"), 0);
        // The reminder starts after an asynchronous fetch. peek waits for it without taking it off
        // the queue, so next can still consume it.
        assertTrue("reminder page", TestSupport.waitFor(() -> shadowOf(depts).peekNextStartedActivity() != null));
        // The intent is kept because receiveResult later needs the very request that started the
        // reminder.
        Intent remind = shadowOf(depts).peekNextStartedActivity();
        RemindersActivity reminders = next(depts, RemindersActivity.class);
        reminders.findViewById(com.dallavan.hcn.jieyi.R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reminders).getResultCode());
        // Handing the reminder's OK back to the department screen is what lets it go on to the
        // doctor list.
        shadowOf(depts).receiveResult(remind, Activity.RESULT_OK, null);
        AppointChooseDoctorActivity doctors = next(depts, AppointChooseDoctorActivity.class);
        assertTrue("doctors listed", TestSupport.waitFor(() -> doctors.adapter.getCount() > 0));
        ListView list = doctors.findViewById(com.dallavan.hcn.jieyi.R.id.waterDropListView);
        list.performItemClick(null, 1, 0);

        // doctor page: the week grid offers "预约" cells; one opens the time-slot dialog
        DoctorActivity1 doctor = next(doctors, DoctorActivity1.class);
        // Bookable cells of the week grid are found only by their "预约" text, so the wait ends once
        // the grid has loaded.
        assertTrue("bookable slot shown", TestSupport.waitFor(() -> !TestSupport.withText(TestSupport.root(doctor), "预约").isEmpty()));
        TestSupport.withText(TestSupport.root(doctor), "预约").get(0).performClick();
        // numberLayout gets one child per time slot once the slot dialog has loaded; its first
        // child is tapped below.
        assertTrue(TestSupport.waitFor(() -> doctor.numberLayout != null && doctor.numberLayout.getChildCount() > 0));

        // logged out, the slot opens login first: a cancelled login stays on the doctor's page
        AppApplication.clearUserData();
        doctor.numberLayout.getChildAt(0).performClick();
        LoginActivity cancelled = next(doctor, LoginActivity.class);
        // A back press ends the login screen without signing in; whatever result code it leaves is
        // what the doctor's page receives.
        cancelled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loginResult(doctor, cancelled);
        // No confirmation is started after the cancelled login; the doctor's page stays where it
        // was.
        assertNull(shadowOf(doctor).peekNextStartedActivity());
        // the slot again, and a login goes on to the confirmation by itself
        doctor.numberLayout.getChildAt(0).performClick();
        LoginActivity login = next(doctor, LoginActivity.class);
        ((EditText) login.findViewById(com.dallavan.hcn.jieyi.R.id.et_user)).setText("13800001701");
        ((EditText) login.findViewById(com.dallavan.hcn.jieyi.R.id.et_pwd)).setText("abc12345");
        login.findViewById(com.dallavan.hcn.jieyi.R.id.ll_agree).performClick();
        login.findViewById(com.dallavan.hcn.jieyi.R.id.tv_login).performClick();
        // The login screen finishes only after the sign-in call returns, so the test waits on
        // isFinishing.
        assertTrue("logged in", TestSupport.waitFor(login::isFinishing));
        // Delivering this result makes the doctor's page go on with the slot tapped earlier, with
        // no second tap.
        loginResult(doctor, login);

        AppointConfirmActivity confirm = next(doctor, AppointConfirmActivity.class);
        // The return value is not checked; the call only runs the looper until the confirmation
        // screen has settled.
        TestSupport.waitFor(() -> !confirm.isFinishing());
        confirm.findViewById(com.dallavan.hcn.jieyi.R.id.submit).performClick();

        AppointChooseCardActivity cards = next(confirm, AppointChooseCardActivity.class);
        assertTrue("cards listed", TestSupport.waitFor(() -> cards.cardAdapter.getCount() > 0));
        // getView builds the first card's row with a throwaway ListView as its parent; a click on
        // that row runs the adapter's own handler.
        cards.cardAdapter.getView(0, null, new ListView(cards)).performClick();
        assertTrue("confirm dialog", TestSupport.waitFor(() -> cards.alertDialog != null && cards.alertDialog.isShowing()));
        assertTrue(TestSupport.texts(TestSupport.dialogView(cards.alertDialog)).contains("提交预约"));
        TestSupport.dialogView(cards.alertDialog).findViewById(com.dallavan.hcn.jieyi.R.id.tv_confirm).performClick();

        // The record turns up on the backend only after the asynchronous schedule/apply call, so
        // the test polls for it by card number.
        assertTrue("booked on the server", TestSupport.waitFor(() -> TestSupport.recordOf("31000017010") != null));
        JSONObject rec = TestSupport.recordOf("31000017010");
        assertEquals("3001", rec.getString("deptCode"));
        // The booked arrangement must be the first one the doctor's page put in
        // selectedArrangements when the slot was tapped.
        assertEquals(doctor.selectedArrangements.get(0).arrangementCode, rec.getString("arrangementCode"));

        // the success notice leads to the record's detail
        assertTrue(TestSupport.waitFor(() -> cards.alertDialog.isShowing()
                && TestSupport.texts(TestSupport.dialogView(cards.alertDialog)).contains("预约成功")));
        // The success dialog reuses the same dialog view, so its tv_confirm button is looked up
        // again.
        TestSupport.dialogView(cards.alertDialog).findViewById(com.dallavan.hcn.jieyi.R.id.tv_confirm).performClick();
        // The start of the detail screen is posted, so the looper is idled before the intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(cards).getNextStartedActivity();
        assertEquals(JieyiAppointDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the booked record under the "confirm" extra, matched to the
        // backend's record by recordID.
        assertEquals(rec.getString("recordID"), ((JieyiScheduleRecord) detail.getSerializableExtra("confirm")).recordID);
        assertTrue(cards.isFinishing());
    }

    @Test
    public void childDepartmentAgeRangeTakesThirteenRefusesFourteen() {
        String parent = TestSupport.idNo(LocalDate.now().minusYears(40), 21);
        // Both birth dates lie 30 days past a birthday, so the children are 13 and 14 whole years
        // old on any test day. With "[0y,14y)", 13 is inside the range and 14 is at its open end,
        // which is outside.
        String child13 = TestSupport.idNo(LocalDate.now().minusYears(13).minusDays(30), 22);
        String child14 = TestSupport.idNo(LocalDate.now().minusYears(14).minusDays(30), 23);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "13800001702", parent, "李四");
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), "31000017021", "4", "李小一", child13);
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), "31000017022", "4", "李小二", child14);

        // same-day registration at the children's department (strategy ageRange "[0y,14y)")
        JieyiDepartment dept = new JieyiDepartment();
        dept.code = "3001";
        dept.title = "小儿内科";
        // Opening the card screen directly with "from" set to "register", the department and the
        // hospital code skips the screens before it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AppointChooseCardActivity.class);
        start.putExtra("from", "register");
        start.putExtra("dept", dept);
        start.putExtra("hospitalCode", "310001");
        AppointChooseCardActivity cards = Robolectric.buildActivity(AppointChooseCardActivity.class, start).setup().get();
        // Only the two cards bound just above are expected, so the wait is for exactly two rows.
        assertTrue(TestSupport.waitFor(() -> cards.cardAdapter.getCount() == 2));
        // The card screen loads the department's rule itself after it starts; its ageRange is the
        // one applied below.
        assertEquals("[0y,14y)", cards.standardDept.ageRange);

        String msg = "该科室只能0周岁(含)至14周岁才能预约挂号！";
        // getAgeLimitMessage gives no message for the 13-year-old and the refusal text for the
        // 14-year-old.
        assertEquals("", cards.getAgeLimitMessage(new IdcardInfoExtractor(child13)));
        assertEquals(msg, cards.getAgeLimitMessage(new IdcardInfoExtractor(child14)));

        // on the screen: the 14-year-old's card is refused with that message
        List<com.dallavan.hcn.jieyi.model.jieyi.JieyiCard> listed = cards.cardAdapter.cards;
        // The order of the adapter's cards is not fixed, so the 14-year-old's row is found by card
        // number.
        int i14 = "31000017022".equals(listed.get(0).cardNo) ? 0 : 1;
        cards.cardAdapter.getView(i14, null, new ListView(cards)).performClick();
        assertTrue(TestSupport.waitFor(() -> cards.alertDialog != null && cards.alertDialog.isShowing()));
        assertTrue(TestSupport.texts(TestSupport.dialogView(cards.alertDialog)).contains(msg));
        // The dialog is dismissed so that the next wait needs a dialog shown again by the second
        // click.
        cards.alertDialog.dismiss();

        // the 13-year-old's card goes on to the registration confirmation
        cards.cardAdapter.getView(1 - i14, null, new ListView(cards)).performClick();
        assertTrue(TestSupport.waitFor(() -> cards.alertDialog.isShowing()));
        String shown = TestSupport.texts(TestSupport.dialogView(cards.alertDialog));
        assertFalse(shown.contains(msg));
        // The dialog's full text is the failure message, so a wrong dialog shows what it said.
        assertTrue(shown, shown.contains("提交挂号"));
    }
}
