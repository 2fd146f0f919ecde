/*
 * Tests archive creation from the card choice screen under Robolectric against the backend started
 * for the class. chooser builds AppointChooseCardActivity for department 1101 at hospital 310002
 * with tomorrow's arrangement, waits for the card list, clicks the first card and waits for the
 * alert that answers the archive check. The test calls chooser twice, before and after creating
 * the archive, and compares what that alert says. In between, the archive form gets its card type
 * from a hand-delivered DicActivity result, two addresses through pickRegion, and a street line,
 * and is then submitted. pickRegion walks the region selector level by level, always taking the
 * first entry.
 */
package com.dallavan.hcn.jieyi.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointChooseCardActivity;
import com.dallavan.hcn.jieyi.activity.archives.NewArchivesActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/**
 * At a hospital that keeps archives, picking a card without one offers 建档; the archive form
 * (card type from the dictionary screen, addresses from the region selector) creates it through
 * manageCard/archives/create, and the card then passes the archive check.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArchiveJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    private static AppointChooseCardActivity chooser(Context ctx) {
        // The department, hospital and arrangement extras all name department 1101 at hospital
        // 310002.
        JieyiDepartment dept = new JieyiDepartment();
        dept.code = "1101";
        dept.title = "呼吸内科";
        Intent intent = new Intent(ctx, AppointChooseCardActivity.class);
        intent.putExtra("dept", dept);
        intent.putExtra("hospitalCode", "310002");
        JieyiArrangement day = new JieyiArrangement();
        // LocalDate.toString gives ISO yyyy-MM-dd; tomorrow keeps the arrangement in the future on
        // any day the test runs.
        day.date = LocalDate.now().plusDays(1).toString();
        day.departmentCode = "1101";
        day.hospitalCode = "310002";
        intent.putExtra("arrangement", day);
        AppointChooseCardActivity cards = Robolectric.buildActivity(AppointChooseCardActivity.class, intent).setup().get();
        // Cards load asynchronously, so the first card is clicked only once the adapter holds one.
        assertTrue("cards listed", TestSupport.waitFor(() -> cards.cardAdapter.getCount() > 0));
        // getView builds a detached row for position 0; clicking it runs that row's click handler.
        cards.cardAdapter.getView(0, null, new ListView(cards)).performClick();
        // Clicking a card starts the archive check at the hospital, which answers with an alert
        // dialog.
        assertTrue("archive answer", TestSupport.waitFor(() -> cards.alertDialog != null && cards.alertDialog.isShowing()));
        return cards;
    }

    /** Picks the first entry on each level of the region selector until it closes. */
    private static void pickRegion(Activity form, int chooserId) {
        form.findViewById(chooserId).performClick();
        // The selector is the most recent dialog; its one list is refilled for each level.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.util_selector_list);
        // At most four levels; the loop stops early once the selector closes after the final pick.
        for (int level = 0; level < 4 && dialog.isShowing(); level++) {
            assertTrue("regions of level " + level, TestSupport.waitFor(() -> list.getAdapter().getCount() > 0));
            // Kept to tell the old list from the next level's list; the items are compared by
            // reference.
            Object picked = list.getAdapter().getItem(0);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // the next level's list (new items) or the end of the choice
            TestSupport.waitFor(() -> !dialog.isShowing() || (list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != picked));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void archiveIsCreatedFromTheCardChoice() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Birth date 28 years back and seq 41 give the user's ID number; the same number goes on
        // the bound card.
        String idNo = TestSupport.idNo(LocalDate.now().minusYears(28), 41);
        TestSupport.signIn(ctx, "13800001201", idNo, "吴九");
        // The card carries the same name and ID number as the signed-in user.
        TestSupport.bindCard(ctx, "31000012010", "4", "吴九", idNo);

        AppointChooseCardActivity cards = chooser(ctx);
        // First pass: the alert reports that no archive was found and offers to create one.
        assertTrue(TestSupport.texts(TestSupport.dialogView(cards.alertDialog)).contains("未查询到档案"));
        // Confirming starts NewArchivesActivity.
        TestSupport.dialogView(cards.alertDialog).findViewById(R.id.tv_confirm).performClick();
        Intent open = shadowOf(cards).getNextStartedActivity();
        assertEquals(NewArchivesActivity.class.getName(), open.getComponent().getClassName());
        NewArchivesActivity form = Robolectric.buildActivity(NewArchivesActivity.class, open).setup().get();

        form.findViewById(R.id.rl_card_type_choose).performClick();
        Intent dic = shadowOf(form).getNextStartedActivity();
        assertNotNull(dic);
        assertEquals(DicActivity.class.getName(), dic.getComponent().getClassName());
        // The picker intent carries its choices under "data"; the first is handed back under
        // "result" without running DicActivity.
        ChoiceItem idCard = ((List<ChoiceItem>) dic.getSerializableExtra("data")).get(0);
        shadowOf(form).receiveResult(dic, Activity.RESULT_OK, new Intent().putExtra("result", idCard));
        assertEquals(idCard.itemName, ((TextView) form.findViewById(R.id.tv_card_type)).getText().toString());

        ((EditText) form.findViewById(R.id.et_phone)).setText("13800001201");
        pickRegion(form, R.id.rl_domicile_address_choose);
        pickRegion(form, R.id.rl_contact_address_choose);
        // Taking the first entry at every level gives a contact address that begins with 上海市.
        assertTrue(((TextView) form.findViewById(R.id.tv_contact_address)).getText().toString().startsWith("上海市"));
        ((EditText) form.findViewById(R.id.et_full_address)).setText("海宁路1号");
        // On success the form finishes and shows a toast asking the user to continue with the
        // booking.
        form.findViewById(R.id.tv_submit).performClick();

        assertTrue("created", TestSupport.waitFor(form::isFinishing));
        assertEquals("建档成功，请继续预约操作", ShadowToast.getTextOfLatestToast());

        // the same card now passes the archive check and goes on to the booking check
        AppointChooseCardActivity again = chooser(ctx);
        // Second pass: the same card's alert now offers to submit the booking, so the archive is
        // found.
        String shown = TestSupport.texts(TestSupport.dialogView(again.alertDialog));
        assertTrue(shown, shown.contains("提交预约"));
    }
}
