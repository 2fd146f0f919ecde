/*
 * Robolectric tests of older report screens that keep their state in private fields. The list test
 * reads ReportActivity's adapter and filter grid by reflection through field(), waits for the
 * signed-in user's reports, then picks the second filter entry and waits for exam reports to drop
 * out. The other two tests build ReportExplainVo and ReportVo objects by hand, pass them as the
 * "vo" extra, and check what the explanation, preview and microbiology screens render.
 */
package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.report.LisMicroReportActivity;
import com.dallavan.hcn.jieyi.activity.app.report.ReportActivity;
import com.dallavan.hcn.jieyi.activity.app.report.ReportExplainActivity;
import com.dallavan.hcn.jieyi.activity.app.report.ReportExplainPreActivity;
import com.dallavan.hcn.jieyi.adapter.report.JieyiReportAdapter;
import com.dallavan.hcn.jieyi.model.app.report.ReportExplainVo;
import com.dallavan.hcn.jieyi.model.app.report.ReportVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The legacy report screens: the all-cards report list with its 全部/检验/检查 filter, and a report
 * explanation whose picture opens the full-screen preview.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyReportScreensTest {
    /**
     * Application context from Robolectric, used for sign-in and for building intents.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    /**
     * Reads a field declared on the object's own class; getDeclaredField throws
     * NoSuchFieldException for a field inherited from a superclass. setAccessible allows a private
     * field to be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Each row's labName in adapter order; the list is used for membership checks and as the
     * failure message.
     */
    private static List<String> names(JieyiReportAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i).labName);
        }
        return out;
    }

    @Test
    public void allReportsOfAllCardsAndTheLabFilter() throws Exception {
        ReportsSupport.signInWithCard(ctx, "13800002401", 241, "蒋一", "24000000001");
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The adapter is fetched once and the wait polls that same instance, so the test relies on
        // the activity refilling it rather than replacing it.
        JieyiReportAdapter adapter = (JieyiReportAdapter) field(a, "adapter");
        assertTrue("reports listed", ReportsSupport.waitWithFrames(() -> adapter.getCount() >= 2));
        assertTrue(names(adapter).toString(), names(adapter).contains("血常规五分类"));
        assertTrue(names(adapter).toString(), names(adapter).contains("胸部正位片"));

        GridView grid = (GridView) field(a, "grid_filter");
        // Position 1 is the lab filter. Afterwards the exam report is gone, the lab report remains
        // and the action bar reads 检验报告.
        grid.performItemClick(null, 1, 1);
        assertTrue("lab reports only", ReportsSupport.waitWithFrames(
                () -> adapter.getCount() > 0 && !names(adapter).contains("胸部正位片")));
        assertTrue(names(adapter).contains("血常规五分类"));
        assertTrue(TestSupport.texts(a.actionBar).contains("检验报告"));
    }

    @Test
    public void explanationPictureOpensThePreview() {
        // Built in memory, with no backend call; instructionPicture names the picture the
        // explanation shows.
        ReportExplainVo vo = new ReportExplainVo();
        vo.instructionTitle = "血常规解读";
        vo.remark = "白细胞计数反映机体的免疫状态。";
        vo.instructionPicture = "xcg.png";
        ReportExplainActivity a = Robolectric.buildActivity(ReportExplainActivity.class,
                new Intent(ctx, ReportExplainActivity.class).putExtra("vo", vo)).setup().get();
        String texts = TestSupport.texts(TestSupport.root(a));
        assertTrue(texts, texts.contains("白细胞计数反映机体的免疫状态。"));
        // Tapping the picture is expected to start the preview, which then shows the same title.
        a.findViewById(R.id.iv_explain).performClick();
        Intent pre = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportExplainPreActivity.class.getName(), pre.getComponent().getClassName());

        ReportExplainPreActivity p = Robolectric.buildActivity(ReportExplainPreActivity.class, pre).setup().get();
        assertEquals("血常规解读", p.vo.instructionTitle);
        assertTrue(TestSupport.texts(TestSupport.root(p)).contains("血常规解读"));
        ((android.view.ViewGroup) p.findViewById(R.id.fl_explain_pic)).getChildAt(0).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void microbiologyReportShowsGermsAndSensitivities() {
        ReportVo vo = new ReportVo();
        vo.labName = "痰培养";
        // A full timestamp; the screen is expected to show at least its date part.
        vo.createDt = "2025-11-20 08:30:00";
        vo.plantDetails = new ArrayList<>();
        ReportVo.PlantDetail germ = new ReportVo.PlantDetail();
        germ.germName = "肺炎克雷伯菌";
        germ.result = "阳性";
        vo.plantDetails.add(germ);
        // An empty sensitivity list, against one germ in the culture list.
        vo.bioDetails = new ArrayList<>();
        LisMicroReportActivity a = Robolectric.buildActivity(LisMicroReportActivity.class,
                new Intent(ctx, LisMicroReportActivity.class).putExtra("vo", vo)).setup().get();
        String texts = TestSupport.texts(TestSupport.root(a));
        assertTrue(texts, texts.contains("痰培养"));
        assertTrue(texts, texts.contains("2025-11-20"));
        // No comment is set, so the screen is expected to fall back to 无.
        assertTrue("no comment shows 无", texts.contains("无"));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ll_subject_title).getVisibility());
        assertEquals(1, a.plantAdapter.getCount());
        // One germ gives one culture row, while the empty sensitivity list leaves bioAdapter
        // unset.
        assertEquals(null, a.bioAdapter);
    }
}
