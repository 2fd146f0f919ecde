/*
 * Checks the home banners fetched from the server and the Q&A robot entry, with no user signed in.
 * The server banners are in place once the pager adapter's count reads Integer.MAX_VALUE, and the
 * stored copy under "0101" tells which notice each page shows. clickBanner moves the pager to a
 * page, finds the child in view, waits out the tap debounce and clicks it, returning whatever
 * screen that started. The robot test opens its fragment from the grid and reads the permission
 * request the main screen made.
 */
package com.dallavan.hcn.jieyi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.adapter.JieyiBannerAdapter;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.fragment.QuestionAnswerFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Home banners from the server (a notice opens its page, the pharmacy mini-program needs WeChat,
 * the nursing banner asks for login first) and the Q&A robot page from the home grid (with its
 * permission request, and 首页 back to the grid).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAndRobotJobTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(ctx).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this JVM
        }
        // Cleared so every test here runs signed out, which is what sends the nursing banner to
        // login.
        AppApplication.currentUser = null;
    }

    private Intent clickBanner(MainTabActivity main, JieyiHomeFragment home, int page) throws Exception {
        // false jumps without animation, so the scroll position is final once the looper idles.
        home.bannerPager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        View shown = null;
        // The pager keeps neighbouring pages as children too; the one whose left edge equals the
        // scroll offset is the page in view.
        for (int i = 0; i < home.bannerPager.getChildCount(); i++) {
            View child = home.bannerPager.getChildAt(i);
            if (child.getLeft() == home.bannerPager.getScrollX()) {
                shown = child;
            }
        }
        assertNotNull("the page shown", shown);
        Thread.sleep(1100); // taps closer than 1 s apart are ignored
        shown.findViewById(R.id.iv_banner).performClick();
        // Null when the tap started no screen, as for the WeChat banner.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannersFromTheServerOpenTheirNoticeOrAskForLogin() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        // The wait passes only after the server fetch has landed and the adapter reports
        // Integer.MAX_VALUE.
        assertTrue("the server's banners", TestSupport.waitFor(() -> home.bannerPager.getAdapter().getCount() == Integer.MAX_VALUE));
        List<JieyiNotice> stored = LocalDataUtil.getInstance().getBanners("0101");
        // The banners are stored locally under the key "0101", three of them from the backend.
        assertEquals(3, stored.size());

        Intent page = clickBanner(main, home, 0);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The notice text goes to the web screen as content, with its title alongside.
        assertEquals(stored.get(0).content, page.getStringExtra("content"));
        assertEquals("就医须知", page.getStringExtra("title"));

        // 便民就医配药 goes to WeChat, which this phone lacks: told, nothing opens
        assertNull(clickBanner(main, home, 1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未安装微信"));

        Intent login = clickBanner(main, home, 2);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(100, login.getIntExtra("key1", 0));
    }

    @Test
    public void aBannerWithoutAnImageShowsTheBundledPicture() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        assertTrue("the server's banners", TestSupport.waitFor(() -> home.bannerPager.getAdapter().getCount() == Integer.MAX_VALUE));
        // A notice with an empty img string, to exercise the fallback picture.
        JieyiNotice notice = new JieyiNotice();
        notice.noticeId = "N0101009";
        notice.title = "就医须知";
        notice.img = "";
        ((JieyiBannerAdapter) home.bannerPager.getAdapter()).updateNotices(Arrays.asList(notice));
        ShadowLooper.idleMainLooper();
        // A single notice yields one page child.
        assertEquals(1, home.bannerPager.getChildCount());
        // A drawable is present even though no image address was given, which is the bundled
        // picture.
        assertNotNull(((ImageView) home.bannerPager.getChildAt(0).findViewById(R.id.iv_banner)).getDrawable());
    }

    @Test
    public void robotPageOpensAndAsksForItsPermissions() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        // Same grid click handler as the other entries, keyed by the robot's drawable id.
        home.onItemClick(home.entranceView, R.drawable.s6_entrance_robot);
        ShadowLooper.idleMainLooper();
        QuestionAnswerFragment robot = (QuestionAnswerFragment) main.currentFragment;
        assertTrue(shadowOf(robot.webView).getLastLoadedUrl().startsWith("https://clinc.iflyhealth.com/robot/"));
        // The main screen asks for permissions when the robot page opens; only RECORD_AUDIO is
        // checked among those asked.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));

        main.findViewById(R.id.lay1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("首页 brings the grid back", home.isVisible());
    }
}
