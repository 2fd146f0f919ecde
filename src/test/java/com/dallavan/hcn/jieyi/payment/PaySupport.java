package com.dallavan.hcn.jieyi.payment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Random;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the payment tests: a signed-in account with a card, the hospital picker, waiting. */
final class PaySupport {
    static final Random RANDOM = new Random();

    private PaySupport() {
    }

    /** A new account (real name 顾明) with one card of the given type, bound to the holder's own ID. */
    static String signInWithCard(String cardType) throws Exception {
        return signInWithCard(cardType, null);
    }

    /** As above; the card belongs to cardIdNo (null: to the account holder). Returns the card number. */
    static String signInWithCard(String cardType, String cardIdNo) throws Exception {
        TestSupport.startBackend();
        String phone = "139" + (10000000 + RANDOM.nextInt(89999999));
        String idNo = TestSupport.idNo(LocalDate.of(1980, 1 + RANDOM.nextInt(12), 1 + RANDOM.nextInt(28)), RANDOM.nextInt(999));
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, idNo, "顾明");
        String cardNo = "P" + phone;
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), cardNo, cardType, "顾明", cardIdNo == null ? idNo : cardIdNo);
        return cardNo;
    }

    static String otherIdNo() {
        return TestSupport.idNo(LocalDate.of(1955, 3, 9), RANDOM.nextInt(999));
    }

    /** Opens the card-and-hospital picker for type and taps the hospital with that code. */
    static Activity openPicker(String type, String hospitalCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PMSelectHospitalActivity.class);
        intent.putExtra("type", type);
        PMSelectHospitalActivity picker = Robolectric.buildActivity(PMSelectHospitalActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.lv_listview);
        await("hospitals listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? true : null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hospitalCode.equals(((JieyiHospital) list.getAdapter().getItem(i)).code)) {
                assertTrue(list.performItemClick(null, i, i));
                return picker;
            }
        }
        fail("hospital " + hospitalCode + " not listed");
        return null;
    }

    /** Runs the app's background tasks and main-thread messages until value gives non-null (15 s at most). */
    static <T> T await(String what, Supplier<T> value) {
        return await(what, 15000, value);
    }

    static <T> T await(String what, long millis, Supplier<T> value) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            pump();
            T v = value.get();
            if (v != null) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /** Lets running requests finish (half a second of pumping). */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
