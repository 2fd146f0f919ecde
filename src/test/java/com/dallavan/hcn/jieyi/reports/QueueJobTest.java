/*
 * Robolectric tests of JieyiQueueActivity against the test backend that TestSupport.startBackend
 * brings up before each test. Each test signs in with its own phone number, identity sequence
 * number and card number, so no test sees another's cards or registrations. Where a queue entry is
 * needed, registerToday books today's all-day session over the same endpoints the app uses, before
 * or after the screen is built. Each test then opens the screen by a different entry (no extras,
 * hospital and card extras, a plain launch) and polls with TestSupport.waitFor until the adapter,
 * the empty layout or the bind-card dialog shows the backend's answer, because the screen loads
 * off the main thread.
 */
package com.dallavan.hcn.jieyi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiArrangement;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * My queue position. A card registered today at a hospital shows, on the queue screen, its
 * department, the number called now, my number and how many wait before me, or 已过号 once the
 * number called is past mine (his/patientQueues).
 */
@RunWith(RobolectricTestRunner.class)
public class QueueJobTest {
    /**
     * Application context, set before each test and passed to every HTTP helper and Intent.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    /**
     * Registers the card today at 310001 (小儿内科's all-day session, whose number called, 8, is past
     * the few numbers the tests take), as the registration screen does.
     */
    @SuppressWarnings("unchecked")
    private JieyiArrangement registerToday(JieyiCard card) {
        HashMap<String, Object> q = new HashMap<>();
        // Same yyyy-MM-dd form as the query expects; using it for both begin and end limits the
        // query to today only.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        q.put("hospitalCode", "310001");
        q.put("begin", today);
        q.put("end", today);
        q.put("status", 1);
        // The query answers a bare list, which lands in arr.list.
        ResultModel<ArrayList<JieyiArrangement>> arr = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiArrangement.class, "hospitalRegister/query", q);
        JieyiArrangement a = null;
        // Keeps the last arrangement whose code starts with D3001- and ends with -ALL; if there is
        // none, a stays null and the assert below stops the test with a readable message.
        for (JieyiArrangement x : arr.list) {
            if (x.arrangementCode.startsWith("D3001-") && x.arrangementCode.endsWith("-ALL")) {
                a = x;
            }
        }
        assertNotNull("the all-day session today", a);
        // The submit body takes the hospital and session from the chosen arrangement and the
        // patient fields from the bound card, so the backend can match the card to the account.
        HashMap<String, Object> m = new HashMap<>();
        m.put("hospitalCode", a.hospitalCode);
        m.put("arrangementCode", a.arrangementCode);
        m.put("identifyNo", card.identifyNo);
        m.put("cardNo", card.cardNo);
        m.put("cardType", card.cardType);
        m.put("patientName", card.patientName);
        m.put("phone", "13800003400");
        ResultModel<?> r = HttpApiJieyi.postMapList(ctx, Object.class, "hospitalRegister/submit", m);
        // statue 1 means success; on any other value the backend's message becomes the failure
        // text.
        assertEquals(r.message, 1, r.statue);
        // Returned so callers can compare the department name the queue row should show.
        return a;
    }

    @Test
    public void todaysRegistrationShowsItsQueuePosition() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003401", 341, "王五", "34000000001");
        JieyiArrangement a = registerToday(card);

        // the push / message entry: no extras, the user's cards are looked up
        JieyiQueueActivity act = Robolectric.buildActivity(JieyiQueueActivity.class,
                new Intent(ctx, JieyiQueueActivity.class).putExtra("from", "push")).setup().get();
        // Polled rather than read at once, because the queue arrives from a background request
        // after setup.
        assertTrue("queue listed", TestSupport.waitFor(() -> act.adapter.getCount() > 0));
        JieyiQueue queue = act.adapter.getItem(0);
        assertEquals(a.departmentName, queue.deptName);
        assertEquals(card.cardNo, queue.patientNo);
        // Once rows exist, the empty layout has to be hidden.
        assertEquals(View.GONE, act.noDataLayout.getVisibility());

        // The row is built with a throwaway FrameLayout as parent, the same way a ListView would
        // ask for it, so the inflated layout gets real layout params.
        View row = act.adapter.getView(0, null, new FrameLayout(act));
        String texts = TestSupport.texts(row);
        // The department is followed by the hospital name in full-width-free parentheses.
        assertTrue(texts, texts.contains(a.departmentName + "(市第一人民医院)"));
        // The label and the patient name are separated by a tab character.
        assertTrue(texts, texts.contains("就诊人\t王五"));
        assertTrue(texts, texts.contains(queue.currentNo));
        // A negative wait count is the case the row turns into 已过号, so this checks the model and
        // the next line checks the view of the same case.
        assertTrue(queue.queueNo, Integer.parseInt(queue.queueNo) < 0);
        assertEquals("已过号", ((android.widget.TextView) row.findViewById(R.id.tv_wait_num)).getText().toString());
    }

    @Test
    public void hospitalAndCardFromTheHospitalListAreQueriedDirectly() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003402", 342, "赵六", "34000000002");
        registerToday(card);
        // Only the code is filled in, so the screen must be able to query with the hospital code
        // alone.
        JieyiHospital hos = new JieyiHospital();
        hos.code = "310001";
        Intent in = new Intent(ctx, JieyiQueueActivity.class).putExtra("hospital", hos).putExtra("card", card);
        JieyiQueueActivity act = Robolectric.buildActivity(JieyiQueueActivity.class, in).setup().get();
        // Exactly one row: the card was registered once and passing it as an extra limits the
        // query to that card.
        assertTrue("queue listed", TestSupport.waitFor(() -> act.adapter.getCount() == 1));
        assertEquals("赵六", act.adapter.getItem(0).patientName);
    }

    @Test
    public void leavingWhileTheQueueLoadsLoadsItOnReturn() {
        JieyiCard card = ReportsSupport.signInWithCard(ctx, "13800003405", 345, "周九", "34000000005");
        // Built before any registration, so the first load finds nothing and the empty view
        // appears.
        ActivityController<JieyiQueueActivity> c = Robolectric.buildActivity(JieyiQueueActivity.class).setup();
        assertTrue("empty view", TestSupport.waitFor(() -> c.get().noDataLayout.getVisibility() == View.VISIBLE));
        // The registration exists only after the first load, so only a later load can list it.
        registerToday(card);
        // the pull-to-refresh is still loading when the user leaves the screen
        c.get().onRefresh();
        // Pausing and stopping right after onRefresh leaves that load in flight; the restart and
        // resume must still end with the registration listed.
        c.pause().stop();
        c.restart().resume();
        assertTrue("queue listed", TestSupport.waitFor(() -> c.get().adapter.getCount() > 0));
        assertEquals("周九", c.get().adapter.getItem(0).patientName);
    }

    @Test
    public void noRegistrationShowsTheEmptyView() {
        // A card is bound but nothing is registered, so the queue query succeeds with no rows.
        ReportsSupport.signInWithCard(ctx, "13800003403", 343, "钱七", "34000000003");
        JieyiQueueActivity act = Robolectric.buildActivity(JieyiQueueActivity.class).setup().get();
        assertTrue("empty view", TestSupport.waitFor(() -> act.noDataLayout.getVisibility() == View.VISIBLE));
        assertEquals(0, act.adapter.getCount());
        assertEquals("暂无您的排队信息，下拉刷新", act.emptyText.getText().toString());
    }

    @Test
    public void withoutACardTheUserIsAskedToBindOne() {
        // Signs in without binding any card, which is what leads to the bind-card prompt.
        TestSupport.signIn(ctx, "13800003404", TestSupport.idNo(LocalDate.of(1980, 1, 1), 344), "孙八");
        JieyiQueueActivity act = Robolectric.buildActivity(JieyiQueueActivity.class).setup().get();
        // noCardWarned is polled because the card lookup that sets it runs in the background.
        assertTrue("bind-card prompt", TestSupport.waitFor(() -> act.noCardWarned));
        assertNotNull(act.alertDialog);
        assertTrue(act.alertDialog.isShowing());
        // The dialog's content view is searched for the prompt text from resources.
        String texts = TestSupport.texts(TestSupport.dialogView(act.alertDialog));
        assertTrue(texts, texts.contains(ctx.getString(R.string.no_card_warn)));
        // The empty layout stays visible under the dialog.
        assertEquals(View.VISIBLE, act.noDataLayout.getVisibility());
    }
}
