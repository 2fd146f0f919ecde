/*
 * Tests the paid-records screens against the backend's seeded records. The history test reaches
 * the records list through the picker with type "payed", checks the header, order and rows, then
 * opens one record's fee details. The tab test reaches the list through the clinic-payment tabs
 * and expects only today's record. The last test adds a seed without an invoice number and checks
 * the invoice field is hidden.
 */
package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.payment.PMAlreadyPayRecordActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMMedicineDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.PMPayTypeActivity;
import com.dallavan.hcn.jieyi.fragment.payment.PMAlreadyPayFragment;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Payment records (交易记录): hospital picker (type payed) → the card's paid records of the last
 * three months at that hospital (his/payedList), with their invoice numbers → the fee details of one
 * record (his/feeDetails); and the 已缴费 tab of clinic payment opens today's records only.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRecordsJobTest {
    /**
     * Kept from setUp so the history header can be checked for the card number.
     */
    private String cardNo;

    @Before
    public void setUp() throws Exception {
        cardNo = PaySupport.signInWithCard("1");
    }

    @Test
    public void historyListsThePaidRecordAndItsFeeDetails() {
        Activity picker = PaySupport.openPicker("payed", "310001");
        Intent next = shadowOf(picker).getNextStartedActivity();
        // The "payed" type skips the tabs and goes straight to the records list, labelled 历史记录.
        assertEquals(PMAlreadyPayRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("历史记录", next.getStringExtra("type"));

        PMAlreadyPayRecordActivity records = Robolectric.buildActivity(PMAlreadyPayRecordActivity.class, next).setup().get();
        PaySupport.await("records listed", () -> records.adapter != null && records.adapter.getCount() > 0 ? true : null);
        // With records present, the no-data layout stays hidden.
        assertEquals(View.GONE, records.noDataLayout.getVisibility());
        String header = records.typeText.getText().toString();
        assertTrue(header, header.startsWith("历史记录(") && header.contains(cardNo));
        // newest first: today's payment, then one of twelve days ago
        assertEquals(2, records.adapter.getCount());
        // The first row carries today's invoice number, 310001902.
        assertTrue(TestSupport.texts(records.adapter.getView(0, null, records.listView)).contains("310001902"));
        String row = TestSupport.texts(records.adapter.getView(1, null, records.listView));
        // The older row shows hospital name, amount with two decimals, collector and invoice
        // number 310001880.
        assertTrue(row, row.contains("市第一人民医院") && row.contains("￥42.30") && row.contains("收费窗口9") && row.contains("310001880"));

        // Clicking position 1 opens the older record's details, passing the hospital id.
        records.onItemClick(records.listView, null, 1, 1);
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(PMMedicineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("310001", detail.getStringExtra("hospitalId"));

        PMMedicineDetailActivity details = Robolectric.buildActivity(PMMedicineDetailActivity.class, detail).setup().get();
        ListView medicines = details.findViewById(R.id.list_medicine);
        PaySupport.await("fee details listed", () -> medicines.getAdapter() != null && medicines.getAdapter().getCount() > 0 ? true : null);
        String head = TestSupport.texts(details.findViewById(R.id.tv_card).getRootView());
        // The fee time is built at run time: today minus 12 days plus 10:12:00, matching a seed
        // dated by days before now.
        assertTrue(head, head.contains("市第一人民医院") && head.contains("42.30") && head.contains(LocalDate.now().minusDays(12) + " 10:12:00"));
        String prescription = TestSupport.texts(medicines.getAdapter().getView(0, null, medicines));
        // The first fee-detail entry is a 西药处方 from 心血管内科.
        assertTrue(prescription, prescription.contains("西药处方") && prescription.contains("心血管内科"));
    }

    @Test
    public void paidTabOpensTodaysRecords() {
        // The "payment" type leads to the tabs screen instead of the records list.
        Activity picker = PaySupport.openPicker("payment", "310001");
        PMPayTypeActivity tabs = Robolectric.buildActivity(PMPayTypeActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        tabs.findViewById(R.id.tv_already_pay).performClick();
        // The paid tab's fragment is the second one and may attach only after the tap, so the
        // lambda waits until there are two.
        PMAlreadyPayFragment paid = (PMAlreadyPayFragment) PaySupport.await("the paid tab",
                () -> tabs.getSupportFragmentManager().getFragments().size() < 2 ? null : tabs.getSupportFragmentManager().getFragments().get(1));
        // Tapping the tab also moves the pager to index 1.
        assertEquals(1, tabs.viewPager.getCurrentItem());
        // The paid tab's first entry opens the records list labelled 今日支付记录.
        paid.listView.performItemClick(null, 0, 0);
        Intent today = shadowOf(tabs).getNextStartedActivity();
        assertEquals("今日支付记录", today.getStringExtra("type"));

        PMAlreadyPayRecordActivity records = Robolectric.buildActivity(PMAlreadyPayRecordActivity.class, today).setup().get();
        PaySupport.await("records listed", () -> records.adapter != null && records.adapter.getCount() > 0 ? true : null);
        assertTrue(records.typeText.getText().toString().startsWith("今日支付记录("));
        assertEquals(1, records.adapter.getCount());
        String row = TestSupport.texts(records.adapter.getView(0, null, records.listView));
        // Only today's record shows: amount 35.00, invoice 310001902, and never the older
        // 310001880.
        assertTrue(row, row.contains("310001902") && row.contains("￥35.00") && !row.contains("310001880"));
    }

    @Test
    public void aPaidRecordWithoutAnInvoiceIsListed() {
        // Adds a record at 310003 dated one day back, with no invoice field, before the picker
        // requests that hospital's records.
        backendstub.BackendStub.data().addSeed("payedRecords", JSONObject.parseObject("{hospitalCode:'310003',daysBefore:1,"
                + "payedDate:'09:00:00',feeDate:'08:50:00',feeNo:'F310003001',feeType:'检查费',totalFee:'20.00',tollCollectorName:'收费窗口1'}"));
        Activity picker = PaySupport.openPicker("payed", "310003");
        PMAlreadyPayRecordActivity records = Robolectric.buildActivity(PMAlreadyPayRecordActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        PaySupport.await("records listed", () -> records.adapter != null && records.adapter.getCount() > 0 ? true : null);
        View row = records.adapter.getView(0, null, records.listView);
        // A record without an invoice number hides the invoice field while still showing its
        // amount.
        assertEquals(View.GONE, row.findViewById(R.id.tv_receipt_num).getVisibility());
        assertTrue(TestSupport.texts(row).contains("￥20.00"));
    }
}
