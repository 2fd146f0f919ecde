/*
 * Robolectric tests of the report screen JieyiReportActivity and its detail screens. After sign-in
 * the activity holds two ReportFragments in mFragments: the first lists lab reports, and the
 * second lists exam, ECG and pathology reports once risTab has been clicked. A test waits for a
 * fragment's adapter to fill, finds a report by name with names(), renders its row through getView
 * and clicks it. It then builds the started detail activity from the captured intent and reads its
 * text. One test edits a report's result flag before opening the detail directly, and one runs
 * without any bound card.
 */
package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.report.JieyiReportActivity;
import com.dallavan.hcn.jieyi.activity.app.report.LisReptorActivity;
import com.dallavan.hcn.jieyi.activity.app.report.PathologyReportActivity;
import com.dallavan.hcn.jieyi.activity.app.report.RisReptorActivity;
import com.dallavan.hcn.jieyi.fragment.report.ReportFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The report screen loads the default card's lab reports (his/labReport) on its first tab and
 * the exam, ECG and pathology reports (his/examReport, ecg, his/blReport) on its second; a report
 * opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LabReportJobTest {
    /**
     * Application context from Robolectric, used for sign-in and for building intents by hand.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    /**
     * Collects each row's labName in adapter order, so indexOf gives the position to render and
     * click. The list also serves as the assertion message.
     */
    private static List<String> names(ReportFragment f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.adapter.getCount(); i++) {
            out.add(f.adapter.getItem(i).labName);
        }
        return out;
    }

    @Test
    public void labReportListOpensItsDetail() {
        ReportsSupport.signInWithCard(ctx, "13800003501", 351, "周一", "35000000001");
        JieyiReportActivity act = Robolectric.buildActivity(JieyiReportActivity.class).setup().get();
        // Both fragments must exist and the first adapter must be non-null before its count is
        // read; otherwise the condition would throw on an early frame.
        assertTrue("lab reports listed", ReportsSupport.waitWithFrames(
                () -> act.mFragments.size() == 2 && act.mFragments.get(0).adapter != null
                        && act.mFragments.get(0).adapter.getCount() > 0));
        assertEquals("35000000001", act.selectedCard.cardNo);
        assertTrue(act.patientText.getText().toString().startsWith("就诊人："));
        ReportFragment lab = act.mFragments.get(0);
        // The names list is the failure message, so a mismatch shows what the first row actually
        // held.
        assertEquals(names(lab).toString(), "血常规五分类", lab.adapter.getItem(0).labName);
        JieyiReportVo vo = lab.adapter.getItem(0);
        // The test expects view type 01 for this lab report; the pathology report later carries 2.
        assertEquals("01", vo.reportViewType);
        assertEquals("市第一人民医院", vo.orgName);

        // a tap opens the lab detail with the report as "listVo"
        lab.adapter.getView(0, null, lab.listView).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LisReptorActivity.class.getName(), next.getComponent().getClassName());

        // The detail is built from the captured intent, so it receives the same extras the list
        // passed.
        LisReptorActivity detail = Robolectric.buildActivity(LisReptorActivity.class, next).setup().get();
        // The text of the whole view tree must hold the report name, the patient's name and the
        // card number.
        String header = TestSupport.texts(TestSupport.root(detail));
        assertTrue(header, header.contains("血常规五分类"));
        assertTrue(header, header.contains("周一"));
        assertTrue(header, header.contains("35000000001"));
        ListAdapter rows = detail.listView.getAdapter();
        assertTrue(rows.getCount() > 0);
        // First result row: the item name, the value, and the reference range formatted as "(low ~
        // high)".
        View first = rows.getView(0, null, detail.listView);
        assertEquals("白细胞计数", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("6.2", ((TextView) first.findViewById(R.id.value)).getText().toString());
        assertEquals("(3.5 ~ 9.5)", ((TextView) first.findViewById(R.id.range)).getText().toString());
    }

    @Test
    public void examTabListsExamAndEcgReports() {
        ReportsSupport.signInWithCard(ctx, "13800003502", 352, "吴二", "35000000002");
        JieyiReportActivity act = Robolectric.buildActivity(JieyiReportActivity.class).setup().get();
        assertTrue(ReportsSupport.waitWithFrames(() -> act.mFragments.size() == 2));
        // Clicking the tab is what makes the second fragment load.
        act.risTab.performClick();
        assertTrue("exam and ECG reports listed", ReportsSupport.waitWithFrames(
                () -> act.mFragments.get(1).adapter != null && act.mFragments.get(1).adapter.getCount() >= 2));
        ReportFragment exam = act.mFragments.get(1);
        List<String> names = names(exam);
        assertTrue(names.toString(), names.contains("胸部正位片"));
        assertTrue(names.toString(), names.contains("十二导联心电图"));

        int i = names.indexOf("胸部正位片");
        exam.adapter.getView(i, null, exam.listView).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(RisReptorActivity.class.getName(), next.getComponent().getClassName());
        RisReptorActivity detail = Robolectric.buildActivity(RisReptorActivity.class, next).setup().get();
        String texts = TestSupport.texts(TestSupport.root(detail));
        assertTrue(texts, texts.contains("两肺纹理清晰，心影大小形态正常。"));
        assertTrue(texts, texts.contains("胸部正位片未见明显异常。"));
        // The placeholder for missing images is expected to be visible for this exam report.
        assertEquals(View.VISIBLE, detail.noPicView.getVisibility());

        // the ECG report: its hospital on the row, the card on its detail
        int e = names.indexOf("十二导联心电图");
        assertEquals("市第一人民医院", exam.adapter.getItem(e).orgName);
        exam.adapter.getView(e, null, exam.listView).performClick();
        // The earlier getNextStartedActivity consumed the exam intent, so this call returns the
        // ECG detail's intent.
        RisReptorActivity ecg = Robolectric.buildActivity(RisReptorActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
        String ecgTexts = TestSupport.texts(TestSupport.root(ecg));
        assertTrue(ecgTexts, ecgTexts.contains("35000000002") && ecgTexts.contains("正常心电图。"));
    }

    @Test
    public void pathologyReportOfTheCardsHospitalOpensItsDetail() {
        // The extra argument is passed on to signInWithCard; with it, the card's second tab is
        // expected to include a pathology report.
        ReportsSupport.signInWithCard(ctx, "13800003505", 355, "王五", "35000000005", "310112204");
        JieyiReportActivity act = Robolectric.buildActivity(JieyiReportActivity.class).setup().get();
        assertTrue(ReportsSupport.waitWithFrames(() -> act.mFragments.size() == 2));
        act.risTab.performClick();
        ReportFragment exam = act.mFragments.get(1);
        // This wait is the first one on the second fragment, so the condition checks that its
        // adapter has been set before reading names.
        assertTrue("pathology report listed", ReportsSupport.waitWithFrames(
                () -> exam.adapter != null && names(exam).contains("胃镜活检病理")));
        int i = names(exam).indexOf("胃镜活检病理");
        // Report type 2 is expected to open PathologyReportActivity rather than the exam detail.
        assertEquals("2", exam.adapter.getItem(i).reportViewType);
        assertEquals("区肿瘤防治院", exam.adapter.getItem(i).orgName);

        exam.adapter.getView(i, null, exam.listView).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PathologyReportActivity.class.getName(), next.getComponent().getClassName());
        PathologyReportActivity bl = Robolectric.buildActivity(PathologyReportActivity.class, next).setup().get();
        String texts = TestSupport.texts(TestSupport.root(bl));
        assertTrue(texts, texts.contains("病理报告详情") && texts.contains("（胃窦）慢性非萎缩性胃炎，未见异型增生。") && texts.contains("35000000005"));
    }

    @Test
    public void flaggedLabResultIsShownRedWithItsPrompt() {
        ReportsSupport.signInWithCard(ctx, "13800003503", 353, "郑三", "35000000003");
        JieyiReportActivity act = Robolectric.buildActivity(JieyiReportActivity.class).setup().get();
        assertTrue(ReportsSupport.waitWithFrames(() -> act.mFragments.size() == 2
                && act.mFragments.get(0).adapter.getCount() > 0));
        JieyiReportVo vo = act.mFragments.get(0).adapter.getItem(0);
        // The flag is set on the in-memory report only. The detail opened from this object must
        // show the value followed by the flag, in red.
        vo.lisReport.conventionalReport.details.get(0).resultPrompt = "↑";
        // Built by hand under "listVo", the extra key the list uses to hand a report to
        // LisReptorActivity.
        Intent in = new Intent(ctx, LisReptorActivity.class).putExtra("listVo", vo);
        LisReptorActivity detail = Robolectric.buildActivity(LisReptorActivity.class, in).setup().get();
        TextView value = (TextView) detail.listView.getAdapter().getView(0, null, detail.listView).findViewById(R.id.value);
        assertEquals(vo.lisReport.conventionalReport.details.get(0).result + "↑", value.getText().toString());
        assertEquals(Color.RED, value.getCurrentTextColor());
    }

    @Test
    public void withoutACardTheListIsEmptyAndBindingIsOffered() {
        // Signed in without binding any card.
        TestSupport.signIn(ctx, "13800003504", TestSupport.idNo(java.time.LocalDate.of(1980, 1, 1), 354), "冯四");
        JieyiReportActivity act = Robolectric.buildActivity(JieyiReportActivity.class).setup().get();
        // noCardWarned is polled until the no-card warning has been raised; the bind-card dialog
        // must then be showing.
        assertTrue("bind-card prompt", ReportsSupport.waitWithFrames(() -> act.noCardWarned));
        assertTrue(act.alertDialog.isShowing());
        assertEquals("无卡", act.patientText.getText().toString());
        // With no card, tapping the switch control only shows a toast.
        act.switchLayout.performClick();
        assertEquals("没有绑定卡！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
