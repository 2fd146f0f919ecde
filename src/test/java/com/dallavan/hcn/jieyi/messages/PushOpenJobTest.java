/*
 * Feeds OpenClickActivity the intent a tapped push notification brings and reads what it starts
 * next. A payload arrives either as the intent's data URI or as the JMessageExtra string extra;
 * both carry the same JSON, and its n_extras.action selects the screen. An action without a screen
 * of its own, and a payload with no n_extras, both fall back to MainTabActivity, while an intent
 * with no payload starts nothing.
 */
package com.dallavan.hcn.jieyi.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.app.queue.JieyiQueueActivity;
import com.dallavan.hcn.jieyi.activity.jpush.OpenClickActivity;
import com.dallavan.hcn.jieyi.activity.navigation.NavigationActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A tapped push notification (the vendor channel's data URI, or the JMessageExtra extra)
 * opens the screen its n_extras.action names, with the payload and from=push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushOpenJobTest {

    /**
     * Sets the activity up with the given intent and returns the next started intent, or null when
     * it started none.
     */
    private Intent open(Intent in) {
        ActivityController<OpenClickActivity> c = Robolectric.buildActivity(OpenClickActivity.class, in).setup();
        return shadowOf(c.get()).getNextStartedActivity();
    }

    /**
     * Builds the push JSON with msg_id, n_title and an n_extras object holding the action and a
     * fixed extra; for example, payload("location") makes n_extras.action "location".
     */
    private static String payload(String action) {
        return "{\"msg_id\":\"1\",\"n_title\":\"提醒\",\"n_extras\":{\"action\":\"" + action + "\",\"extra\":\"x\"}}";
    }

    @Test
    public void actionPicksTheScreenAndThePayloadGoesAlong() {
        // The data-URI form: action register opens JieyiQueueActivity with from=push, the parsed
        // JieyiPush under "push", and FLAG_ACTIVITY_NEW_TASK.
        Intent queue = open(new Intent().setData(Uri.parse(payload("register"))));
        assertEquals(JieyiQueueActivity.class.getName(), queue.getComponent().getClassName());
        assertEquals("push", queue.getStringExtra("from"));
        assertEquals("register", ((JieyiPush) queue.getSerializableExtra("push")).action);
        assertTrue((queue.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent nav = open(new Intent().putExtra("JMessageExtra", payload("location")));
        assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());

        // news has no screen of its own here and lands on the main tabs.
        Intent other = open(new Intent().putExtra("JMessageExtra", payload("news")));
        assertEquals(MainTabActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void aPayloadWithoutExtrasOpensTheMainScreen() {
        Intent main = open(new Intent().setData(Uri.parse("{\"msg_id\":\"2\",\"n_title\":\"提醒\"}")));
        assertNotNull("a screen opens", main);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aClickWithoutPayloadOpensNothing() {
        // With neither a data URI nor a JMessageExtra extra, nothing is started.
        assertNull(open(new Intent()));
    }
}
