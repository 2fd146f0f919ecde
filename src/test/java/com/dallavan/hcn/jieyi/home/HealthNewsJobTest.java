/*
 * Walks the health news from the home grid with no user signed in. Opening the news entry shows a
 * pager of category pages whose first page lists articles. waitWithFrames advances the main
 * looper's clock while waiting, so the pager lays out and the list fills. The test then clicks a
 * title, builds the detail screen from the intent that started, and checks the article's text
 * before going back home.
 */
package com.dallavan.hcn.jieyi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.service.healthyNews.JieyiNewsDetailActivity;
import com.dallavan.hcn.jieyi.fragment.JieyiHomeFragment;
import com.dallavan.hcn.jieyi.fragment.JieyiNewsFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNew;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The health news from the home grid: one page per category (GetNewsTypes), the articles of a
 * category (GetNews), one article opened on its detail screen, and 首页 back to the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthNewsJobTest {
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
    }

    /** Like TestSupport.waitFor, with the main looper's clock running, so the pager lays out its pages. */
    private static boolean waitWithFrames(BooleanSupplier cond) {
        // Ten seconds of real time bound the wait.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advancing the looper clock by 20 ms runs delayed tasks such as layout passes, which
            // plain idling would leave pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep lets background threads deliver their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed rather than rethrowing.
                return false;
            }
        }
        return true;
    }

    @Test
    public void newsOfACategoryOpenOnTheirDetailScreen() {
        // Signed out, so the news is reached without an account.
        AppApplication.currentUser = null;
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        JieyiHomeFragment home = (JieyiHomeFragment) main.fragments.get(0);
        home.onItemClick(home.entranceView, R.drawable.s6_entrance_news);
        ShadowLooper.idleMainLooper();
        JieyiNewsFragment news = (JieyiNewsFragment) main.currentFragment;
        View root = TestSupport.root(main);
        assertTrue("the first category's articles",
                waitWithFrames(() -> TestSupport.texts(root).contains("秋冬季节如何预防流感")));
        // At least two category pages must be present.
        assertTrue(news.viewPager.getAdapter().getCount() >= 2);

        List<View> title = TestSupport.withText(root, "秋冬季节如何预防流感");
        View v = title.get(0);
        // The title text itself may not be clickable; performClick returns false without a
        // listener, so the loop climbs to the ancestor that handles it.
        while (!v.performClick()) {
            v = (View) v.getParent();
        }
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(JieyiNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article travels under key2 as a JieyiNew.
        assertEquals("秋冬季节如何预防流感", ((JieyiNew) detail.getSerializableExtra("key2")).Title);

        JieyiNewsDetailActivity page = Robolectric.buildActivity(JieyiNewsDetailActivity.class, detail).setup().get();
        String shown = TestSupport.texts(TestSupport.root(page));
        // The detail screen must show both the title and the hospital named in the article.
        assertTrue(shown, shown.contains("秋冬季节如何预防流感") && shown.contains("市第一人民医院"));

        // lay1 is the home tab.
        main.findViewById(R.id.lay1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("首页 brings the grid back", home.isVisible());
    }
}
