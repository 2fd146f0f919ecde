/*
 * Drives three account screens end to end under Robolectric against a backend started once for the
 * class. The tests cover changing the bound phone over two SMS-code steps, viewing and saving
 * personal info, and starting the customer service call only after the phone permission is
 * granted. The first two tests sign in through TestSupport and copy the stored user and token into
 * AppApplication's static fields, which the @Before hook clears. Each screen is reached by a click
 * and then built from the intent the previous screen started. Asynchronous results are polled with
 * TestSupport.waitFor while the paused main looper is advanced by hand.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.my.JieyiUserInfoActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingAccountActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingPhoneActivity;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.view.CommonDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/**
 * Settings → account → change the bound phone (SMS codes, person/update), Mine → info row →
 * personal info (person/info, person/update) and Mine → customer service call.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountInfoJobTest {

    /**
     * Runs once before any test, so all three tests share one backend; stop() shuts it down after
     * the last one.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    /**
     * AppApplication.currentUser is static and outlives a test in the same JVM; clearing it keeps
     * one test's user out of the next, and the call test runs with no session.
     */
    @Before
    public void noSession() {
        AppApplication.currentUser = null;
    }

    /**
     * The identity number is built from a fixed birth date and seq, so each test gets its own; the
     * stored user and JWT are then copied into the same static fields a real login fills.
     */
    private static void signIn(String phone, int seq) {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1979, 5, 6), seq), "赵小六");
        AppApplication.currentUser = LocalDataUtil.getInstance().getUser();
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
    }

    /**
     * Reads the account record from the backend's own data, so assertions see what the server
     * stored and not what the app cached; after the phone change the record is still looked up
     * under the old number.
     */
    private static JSONObject account(String phone) {
        return backendstub.BackendStub.data().user(phone);
    }

    /**
     * getNextStartedActivity consumes the intent, so each transition can be opened only once;
     * building the activity from that intent passes on whatever extras the source screen put in
     * it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static void settle() {
        // With the looper paused, delayed posts never run on their own; two seconds of fake time
        // let the step change finish before p.step or the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the step animation
    }

    private static MainTabActivity mine() {
        // Picasso's content provider is set up before the main screen is built, and lay5 switches
        // to the Mine tab.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.lay5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent started during startup, so that open() afterwards sees only the
        // intent from the click under test.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    @Test
    public void changeBoundPhoneWithSmsCodes() {
        signIn("13900000701", 71);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_account).performClick();
        SettingAccountActivity account = open(settings, SettingAccountActivity.class);
        account.findViewById(R.id.layout2).performClick();
        SettingPhoneActivity p = open(account, SettingPhoneActivity.class);

        // step 1: the old phone gets a code
        p.findViewById(R.id.btn_vertify_msg).performClick();
        // After the first button the screen is on step 1, with the old phone already filled in
        // from the signed-in user.
        settle();
        assertEquals(1, p.step);
        assertEquals("13900000701", p.phoneEdit1.getText().toString());
        // Next with an empty code is refused on the screen with a toast.
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("验证码不能为空，请输入", ShadowToast.getTextOfLatestToast());
        p.checkCodeButton1.performClick();
        // codeSent turns true once the code request returns; only then does the backend hold a
        // code for that phone.
        assertTrue(TestSupport.waitFor(() -> p.codeSent));
        // lastValidCode reads the code the backend issued for the phone, as the user would read it
        // from the SMS.
        p.codeEdit1.setText(backendstub.BackendStub.lastValidCode("13900000701"));
        p.findViewById(R.id.tv_next).performClick();
        // This waitFor result is not asserted; the assertEquals after settle is what catches a
        // step that never advanced.
        TestSupport.waitFor(() -> p.step == 2);
        settle();
        assertEquals(2, p.step);

        // step 2: rules on the new phone, then its code
        p.phoneEdit2.setText("13900000701");
        // Asking for a code for the phone that is already bound is refused with a toast.
        p.checkCodeButton2.performClick();
        assertEquals("输入号码和原手机号相同！", ShadowToast.getTextOfLatestToast());
        p.phoneEdit2.setText("1390000");
        p.codeEdit2.setText("1234");
        p.newPwdEdit.setText("new12345");
        // The code and new password are filled in, so the refusal shows that the seven-digit phone
        // itself fails the rule.
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("手机号不符合规则，请重新输入", ShadowToast.getTextOfLatestToast());
        p.phoneEdit2.setText("13900000702");
        // codeSent is still true from step 1; without this reset, waitFor would pass at once even
        // if no second code had been sent.
        p.codeSent = false;
        p.checkCodeButton2.performClick();
        assertTrue(TestSupport.waitFor(() -> p.codeSent));
        String code = backendstub.BackendStub.lastValidCode("13900000702");
        // The server rejects a wrong code: the screen stays open and the stored phone keeps its
        // old value.
        p.codeEdit2.setText("wrong" + code);
        p.findViewById(R.id.tv_next).performClick();
        assertTrue(TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(p.isFinishing());
        assertEquals("13900000701", account("13900000701").getString("telePhoneNo"));

        // With the right code the screen finishes, and both the server record (still keyed by the
        // old phone) and the locally stored user hold the new number.
        p.codeEdit2.setText(code);
        p.findViewById(R.id.tv_next).performClick();
        assertTrue("phone not changed", TestSupport.waitFor(p::isFinishing));
        assertEquals("修改手机成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000702", account("13900000701").getString("telePhoneNo"));
        assertEquals("13900000702", LocalDataUtil.getInstance().getUser().telePhoneNo);
        // Delivers the RESULT_OK a finished phone screen returns to the account screen, whose
        // phone row must then show the new number.
        shadowOf(account).receiveResult(new Intent(account, SettingPhoneActivity.class), Activity.RESULT_OK, null);
        assertEquals("13900000702", ((TextView) account.findViewById(R.id.tv_phone_num)).getText().toString());
    }

    @Test
    public void personalInfoShownMaskedAndSaved() {
        signIn("13900000801", 81);
        MainTabActivity main = mine();
        // currentFragment is the Mine tab here, and its info row opens the personal info screen.
        main.currentFragment.getView().findViewById(R.id.info).performClick();
        JieyiUserInfoActivity info = open(main, JieyiUserInfoActivity.class);
        // The info screen loads the user asynchronously, so its fields are read only after
        // info.user is set.
        assertTrue(TestSupport.waitFor(() -> info.user != null));
        // Name, phone and identity number are shown masked: the middle character, the middle four
        // digits, and part of the ID.
        assertEquals("赵*六", info.nameEdit.getText().toString());
        assertEquals("139****0801", info.phoneText.getText().toString());
        assertTrue(info.identityEdit.getText().toString().contains("*"));

        // The action bar text acts as the save button; with nothing edited it only answers with a
        // toast that there is nothing to change.
        info.actionBar.findViewById(R.id.actionbar_text).performClick();
        assertEquals("没有信息修改", ShadowToast.getTextOfLatestToast());

        // Only address and email change, so after saving, the untouched masked name and ID must
        // not overwrite the stored real values with their masked text.
        info.addressEdit.setText("上海市黄浦区1号");
        info.emailEdit.setText("zhao@example.com");
        info.actionBar.findViewById(R.id.actionbar_text).performClick();
        assertTrue(TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject saved = account("13900000801");
        assertEquals("上海市黄浦区1号", saved.getString("address"));
        assertEquals("zhao@example.com", saved.getString("email"));
        assertEquals("masked fields keep their stored values", "赵小六", saved.getString("realName"));
        assertEquals(TestSupport.idNo(LocalDate.of(1979, 5, 6), 81), saved.getString("identifyNo"));
        // The locally stored user gets the new email as well.
        assertEquals("zhao@example.com", LocalDataUtil.getInstance().getUser().email);

        // A retyped name is no longer masked and is saved as typed; the server record is polled
        // because no toast is checked here.
        info.nameEdit.setText("赵晓六");
        info.actionBar.findViewById(R.id.actionbar_text).performClick();
        assertTrue("retyped name saved", TestSupport.waitFor(() -> "赵晓六".equals(account("13900000801").getString("realName"))));
    }

    @Test
    public void customerServiceCallNeedsThePhonePermission() {
        // No user is signed in for this test; only the Mine tab and its customer service row are
        // needed.
        MainTabActivity main = mine();
        main.currentFragment.getView().findViewById(R.id.rl_customer).performClick();
        // Two confirmations come first, the activity's own alert and then a CommonDialog; its
        // positive button leads to the permission request with code 101.
        main.alertDialog.findViewById(R.id.tv_confirm).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every started intent and checks that none is a call while the permission is still
        // missing.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse("no call before the grant", Intent.ACTION_CALL.equals(i.getAction()));
        }
        // The grant is made both in the shadow application, so a permission check passes, and by
        // calling the result callback directly; the activity must then start ACTION_CALL to the
        // service number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }
}
