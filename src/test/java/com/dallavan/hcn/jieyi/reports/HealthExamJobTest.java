/*
 * Robolectric tests of the health-examination report flow that starts from the person list screen.
 * Each test signs in through TestSupport, builds MedicalPersonListActivity, and uses
 * ReportsSupport.waitWithFrames to poll until the asynchronous list or dialog state appears. Rows
 * are found by identity number with rowOf and tapped with tapRow. The first test takes another
 * person's row through the authorisation dialog (a wrong code, then the right one), into
 * MedicalReportListActivity and on to the web view, then taps the same row again; the other two
 * tests cover the user's own row and an unknown number typed into the list footer.
 */
package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.medicalReport.MedicalPersonListActivity;
import com.dallavan.hcn.jieyi.activity.medicalReport.MedicalReportListActivity;
import com.dallavan.hcn.jieyi.dialog.AuthorizationDialog;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.ReportResultModel;
import com.dallavan.hcn.jieyi.util.zxing.ClickUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Health-examination reports. Another person's reports need that person's SMS authorisation
 * (healthExamination/authenticate → getRegisterUserInfo → validCode/apply → authorize); then the
 * report list (queryReport) opens a report in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthExamJobTest {
    /** A person of the examination seed, with the phone the SMS code goes to. */
    private static final String LIN_ID = "310112198503124022";
    /**
     * Phone the dialog must display, and the key used to read the last issued code back from
     * BackendStub.
     */
    private static final String LIN_PHONE = "13900000001";

    /**
     * Application context from Robolectric, handed to the TestSupport sign-in and bind helpers.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test's sign-in and card bindings are made against a
        // backend that is already up.
        TestSupport.startBackend();
    }

    /** Lays the list out and taps the row at position. */
    private static void tapRow(RecyclerView rv, int position) {
        // Forces a layout pass at a fixed 1080×1920 size so rows are bound to view holders.
        // findViewHolderForAdapterPosition only finds laid-out holders and otherwise returns null,
        // which would make the click throw; a row beyond what fits in that height has no holder
        // either.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Linear scan of the adapter data for the card with this identity number. It returns that
     * position, or -1 while the row is not listed yet, which the tests use as their wait
     * condition. Every item is cast to JieyiCard.
     */
    private static int rowOf(MedicalPersonListActivity a, String identifyNo) {
        for (int i = 0; i < a.adapter.getData().size(); i++) {
            if (identifyNo.equals(((JieyiCard) a.adapter.getData().get(i)).identifyNo)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anotherPersonsReportsNeedTheirSmsAuthorisation() {
        // The signed-in user's own identity number, built by TestSupport.idNo from a birth date
        // and a number. It differs from LIN_ID, so the LIN_ID row belongs to someone else.
        String myId = TestSupport.idNo(LocalDate.of(1982, 2, 2), 361);
        TestSupport.signIn(ctx, "13800003601", myId, "陈一");
        // Binding a card that carries LIN_ID is what puts that person into the signed-in user's
        // person list.
        TestSupport.bindCard(ctx, "36000000001", "4", "林晓燕", LIN_ID);

        MedicalPersonListActivity a = Robolectric.buildActivity(MedicalPersonListActivity.class).setup().get();
        // The list fills asynchronously, so the test polls until the LIN_ID row is present before
        // computing its position.
        assertTrue("people listed", ReportsSupport.waitWithFrames(() -> rowOf(a, LIN_ID) >= 0));
        tapRow(a.recyclerView, rowOf(a, LIN_ID));
        assertTrue("authorisation asked", ReportsSupport.waitWithFrames(
                () -> a.authorizationDialog != null && a.authorizationDialog.isShowing()));
        // The dialog is expected to be prefilled with the person's name and the phone the code
        // goes to, and to show the identity number in a form that differs from the raw LIN_ID.
        AuthorizationDialog d = a.authorizationDialog;
        assertEquals("林晓燕", d.nameEdit.getText().toString());
        assertEquals(LIN_PHONE, d.phoneText.getText().toString());
        assertFalse("the identity number is masked", d.identifyCardEdit.getText().toString().equals(LIN_ID));

        // a wrong code is refused and the dialog stays
        d.checkCardButton.performClick();
        // The button label changing from its initial text is taken as the sign that the code
        // request went out.
        assertTrue("code sent", ReportsSupport.waitWithFrames(() -> !d.checkCardButton.getText().toString().equals("获取")));
        // The wrong code is chosen so it can never match: 1111 when the stub's issued code is
        // 0000, otherwise 0000.
        d.verifyCodeEdit.setText("0000".equals(backendstub.BackendStub.lastValidCode(LIN_PHONE)) ? "1111" : "0000");
        // The static last-click time is shared by clicks going through ClickUtil. Zeroing it
        // before each press keeps an earlier click's time from carrying into this one.
        ClickUtil.lastClickTime = 0;
        d.sureButton.performClick();
        assertTrue(ReportsSupport.waitWithFrames(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the dialog open so the user can try again.
        assertTrue(d.isShowing());

        // the right code authorises and opens the person's report list
        d.verifyCodeEdit.setText(backendstub.BackendStub.lastValidCode(LIN_PHONE));
        ClickUtil.lastClickTime = 0;
        d.sureButton.performClick();
        assertTrue("authorised", ReportsSupport.waitWithFrames(() -> !d.isShowing()));
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // Authorisation starts the report list with the person's identity number and name as
        // extras. The same intent is then used to build that activity, as the app would.
        Intent list = shadowOf(a).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(MedicalReportListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(LIN_ID, list.getStringExtra("identifyNo"));
        assertEquals("林晓燕", list.getStringExtra("name"));

        MedicalReportListActivity r = Robolectric.buildActivity(MedicalReportListActivity.class, list).setup().get();
        // The test expects exactly one report for this person, with examination number
        // TJ2025090501.
        assertTrue("reports listed", ReportsSupport.waitWithFrames(() -> r.adapter.getData().size() == 1));
        ReportResultModel.DataDTO report = (ReportResultModel.DataDTO) r.adapter.getData().get(0);
        assertEquals("TJ2025090501", report.getExaminationNo());
        // Tapping the report is expected to start the web view with the fixed title and the
        // report's own URL.
        tapRow(r.recyclerView, 0);
        Intent web = shadowOf(r).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("报告详情", web.getStringExtra("title"));
        assertEquals(report.getReportUrl(), web.getStringExtra("url"));

        // once authorised, the person's row opens the reports without asking again
        a.authorizationDialog = null;
        tapRow(a.recyclerView, rowOf(a, LIN_ID));
        assertTrue("straight to the reports", ReportsSupport.waitWithFrames(() -> {
            // peekNextStartedActivity leaves the intent queued, so the condition can be
            // re-evaluated on each frame without consuming it.
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && MedicalReportListActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals(null, a.authorizationDialog);
    }

    @Test
    public void myOwnReportsOpenWithoutAuthorisation() {
        // The sign-in and the bound card share one identity number, so the row is the user's own.
        TestSupport.signIn(ctx, "13800003602", "310104199007155617", "顾明");
        TestSupport.bindCard(ctx, "36000000002", "4", "顾明", "310104199007155617");
        MedicalPersonListActivity a = Robolectric.buildActivity(MedicalPersonListActivity.class).setup().get();
        assertTrue(ReportsSupport.waitWithFrames(() -> rowOf(a, "310104199007155617") >= 0));
        tapRow(a.recyclerView, rowOf(a, "310104199007155617"));
        // No wait is needed here: the tap starts the report list at once, without any dialog.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MedicalReportListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("顾明", next.getStringExtra("name"));
    }

    @Test
    public void unregisteredNumberTypedInTheFooterIsTold() {
        // No card is bound, so the list is expected to hold only the query footer.
        TestSupport.signIn(ctx, "13800003603", TestSupport.idNo(LocalDate.of(1982, 2, 2), 363), "陈三");
        MedicalPersonListActivity a = Robolectric.buildActivity(MedicalPersonListActivity.class).setup().get();
        assertTrue("query footer", ReportsSupport.waitWithFrames(() -> a.adapter.getItemCount() > 0));
        a.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.recyclerView.layout(0, 0, 1080, 1920);
        // After layout, the footer is taken to be the last child view of the RecyclerView.
        View footer = a.recyclerView.getChildAt(a.recyclerView.getChildCount() - 1);
        footer.findViewById(com.dallavan.hcn.jieyi.R.id.btn_query).performClick();
        // An empty identity field is refused with a toast straight away, before any request.
        assertEquals("请输入证件号", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) footer.findViewById(com.dallavan.hcn.jieyi.R.id.et_identify_card))
                .setText(TestSupport.idNo(LocalDate.of(1970, 3, 3), 999));
        footer.findViewById(com.dallavan.hcn.jieyi.R.id.btn_query).performClick();
        assertTrue(ReportsSupport.waitWithFrames(() -> "未查询到体检登记信息".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.authorizationDialog == null);
    }
}
