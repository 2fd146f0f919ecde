/*
 * Robolectric tests of the imaging report viewer and the e-invoice hospital list. Each test signs
 * in with a default card through ReportsSupport, builds the activity, and waits for its
 * asynchronous load. The imaging test downloads the page that was handed to the web view with
 * page() to check what it shows for each card. The invoice test taps a hospital row and inspects
 * the intent that starts the web view.
 */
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

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * The imaging screen opens the default card's report viewer (pacs/queryExamReportUrl), which
 * shows the studies of that card's hospitals; another card from the card list opens its own.
 * The invoice screen lists the hospitals issuing e-invoices (invoice/other/getOpenOrg); a
 * hospital opens the invoice page for the selected card's person.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagingInvoiceJobTest {
    /**
     * Application context from Robolectric, passed to the sign-in and bind helpers.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    /**
     * Fetches the URL with java.net and decodes the body as UTF-8. The WebView shadow only records
     * loaded URLs and renders nothing, so the page text has to be read this way.
     */
    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void imagingOpensTheCardsReportViewer() throws Exception {
        // The default card; the viewer URL must end with its number.
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003701", 371, "何一", "37000000001");
        // A second card for another person, bound with its own hospital code, to be picked from
        // the card list later.
        ReportsSupport.bindCard(ctx, "37000000002", "何小一", TestSupport.idNo(LocalDate.of(2015, 6, 1), 372), "310003");
        PacsActivity a = Robolectric.buildActivity(PacsActivity.class).setup().get();
        assertTrue("viewer loaded", ReportsSupport.waitWithFrames(() -> shadowOf(a.webView).getLastLoadedUrl() != null));
        String url = shadowOf(a.webView).getLastLoadedUrl();
        // The viewer URL ends with the selected card number as its only query parameter.
        assertTrue(url, url.endsWith("/pacs/view?cardNo=" + card.cardNo));
        assertEquals(card.cardNo, a.selectedCard.cardNo);
        assertTrue(a.patientText.getText().toString().startsWith("就诊人："));
        String shown = page(url);
        assertTrue(shown, shown.contains("何一") && shown.contains("胸部正位片未见明显异常。"));

        // the other card (妇幼保健院) from the card list: its own viewer, without 市第一人民医院's study
        int other = "37000000002".equals(a.cardAdapter.getItem(0).cardNo) ? 0 : 1;
        // performItemClick with a null view still runs the list's item-click listener for that
        // position.
        a.reportListView.performItemClick(null, other, other);
        assertTrue("other viewer loaded", ReportsSupport.waitWithFrames(() -> shadowOf(a.webView).getLastLoadedUrl().endsWith("=37000000002")));
        shown = page(shadowOf(a.webView).getLastLoadedUrl());
        // The other card's page is expected to show the empty message and none of the first
        // hospital's study.
        assertTrue(shown, shown.contains("暂无影像报告") && !shown.contains("胸部正位片"));
    }

    @Test
    public void invoiceHospitalOpensTheInvoicePage() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003801", 381, "何二", "38000000001");
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        // Waits for both the two hospitals and the selected card, because the invoice URL needs
        // the card holder's identity number.
        assertTrue("hospitals listed", ReportsSupport.waitWithFrames(
                () -> a.invoiceAdapter.getData().size() == 2 && a.selectedCard != null));
        // Forced layout so that row 0 has a view holder to click.
        a.hospitalList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        a.hospitalList.layout(0, 0, 1080, 1920);
        a.hospitalList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("我的票据", web.getStringExtra("title"));
        // The URL must end with the first hospital's org code and the card holder's identity
        // number.
        assertTrue(web.getStringExtra("url"),
                web.getStringExtra("url").endsWith("invoice-h5/#/invoice?orgCode=310001&identifyNo=" + card.identifyNo));
    }
}
