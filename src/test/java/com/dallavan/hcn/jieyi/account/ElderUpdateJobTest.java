/*
 * Covers the elder style switch and the in-app update flow against the test backend. The first
 * test follows the app style the server stores for each login name. Choosing the elder version at
 * start sets it to 1 and opens the elder web page, and the page's goToDefault bridge call sets it
 * back to 0. With 0, neither the version dialog nor the page opens at start until Mine's row turns
 * the style on again. The second test checks for updates before and after a version is published,
 * downloads the package over TLS after two failed attempts, and asks for the unknown-sources
 * setting before installing; it also reads release notes from the last check and from the server.
 * Started activities are read from the shadow application's queue, and page() consumes from it, so
 * the order of calls matters.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.activity.my.set.AboutActivity;
import com.dallavan.hcn.jieyi.activity.my.set.UpdateExplainActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.VersionModel;
import com.dallavan.hcn.jieyi.update.UpdateVersion;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;

/** Elder mode (at start, from Mine, back by the page's goToDefault) and the update (check, download, install, notes). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ElderUpdateJobTest {
    /**
     * Shadow of the application, replaced in setUp; the tests read started activities from its
     * queue.
     */
    private ShadowApplication app;

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Before
    public void setUp() {
        AppApplication.currentUser = null;
        // Picasso's provider is set up once per test, before any MainTabActivity is built.
        app = shadowOf(getApplication());
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private static String signIn(String phone, int seq) {
        // The identity number is returned because the elder page's URL must end with it.
        String id = TestSupport.idNo(LocalDate.of(1950, 1, 2), seq);
        TestSupport.signIn(getApplication(), phone, id, "孙老");
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
        return id;
    }

    private static String style() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("loginName", AppApplication.currentUser.loginName);
        // Reads the current user's stored style with the same request the app sends; it needs a
        // signed-in currentUser, and a response without data fails with a NullPointerException.
        ResultModel<VersionModel> r = HttpApiJieyi.postMapList(getApplication(), VersionModel.class, "appStyle/queryAppStyle", map);
        return r.data.getStyle();
    }

    /** The next WebViewActivity started (others skipped), or null. */
    private Intent page() {
        // The one-element array lets the lambda keep the intent it finds. Each poll drains the
        // queue until a WebViewActivity intent shows up and drops every other intent; if none
        // comes before waitFor gives up, null is returned, which the test uses to show that
        // nothing opened.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent i; found[0] == null && (i = app.getNextStartedActivity()) != null; ) {
                found[0] = WebViewActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private MainTabActivity mine() {
        // Startup intents are left in the queue here, so page() can see what the start itself
        // opened.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.lay5).performClick();
        // Lets 600 ms of fake time pass so that the next click on a Mine row is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // row click guard
        return main;
    }

    private static void confirm(BaseActivity a) {
        // Fails if the previous action did not bring up the activity's alert dialog, then accepts
        // it.
        assertTrue(a.alertDialog.isShowing());
        a.alertDialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void elderModeAtStartFromMineAndBack() throws Exception {
        String id = signIn("13900004801", 481);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // A fresh user with no stored style gets the version dialog at start; choosing the elder
        // version opens the web page with the identity number in its URL and the elder title, and
        // the server then stores style 1.
        assertTrue(TestSupport.waitFor(() -> main.versionDialog != null && main.versionDialog.isShowing()));
        main.versionDialog.findViewById(R.id.tv_elder_version).performClick();
        Intent elder = page();
        assertTrue(elder.getStringExtra("url").endsWith("jy-old-h5/#/index?identifyNo=" + id) && "长辈版".equals(elder.getStringExtra("title")));
        assertEquals("1", style());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, elder).setup().get();
        // Fetches the JavaScript object registered as "android" on the shadow WebView and calls
        // goToDefault by reflection, as page script would; its confirmation must be accepted
        // before the page finishes and the style goes back to 0.
        Object bridge = shadowOf(web.webView).getJavascriptInterface("android");
        Method back = bridge.getClass().getMethod("goToDefault");
        back.setAccessible(true);
        back.invoke(bridge);
        confirm(web);
        assertTrue(TestSupport.waitFor(web::isFinishing));
        assertEquals("0", style());

        // style 0: the start opens neither; Mine → 长辈版 does
        MainTabActivity again = mine();
        // With style 0 a fresh start opens no page and leaves versionDialog null; page() returns
        // null only after waitFor's limit has passed.
        assertNull(page());
        assertNull(again.versionDialog);
        // The rl_slb row asks for confirmation, opens the page and sets style 1, after which a new
        // start opens the page by itself.
        again.currentFragment.getView().findViewById(R.id.rl_slb).performClick();
        confirm(again);
        assertNotNull(page());
        assertEquals("1", style());
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertNotNull("style 1 opens it at start", page());
    }

    private static void trust(String store) throws Exception {
        // A null store clears both properties and so returns to the JVM's default trust store.
        if (store == null) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        } else {
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", "backendstub");
        }
        // Nulling the provider's static default trust manager forces the next TLS connection to
        // build one from the current properties.
        java.lang.reflect.Field f = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
        f.setAccessible(true);
        f.set(null, null); // Robolectric's TLS provider caches it
    }

    @Test
    public void updateCheckDownloadInstallAndNotes() throws Exception {
        signIn("13900005401", 541);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_update).performClick();
        // With nothing published, the check ends with the up-to-date toast.
        assertTrue(TestSupport.waitFor(() -> "已是最新版,无需更新!".equals(ShadowToast.getTextOfLatestToast())));

        // A 40,000-byte package is published as version 1.1 with notes, so the second check must
        // open the update dialog showing that version and those notes.
        byte[] apk = new byte[40000];
        backendstub.BackendStub.data().publishVersion("com.dallavan.hcn.jieyi", "1.1", "修复若干问题", apk);
        settings.findViewById(R.id.rl_update).performClick();
        assertTrue(TestSupport.waitFor(() -> settings.checkVersionTask.getUpdateVersion().dialog != null));
        UpdateVersion uv = settings.checkVersionTask.getUpdateVersion();
        String shown = TestSupport.texts(uv.dialogView);
        assertTrue(shown, shown.contains("版本号：1.1\n") && shown.contains("修复若干问题"));
        // The cancel button is hidden, so the user cannot dismiss the update.
        assertEquals("major: no cancel", View.GONE, uv.cancelButton.getVisibility());

        // The trust store and storage permission are set for the downloads only, and finally
        // restores the default trust store even when an assertion fails.
        trust(backendstub.BackendStub.tlsKeyStore());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // a download the server fails (its file gone) leaves the choice to try again
            String url = uv.apkVersion.url;
            // Appending "0" asks for a file the server does not have; after the failure,
            // downloading must drop and the choose layout must come back so the user can try
            // again.
            uv.apkVersion.url = url + "0";
            uv.sureButton.performClick();
            assertTrue("no retry", TestSupport.waitFor(() -> !uv.downloading && uv.chooseLayout.getVisibility() == View.VISIBLE));
            // so does one that the network drops (no server there)
            uv.apkVersion.url = "https://localhost:1/app.apk";
            // Nothing listens on localhost port 1, so the connection fails before any HTTP
            // response arrives.
            uv.sureButton.performClick();
            assertTrue("no retry after a network failure", TestSupport.waitFor(() -> !uv.downloading && uv.chooseLayout.getVisibility() == View.VISIBLE));
            // The original URL then downloads in full, and downloaded is the flag that is polled.
            uv.apkVersion.url = url;
            uv.sureButton.performClick();
            assertTrue("not downloaded", TestSupport.waitFor(() -> uv.downloaded));
        } finally {
            trust(null);
        }
        File file = new File(uv.savePath, "app-jieyi-release.apk");
        // The saved file must equal the published bytes; since installs are not allowed yet, the
        // first intent asks the user to allow unknown app sources.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.getNextStartedActivity().getAction());
        shadowOf(settings.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, the same button starts a VIEW intent for the package, with a
        // content URI built from the save directory's name.
        uv.sureButton.performClick();
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertEquals("content://com.dallavan.hcn.jieyi.provider/external_files/" + file.getParentFile().getName() + "/app-jieyi-release.apk", install.getDataString());

        // about → notes: the last check's, else the server's list
        settings.findViewById(R.id.rl_about).performClick();
        // The about screen's notes entry opens UpdateExplainActivity, which at first shows the
        // notes kept from the last check.
        Robolectric.buildActivity(AboutActivity.class, app.getNextStartedActivity()).setup().get().findViewById(R.id.ll_explain).performClick();
        Intent notes = app.getNextStartedActivity();
        TextView info = Robolectric.buildActivity(UpdateExplainActivity.class, notes).setup().get().findViewById(R.id.tv_info);
        assertEquals("修复若干问题", info.getText().toString());
        // Emptying version_info makes a second screen, built from the same intent, load the
        // server's full list, which starts with 1.1 and also contains 1.0.
        TPreferences.getInstance().setStringData("version_info", "");
        TextView all = Robolectric.buildActivity(UpdateExplainActivity.class, notes).setup().get().findViewById(R.id.tv_info);
        assertTrue(TestSupport.waitFor(() -> all.getText().toString().startsWith("版本：1.1") && all.getText().toString().contains("版本：1.0")));

        // the main tabs check on resume (agreement given)
        TPreferences.getInstance().setStringData("agreement", "1");
        // With the agreement set, a fresh main screen runs its own check and shows the update
        // dialog, since 1.1 is still published.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> main.versionTask.getUpdateVersion().dialog != null
                && main.versionTask.getUpdateVersion().dialog.isShowing()));
    }
}
