/*
 * Sends feedback with a photo from FeedbackActivity, has the backend stub reply to it, then
 * follows the reply through the message centre to the feedback list. State checks go to the server
 * through HttpApiJieyi, and waitFor polls them because submitting, marking read and loading run in
 * the background. The flow needs this order: the feedback must exist before replyFeedback, and the
 * centre must list the reply's group before its detail screen is opened. setUp signs in a fixed
 * user with sequence 611 before every test.
 */
package com.dallavan.hcn.jieyi.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.message.MassageListActivity;
import com.dallavan.hcn.jieyi.activity.message.MessageDetailActivity;
import com.dallavan.hcn.jieyi.activity.my.FeedbackActivity;
import com.dallavan.hcn.jieyi.activity.my.MyFeedbacksActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeedback;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Send feedback with a photo and read the reply; the message centre shows the reply's message,
 * opened, marked read and leading to its subject.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndMessagesJobTest {
    /**
     * Application context, reassigned before each test.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        TestSupport.signIn(ctx, "13800006101", TestSupport.idNo(LocalDate.of(1988, 1, 2), 611), "孙八");
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
    }

    /**
     * Asks app/queryFeedback with no parameters for the signed-in user's feedback; a null list
     * becomes an empty one, so size checks also work before anything is sent.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<JieyiFeedback> myFeedbacks() {
        ResultModel<ArrayList<JieyiFeedback>> r = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiFeedback.class, "app/queryFeedback", new HashMap<String, Object>());
        return r.list == null ? new ArrayList<JieyiFeedback>() : r.list;
    }

    @Test
    public void feedbackWithPhotoIsSentAndItsReplyReachesTheMessageCentre() throws Exception {
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // empty text is refused before anything is sent
        fb.findViewById(R.id.tv_submit).performClick();
        // Idling first lets any submit work run, so a count of 0 shows the empty text was refused
        // rather than still in flight.
        ShadowLooper.idleMainLooper();
        assertEquals(0, myFeedbacks().size());

        ((EditText) fb.findViewById(R.id.et_feedback)).setText("挂号页面打不开");
        // A four-byte file in the cache directory stands as the attached photo.
        File pic = new File(ctx.getCacheDir(), "0.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Putting the file into fileMap under key 0 skips the picker; the next submit uploads it
        // with the text.
        fb.fileMap.put("0", pic);
        fb.findViewById(R.id.tv_submit).performClick();
        // Waiting for both the server count of 1 and the cleared text field shows that the send
        // completed and the screen handled the success.
        assertTrue("sent", TestSupport.waitFor(() -> myFeedbacks().size() == 1
                && ((EditText) fb.findViewById(R.id.et_feedback)).getText().length() == 0));
        JieyiFeedback sent = myFeedbacks().get(0);
        assertEquals("挂号页面打不开", sent.body);
        assertEquals("one photo uploaded with it", 1, sent.archives.size());

        // The backend stub attaches the reply to the stored feedback and returns true when it
        // found the feedback by id.
        assertTrue(backendstub.BackendStub.data().replyFeedback(sent.id, "已修复，请重试"));

        // the message centre lists the reply among the system notices
        MassageListActivity centre = Robolectric.buildActivity(MassageListActivity.class).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.waterDropListView);
        assertTrue("the reply's group", TestSupport.waitFor(() -> TestSupport.texts(list).contains("系统通知")));
        View row = TestSupport.withText(list, "系统通知").get(0);
        // Climbs from the matched text view to the row that is a direct child of the list, since
        // that is the view whose click the list handles.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());

        // opening the group marks its messages read on the server
        MessageDetailActivity msgs = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        // Polls app/query until there is exactly one message and its readStatus is "1", the read
        // state set by opening the group.
        assertTrue("marked read", TestSupport.waitFor(() -> {
            ResultModel<ArrayList<JieyiMsg>> r = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiMsg.class, "app/query", new HashMap<String, Object>());
            return r.list != null && r.list.size() == 1 && "1".equals(r.list.get(0).readStatus);
        }));
        // and tells the home tab to refresh its badge
        assertTrue("badge refresh", TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> "com.dallavan.mhealthp.message.home".equals(i.getAction()))));
        // its subject: the feedback list with the reply
        msgs.findViewById(R.id.lin_public).performClick();
        // The public link of the message opens its subject, the feedback list, marked from=msg.
        Intent subject = shadowOf(msgs).getNextStartedActivity();
        assertEquals(MyFeedbacksActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("msg", subject.getStringExtra("from"));
        MyFeedbacksActivity mine = Robolectric.buildActivity(MyFeedbacksActivity.class, subject).setup().get();
        // Polls the whole view tree of the feedback list until the reply text has loaded.
        assertTrue("the reply", TestSupport.waitFor(() -> TestSupport.texts(TestSupport.root(mine)).contains("已修复，请重试")));
        assertNotNull(mine);
    }
}
