/*
 * One Robolectric test walks the shared web page screen end to end: it loads the same portal
 * address logged out and then logged in, to show the session token is appended only with a
 * session, and checks that the "android" JavaScript interface is dropped on another site and
 * restored on going back. It then calls the bridge's goToVideo by reflection, follows the intent
 * it starts into YoukuPlayActivity, and after the player is destroyed polls the backend's logs for
 * the watch entry. Session state lives in static AppApplication fields, which the test clears and
 * fills by hand.
 */
package com.dallavan.hcn.jieyi.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.YoukuPlayActivity;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

/**
 * The shared H5 container: a page opened with the session token and the "android" bridge,
 * and the bridge's goToVideo, which plays a video and logs the watch on close.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerJobTest {
    /**
     * Application context, set before the test and used for signing in.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    @Test
    public void pageGetsTheTokenAndTheBridgeOpensAVideo() throws Exception {
        // Both statics are cleared so a session left by an earlier test in the same process cannot
        // add a token to the first load.
        AppApplication.loginToken = null;
        AppApplication.currentUser = null;
        String url = "https://portal.example/mhH5/operationManual";
        // logged out: the manual opens as it is
        WebViewActivity out = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "操作手册").putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf(out.webView).getLastLoadedUrl());

        TestSupport.signIn(ctx, "13800006201", TestSupport.idNo(LocalDate.of(1990, 5, 6), 621), "吴十");
        // currentUser is filled from local storage by hand; loginToken is expected to have been
        // set by signIn itself, as the next assert checks.
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        assertNotNull(AppApplication.loginToken);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "操作手册").putExtra("url", url)).setup().get();
        // The address has no query of its own, so the token is added with "?token=".
        assertEquals(url + "?token=" + AppApplication.loginToken, shadowOf(page.webView).getLastLoadedUrl());
        // Kept for the later goToVideo call, which must work on the object captured here.
        Object bridge = shadowOf(page.webView).getJavascriptInterface("android");
        assertNotNull("the JS bridge", bridge);
        // another site's page gets no bridge; back on the page's own site it has it again
        shadowOf(page.webView).pushEntryToHistory(url);
        // The client's override hook is called directly, as the WebView would on a link to another
        // host, and the new entry is pushed to mimic the navigation.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://other.example/news");
        shadowOf(page.webView).pushEntryToHistory("https://other.example/news");
        assertNull(shadowOf(page.webView).getJavascriptInterface("android"));
        // Going back to the portal's own host must put the interface back.
        page.onBackPressed();
        assertNotNull(shadowOf(page.webView).getJavascriptInterface("android"));

        // the page asks for a video
        JSONObject video = new JSONObject();
        video.put("rId", "R7");
        video.put("videoId", "XNDk3");
        video.put("title", "洗手的正确方法");
        // Looked up by name on the bridge's runtime class and made accessible, since the test
        // cannot refer to that class; the single argument is the page's JSON text.
        java.lang.reflect.Method goToVideo = bridge.getClass().getMethod("goToVideo", String.class);
        goToVideo.setAccessible(true);
        goToVideo.invoke(bridge, video.toJSONString());
        // The intent goToVideo started, read from the activity's shadow queue.
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(YoukuPlayActivity.class.getName(), play.getComponent().getClassName());

        // The player is built from that very intent so it receives the extras the bridge set.
        ActivityController<YoukuPlayActivity> c = Robolectric.buildActivity(YoukuPlayActivity.class, play).setup();
        YoukuPlayActivity player = c.get();
        assertTrue(TestSupport.texts(TestSupport.root(player)).contains("洗手的正确方法"));
        // The player embeds the video id in HTML given to loadDataWithBaseURL rather than loading
        // an address.
        assertTrue(shadowOf(player.webView).getLastLoadDataWithBaseURL().data.contains("player.youku.com/embed/XNDk3"));
        // The watch is logged while the player shuts down, so the log is only looked for after
        // destroy, and polled because the request is asynchronous.
        c.pause().stop().destroy();
        assertTrue("the watch log", TestSupport.waitFor(() -> {
            // logs() returns a copy, so each poll reads a snapshot while new entries may still
            // arrive.
            for (JSONObject l : backendstub.BackendStub.data().logs()) {
                if ("R7".equals(l.getString("rId")) && "13800006201".equals(l.getString("personId"))) {
                    return true;
                }
            }
            return false;
        }));
    }
}
