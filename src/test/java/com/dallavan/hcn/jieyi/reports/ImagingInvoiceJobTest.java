package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.invoice.InvoiceActivity;
import com.dallavan.hcn.jieyi.activity.pacs.PacsActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J37: the imaging screen opens the default card's report viewer (pacs/queryExamReportUrl).
 * J38: the invoice screen lists the hospitals issuing e-invoices (invoice/other/getOpenOrg); a
 * hospital opens the invoice page for the selected card's person.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagingInvoiceJobTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    @Test
    public void imagingOpensTheCardsReportViewer() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003701", 371, "何一", "37000000001");
        PacsActivity a = Robolectric.buildActivity(PacsActivity.class).setup().get();
        assertTrue("viewer loaded", ReportsSupport.waitWithFrames(() -> shadowOf(a.webView).getLastLoadedUrl() != null));
        assertTrue(shadowOf(a.webView).getLastLoadedUrl(),
                shadowOf(a.webView).getLastLoadedUrl().endsWith("/pacs/view?cardNo=" + card.cardNo));
        assertEquals(card.cardNo, a.selectedCard.cardNo);
        assertTrue(a.patientText.getText().toString().startsWith("就诊人："));
    }

    @Test
    public void invoiceHospitalOpensTheInvoicePage() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003801", 381, "何二", "38000000001");
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        assertTrue("hospitals listed", ReportsSupport.waitWithFrames(
                () -> a.invoiceAdapter.getData().size() == 2 && a.selectedCard != null));
        a.hospitalList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.hospitalList.layout(0, 0, 1080, 1920);
        a.hospitalList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("我的票据", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url"),
                web.getStringExtra("url").endsWith("invoice-h5/#/invoice?orgCode=310001&identifyNo=" + card.identifyNo));
    }
}
