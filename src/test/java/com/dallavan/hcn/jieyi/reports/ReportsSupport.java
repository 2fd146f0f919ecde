package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** Helpers of the report-area tests: an account with a hospital card, and waiting with frames. */
final class ReportsSupport {

    private ReportsSupport() {
    }

    /** Signs in and binds a hospital card of 310001 (issuer "310001"); returns the card. */
    static JieyiCard signInWithCard(Context ctx, String phone, int seq, String name, String cardNo) {
        return signInWithCard(ctx, phone, seq, name, cardNo, "310001");
    }

    /** Signs in and binds a hospital card of that hospital (issuer: its orgCode); returns the card. */
    static JieyiCard signInWithCard(Context ctx, String phone, int seq, String name, String cardNo, String hospitalCode) {
        String idNo = TestSupport.idNo(LocalDate.of(1980, 1, 1), seq);
        TestSupport.signIn(ctx, phone, idNo, name);
        bindCard(ctx, cardNo, name, idNo, hospitalCode);
        JieyiCard card = new JieyiCard();
        card.cardNo = cardNo;
        card.cardType = "1";
        card.identifyNo = idNo;
        card.patientName = name;
        return card;
    }

    /** Binds a hospital card of that hospital to the signed-in account, as the bind-card screen does. */
    static void bindCard(Context ctx, String cardNo, String name, String idNo, String hospitalCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardNo", cardNo);
        map.put("cardType", "1");
        map.put("patientName", name);
        map.put("identifyNo", idNo);
        map.put("hospitalCode", hospitalCode);
        ResultModel<JieyiCard> r = HttpApiJieyi.postMapList(ctx, JieyiCard.class, "person/bindCard", map);
        assertEquals(r.message, 1, r.statue);
    }

    /**
     * Like TestSupport.waitFor, but lets the main looper's clock run too, so layout passes (a
     * ViewPager makes its pages there) and delayed posts happen.
     */
    static boolean waitWithFrames(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
