/*
 * Drives the card-adding screens under Robolectric against a backend started in setUp, with a new
 * user signed in for each test. Each test fills an activity's EditTexts, clicks its submit view
 * and then checks toasts, dialogs and started intents, and reads the server's bound cards through
 * person/listCard. A screen that another screen starts is not launched for real: the test builds
 * it again from the captured Intent, so the search screen, the card list and the new-card form run
 * as separate activity instances. Checks that depend on a server answer poll with
 * TestSupport.waitFor.
 */
package com.dallavan.hcn.jieyi.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.activity.card.CardListActivity;
import com.dallavan.hcn.jieyi.activity.card.NewCardActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardAddActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add a visit card, by the hospitals' patient index (BindCardActivity → CardListActivity) or by hand. */
@RunWith(RobolectricTestRunner.class)
public class AddCardJobTest {
    /**
     * Signed-in account from setUp; its identifyNo is the key for the person/listCard query in
     * bound().
     */
    private JieyiUser user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Builds an eight-digit tail from the clock so each run signs up a new phone: adding
        // 10000000 to a remainder in 0..89999999 keeps the tail in 10000000..99999999. For
        // example, a remainder of 1234567 gives 11234567 and the phone 13911234567, which has 11
        // digits.
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        // The sequence part of the ID number is the clock remainder mod 900 plus 100, which is
        // 100..999 for a non-negative clock (437 gives 537). Repeated runs therefore seldom reuse
        // an ID with the 1990-07-15 birth date.
        user = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1990, 7, 15), (int) (System.nanoTime() % 900) + 100), "顾明");
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals text exactly,
     * trailing spaces included, as in the "绑定  " label. Buttons extend TextView, so clickable
     * labels can be found without ids. Returns null when no view matches.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order, so when two views share a text the earlier one
            // in the layout wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asks the server, not the UI, whether cardNo is among the signed-in user's cards. The call
     * returns its ResultModel directly, so no waiting is needed here.
     */
    private boolean bound(String cardNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("identifyNo", user.identifyNo);
        ResultModel<List<JieyiCard>> rm = HttpApiJieyi.requestMapModelWithCls(RuntimeEnvironment.getApplication(), JieyiCard.class, "person/listCard", map);
        for (JieyiCard c : rm.list) {
            if (cardNo.equals(c.cardNo)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void foundCardsAreListedAndTheTickedOneIsBound() {
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        // a patient of the seed's patient index, who holds a hospital card and a medical-insurance card
        ((EditText) bind.findViewById(R.id.et_name)).setText("林晓燕");
        ((EditText) bind.findViewById(R.id.et_identify_card)).setText("310112198503124022");
        bind.findViewById(R.id.tv_submit).performClick();
        // Submitting starts an asynchronous index search. peekNextStartedActivity leaves the
        // intent queued, so getNextStartedActivity below still receives it.
        assertTrue("the card list to open", TestSupport.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null));
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), next.getComponent().getClassName());

        // The list is built from the captured Intent, so whatever BindCardActivity put in it is
        // the list's input. The test expects two cards, with the hospital card first.
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class, next).setup().get();
        assertEquals(2, list.adapter.getData().size());
        assertEquals("100200300", list.adapter.getData().get(0).getCardNo());
        // Advances the main looper by 100 ms so that queued UI work runs before a row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // the index marks its cards (state "0"), and a marked card counts as ticked: untick the
        // insurance card, so only the hospital card is bound
        assertFalse(list.adapter.getData().get(1).getState().isEmpty());
        // Clicking row 1 toggles it: a non-empty state counts as ticked, and the click empties it.
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.adapter.getData().get(1).getState().isEmpty());
        // The bind button is found by its label, two trailing spaces included.
        findText(list.getWindow().getDecorView(), "绑定  ").performClick();
        // Confirming closes both the list and the search screen behind it; the search screen
        // returns RESULT_OK with a cardListJson extra.
        assertTrue("both screens to close", TestSupport.waitFor(() -> list.isFinishing() && bind.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertNotNull(shadowOf(bind).getResultIntent().getStringExtra("cardListJson"));
        // The server now holds the ticked hospital card but not the unticked insurance card.
        assertTrue(bound("100200300"));
        assertFalse(bound("SH0012345678"));
    }

    @Test
    public void emptyFieldsAndFailedIdentityStopTheSearch() {
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        // Fields are checked in order, name before ID number, and each empty field stops the
        // search with its own toast.
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_name)).setText("张三");
        bind.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入证件号", ShadowToast.getTextOfLatestToast());

        // an ID number with a wrong check digit: the real-name check fails, no card list opens
        ((EditText) bind.findViewById(R.id.et_identify_card)).setText("310112198503124023");
        // This ID differs from the first test's valid one only in its last character. The refusal
        // appears in the activity's alertDialog, not in a toast.
        bind.findViewById(R.id.tv_submit).performClick();
        assertTrue("the refusal", TestSupport.waitFor(() -> bind.alertDialog != null && bind.alertDialog.isShowing()));
        assertEquals("姓名与证件号码不符", ((TextView) bind.alertDialog.findViewById(R.id.tv_content)).getText().toString());
        // A null next activity shows that the failed check kept the search from opening the card
        // list.
        assertEquals(null, shadowOf(bind).getNextStartedActivity());
    }

    @Test
    public void aPhysicalCardIsAddedByHand() {
        // A clock-derived suffix of up to five digits makes a clash with an earlier run's card
        // unlikely, so the first bind is not refused as a duplicate.
        String cardNo = "HAND" + System.nanoTime() % 100000;
        MyCardAddActivity add = Robolectric.buildActivity(MyCardAddActivity.class).setup().get();
        // The submit view is found once by its label and clicked again after each field is filled.
        View submit = findText(add.getWindow().getDecorView(), "提交");
        submit.performClick();
        assertEquals("姓名不能为空，请输入", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("顾小明");
        ((EditText) add.findViewById(R.id.et_id)).setText("310104201001015612");
        // With name and ID filled in, the card number is the next empty field to be reported.
        submit.performClick();
        assertEquals("卡号不能为空，请输入", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_card_no)).setText(cardNo);
        submit.performClick();
        // Binding is asynchronous; on success the activity finishes and returns the bound card as
        // a Serializable "card" extra.
        assertTrue("the card to be bound", TestSupport.waitFor(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(cardNo, ((JieyiCard) shadowOf(add).getResultIntent().getSerializableExtra("card")).cardNo);
        assertTrue(bound(cardNo));

        // the same number again is refused
        MyCardAddActivity again = Robolectric.buildActivity(MyCardAddActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_name)).setText("顾小明");
        ((EditText) again.findViewById(R.id.et_id)).setText("310104201001015612");
        ((EditText) again.findViewById(R.id.et_card_no)).setText(cardNo);
        findText(again.getWindow().getDecorView(), "提交").performClick();
        // A second screen with the same name, ID and card number is refused with a toast and stays
        // open.
        assertTrue("the refusal", TestSupport.waitFor(() -> "该卡已绑定！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void withoutCardsTheSelfPayECardFormOpens() {
        // An ID with a fixed birth date and sequence 371, for which the search is expected to find
        // no card.
        String idNo = TestSupport.idNo(LocalDate.of(1995, 4, 20), 371);
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_name)).setText("陈静");
        ((EditText) bind.findViewById(R.id.et_identify_card)).setText(idNo);
        bind.findViewById(R.id.tv_submit).performClick();
        // When no card is found, a toast appears together with a dialog of new-card choices; the
        // self-pay e-card entry is picked by its label.
        assertTrue("no card found", TestSupport.waitFor(() -> "未查询到卡信息，请新建卡".equals(ShadowToast.getTextOfLatestToast())));
        View choice = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "闵行区统一电子自费卡");
        choice.performClick();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(NewCardActivity.class.getName(), next.getComponent().getClassName());

        NewCardActivity form = Robolectric.buildActivity(NewCardActivity.class, next).setup().get();
        assertEquals("陈静", ((TextView) form.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(idNo, ((TextView) form.findViewById(R.id.tv_identify_card)).getText().toString());
        // The form shows the name and ID typed on the search screen, and the birth date
        // 1995-04-20, the date the ID was built from.
        assertEquals("1995-04-20", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
        View submit = findText(form.getWindow().getDecorView(), "提交");
        submit.performClick();
        assertEquals("请选择预约医院", ShadowToast.getTextOfLatestToast());
        // Tapping the hospital row starts a picker with the hospital list in its "data" extra. The
        // picker is not run; its result is fed back with the first hospital as "result".
        form.findViewById(R.id.rl_hospital).performClick();
        Intent dic = shadowOf(form).getNextStartedActivity();
        ArrayList<?> hospitals = (ArrayList<?>) dic.getSerializableExtra("data");
        shadowOf(form).receiveResult(dic, Activity.RESULT_OK, new Intent().putExtra("result", (java.io.Serializable) hospitals.get(0)));
        // Validation goes hospital, then phone, then household address. The test stops at the
        // address prompt, so no card is created.
        submit.performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_phone)).setText("13912345678");
        submit.performClick();
        assertEquals("请选择户籍地址", ShadowToast.getTextOfLatestToast());
    }
}
