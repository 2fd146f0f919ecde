package com.dallavan.hcn.jieyi.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.app.tanklib.TPreferences;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.IMCache;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.LoadingActivity;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.constant.AVChatExtras;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * A doctor's chat message or video call announced by the IM service opens, through
 * LoadingActivity and the main tabs, the chat with the doctor or the call screen; leaving a call
 * going on shows the call kit's floating window, whose tap brings the call screen back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DoctorCallJobTest {
    private static final String NOTIFY = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final String DOCTOR = "doctor_zhang";
    private Context ctx;

    /** A message of the IM service, as its notification hands it over. */
    static class Msg implements IMMessage {
        public String getSessionId() {
            return DOCTOR;
        }

        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.P2P;
        }
    }

    @Before
    public void signedInToTheAppAndTheIm() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        TPreferences.getInstance().setStringData("agreement", "1");
        ((AppApplication) ctx).initThirdPartySdks();
        TestSupport.signIn(ctx, "13800004201", TestSupport.idNo(LocalDate.of(1980, 3, 4), 421), "钱一");
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        AppApplication.startImLogin();
        assertTrue("IM sign-in", TestSupport.waitFor(() -> IMCache.getAccount() != null));
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        AVChatProfile.getInstance().setAVChatting(false);
        // services of the app are created and bound as on a device
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void stubbedServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    /** The notification's intent through LoadingActivity (app already running): what it starts. */
    private Intent throughLoading(Intent notification) {
        LoadingActivity.firstLaunch = false;
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, notification).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertNull("the main tabs are started once", shadowOf(loading).getNextStartedActivity());
        assertTrue(loading.isFinishing());
        return next;
    }

    @Test
    public void chatNotificationOpensTheChatEvenOnAFreshStartOfTheTabs() {
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(new Msg());
        Intent next = throughLoading(new Intent(ctx, LoadingActivity.class).putExtra(NOTIFY, messages));

        // the process had no main tabs yet: they are created with the message
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertNotNull("no chat opened", chat);
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        P2PMessageActivity screen = Robolectric.buildActivity(P2PMessageActivity.class, chat).setup().get();
        assertEquals(DOCTOR, screen.titleText.getText().toString());

        // an empty list of messages opens the tabs alone
        Intent empty = throughLoading(new Intent(ctx, LoadingActivity.class).putExtra(NOTIFY, new ArrayList<IMMessage>()));
        assertFalse(empty.hasExtra(NOTIFY));
    }

    /** The floating window over the screen (null when none). */
    private static View floatingWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.small_size_preview) != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the floating window showing the own preview: the call screen it brings back. */
    private Intent tapFloatingWindow() {
        shadowOf(Looper.getMainLooper()).idle();
        View window = floatingWindow();
        assertNotNull("no floating window", window);
        View small = window.findViewById(R.id.small_size_preview);
        assertEquals(View.VISIBLE, small.getVisibility());
        small.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf((Application) ctx).getNextStartedActivity();
        assertNotNull("no call screen back", back);
        assertEquals(AVChatActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    @Test
    public void callNotificationOpensTheCallScreenAndTheFloatingWindow() {
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = tabs.get();
        shadowOf(main).clearNextStartedActivities();

        // the doctor calls: the kit opens its call screen from the app in front
        AVChatActivity.incomingCall(DOCTOR);
        assertEquals(AVChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the user left it and taps the call's notification
        Intent n = new Intent(ctx, AVChatKit.getAvChatOptions().entranceActivity)
                .putExtra("INTENT_ACTION_AVCHAT", true).putExtra(AVChatExtras.EXTRA_FROM_NOTIFICATION, true);
        tabs.newIntent(throughLoading(n));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertNotNull("no call screen", call);
        assertEquals(AVChatActivity.class.getName(), call.getComponent().getClassName());

        ActivityController<AVChatActivity> c = Robolectric.buildActivity(AVChatActivity.class, call).setup();
        AVChatActivity screen = c.get();
        assertEquals(DOCTOR, screen.nameText.getText().toString());
        screen.answerButton.performClick();
        assertEquals("通话中", screen.stateText.getText().toString());

        // home in the call: the floating window shows; a tap on it brings the screen back
        c.userLeaving().pause().stop();
        tapFloatingWindow();
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // back in the call: the window again; a tap opens the screen anew, still in the call
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
        screen = Robolectric.buildActivity(AVChatActivity.class, tapFloatingWindow()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("通话中", screen.stateText.getText().toString());

        screen.hangUpButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatingWindow());
        assertTrue(shadowOf((Application) ctx).getBoundServiceConnections().isEmpty());
        assertTrue(screen.isFinishing());
        assertFalse(AVChatProfile.getInstance().isAVChatting());
        // a late tap on the call's notification opens no call screen
        tabs.newIntent(throughLoading(n));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
