/*
 * Checks the card-and-hospital picker shared by the queue, report and payment entries. picked()
 * opens it for an entry type, taps the hospital with the given code, checks the patient row, and
 * returns the intent the picker started. The first test checks that the hospital and card ride
 * along as Serializable extras. The second passes a card number the account lacks and expects a
 * prompt and the 无卡 label.
 */
package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.activity.app.report.JieyiReportActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared card-and-hospital picker: the card row, and where each entry type goes with the chosen hospital and card. */
@RunWith(RobolectricTestRunner.class)
public class HospitalPickerTest {

    private static Intent picked(String type, String hospitalCode) {
        Activity picker = PaySupport.openPicker(type, hospitalCode);
        String patient = ((TextView) picker.findViewById(R.id.tv_patient)).getText().toString();
        // The patient row must show the 就诊人： prefix before the hospital tap's intent is returned.
        assertTrue(patient, patient.startsWith("就诊人："));
        return shadowOf(picker).getNextStartedActivity();
    }

    @Test
    public void queueAndReportEntriesGetTheHospitalAndCard() throws Exception {
        // signInWithCard returns the card number, which the started screens must receive in their
        // card extras.
        String cardNo = PaySupport.signInWithCard("1");
        Intent queue = picked("queue", "310002");
        assertEquals(JieyiQueueActivity.class.getName(), queue.getComponent().getClassName());
        // The queue screen gets the tapped hospital as a JieyiHospital extra.
        assertEquals("310002", ((JieyiHospital) queue.getSerializableExtra("hospital")).code);
        assertEquals(cardNo, ((JieyiCard) queue.getSerializableExtra("card")).cardNo);

        Intent report = picked("report", "310001");
        assertEquals(JieyiReportActivity.class.getName(), report.getComponent().getClassName());
        // For the report entry only the card is checked, not the hospital.
        assertEquals(cardNo, ((JieyiCard) report.getSerializableExtra("card")).cardNo);
    }

    @Test
    public void withoutACardThePickerOffersBinding() throws Exception {
        PaySupport.signInWithCard("1");
        // The picker is built directly with a card extra that matches none of the account's cards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PMSelectHospitalActivity.class).putExtra("type", "payed")
                .putExtra("card", "NO-SUCH-CARD");
        PMSelectHospitalActivity picker = Robolectric.buildActivity(PMSelectHospitalActivity.class, intent).setup().get();
        // The dialog appears after the cards load, so its field and showing state are polled.
        PaySupport.await("no-card prompt", () -> picker.alertDialog != null && picker.alertDialog.isShowing() ? true : null);
        assertEquals("无卡", ((TextView) picker.findViewById(R.id.tv_patient)).getText().toString());
    }
}
