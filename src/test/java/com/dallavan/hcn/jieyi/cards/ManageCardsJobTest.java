/*
 * Exercises the card wallet. Cards are bound directly through person/bindCard, then
 * JieyiCardActivity is built and its pages are searched for rows by card number. Setting the
 * default card and deleting a card are driven by calling a page's onItemClick and
 * showDeleteCardDialog and confirming the activity's alertDialog. Results are checked on the
 * pages, in toasts and through person/listCard, and page lookups after a load or an action are
 * polled with TestSupport.waitFor.
 */
package com.dallavan.hcn.jieyi.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.JieyiCardsFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;

import java.util.ArrayList;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The card wallet lists the user's bound cards, sets the default card and deletes a card. */
@RunWith(RobolectricTestRunner.class)
public class ManageCardsJobTest {
    /**
     * Signed-in account; its identifyNo marks which cards are the user's own and is the key for
     * serverCards().
     */
    private JieyiUser user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Eight-digit clock tail in 10000000..99999999, giving an 11-digit 139 number that is new
        // on each run.
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        user = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1990, 7, 15), (int) (System.nanoTime() % 900) + 100), "顾明");
    }

    /** Binds a card to the logged-in account the way the scan-bind does (person/bindCard). */
    private void bind(String cardNo, String identifyNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("identifyNo", identifyNo);
        map.put("cardNo", cardNo);
        // All helper binds use cardType "1" and the same patient name, so only identifyNo tells
        // own cards from a relative's.
        map.put("cardType", "1");
        map.put("patientName", "顾明");
        ResultModel<?> rm = HttpApiJieyi.postMapList(RuntimeEnvironment.getApplication(), JieyiCard.class, "person/bindCard", map);
        // Any statue other than 1 fails the test, with the server's message as the reason.
        assertEquals(rm.message, 1, rm.statue);
    }

    /**
     * Card numbers the server lists for the signed-in user, read without the UI.
     */
    private List<String> serverCards() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("identifyNo", user.identifyNo);
        ResultModel<List<JieyiCard>> rm = HttpApiJieyi.requestMapModelWithCls(RuntimeEnvironment.getApplication(), JieyiCard.class, "person/listCard", map);
        List<String> nos = new ArrayList<>();
        for (JieyiCard c : rm.list) {
            nos.add(c.cardNo);
        }
        return nos;
    }

    /** The page and its row showing cardNo, or null. */
    private static Object[] find(JieyiCardActivity a, String cardNo) {
        for (JieyiCardsFragment f : a.mFragments) {
            // Pages whose adapter does not exist yet are skipped, so a null result can also mean
            // the page has not loaded; waitFor then retries.
            if (f.getRecyclerAdapter() == null) {
                continue;
            }
            List<?> items = f.getRecyclerAdapter().items;
            for (int i = 0; i < items.size(); i++) {
                if (cardNo.equals(((JieyiCard) items.get(i)).cardNo)) {
                    // Returns {page, card item, position}. Callers compare the item by identity to
                    // tell a reloaded list from the old one.
                    return new Object[]{f, items.get(i), i};
                }
            }
        }
        return null;
    }

    private static void confirm(JieyiCardActivity a) {
        // Fails here if no confirmation is showing, before confirm is clicked.
        assertTrue(a.alertDialog.isShowing());
        a.alertDialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void listsSetsDefaultAndDeletes() {
        String first = "WLTA" + System.nanoTime() % 100000;
        String second = "WLTB" + System.nanoTime() % 100000;
        String child = "WLTC" + System.nanoTime() % 100000;
        bind(first, user.identifyNo);
        bind(second, user.identifyNo);
        // This card is on another ID, born 2016, and is expected on the relatives' page.
        bind(child, TestSupport.idNo(LocalDate.of(2016, 5, 1), 218));

        JieyiCardActivity a = Robolectric.buildActivity(JieyiCardActivity.class).setup().get();
        assertTrue("the bound cards listed", TestSupport.waitFor(() -> find(a, first) != null && find(a, second) != null && find(a, child) != null));
        // Three pages: index 0 holds the user's own cards and index 1 holds relatives' cards.
        assertEquals(3, a.mFragments.size());
        // own cards on 本人, a relative's on 亲属
        assertEquals(a.mFragments.get(0), find(a, first)[0]);
        assertEquals(a.mFragments.get(1), find(a, child)[0]);
        Object[] row = find(a, second);
        JieyiCardsFragment page = (JieyiCardsFragment) row[0];
        assertEquals("the first bound card is the default", first, page.defaultCardNo);

        // tap the second card: confirm → person/update → it becomes the default (list reloads)
        page.onItemClick(null, row[1], (Integer) row[2]);
        confirm(a);
        // A reload replaces the item objects, so a different object in the second card's row shows
        // the list was fetched again.
        Object before = row[1];
        assertTrue("default card set and the list reloaded", TestSupport.waitFor(() -> second.equals(a.defaultCard) && find(a, second)[1] != before));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(second, ((JieyiCardsFragment) find(a, second)[0]).defaultCardNo);

        // tapping the default card again only tells so
        row = find(a, second);
        ((JieyiCardsFragment) row[0]).onItemClick(null, row[1], (Integer) row[2]);
        // The toast is checked at once, with no wait and no confirmation.
        assertEquals("已是默认就诊卡！", ShadowToast.getTextOfLatestToast());

        // delete the first card from its row's delete button
        row = find(a, first);
        JieyiCardsFragment firstPage = (JieyiCardsFragment) row[0];
        firstPage.showDeleteCardDialog((JieyiCard) row[1], (Integer) row[2]);
        // The delete dialog names the card number before it is confirmed.
        assertTrue(((android.widget.TextView) a.alertDialog.findViewById(R.id.tv_content)).getText().toString().contains(first));
        confirm(a);
        // The result is kept so that the latest toast can go into the failure message.
        boolean removed = TestSupport.waitFor(() -> find(a, first) == null);
        assertTrue("card removed from the page: " + ShadowToast.getTextOfLatestToast(), removed);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(serverCards().contains(first));
        assertTrue(serverCards().contains(second));
    }

    @Test
    public void qrButtonShowsTheCardNumberAsQrCode() {
        String cardNo = "WLTQ" + System.nanoTime() % 100000;
        bind(cardNo, user.identifyNo);
        JieyiCardActivity a = Robolectric.buildActivity(JieyiCardActivity.class).setup().get();
        assertTrue("card listed", TestSupport.waitFor(() -> find(a, cardNo) != null));
        JieyiCardsFragment page = (JieyiCardsFragment) find(a, cardNo)[0];
        // The dialog is opened directly with the card item; it must show the number as text, a
        // drawn image and a visible back button.
        page.showQRCodeDialog((JieyiCard) find(a, cardNo)[1]);
        assertTrue(page.qrCodeDialog.isShowing());
        assertEquals(cardNo, page.qrCodeDialog.cardNoText.getText().toString());
        assertNotNull(page.qrCodeDialog.qrCodeImage.getDrawable());
        assertEquals(View.VISIBLE, page.qrCodeDialog.backButton.getVisibility());
    }
}
