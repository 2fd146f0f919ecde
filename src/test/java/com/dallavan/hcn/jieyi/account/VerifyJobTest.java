/*
 * Drives the real-name dialog end to end under Robolectric against the backend started for the
 * class. The single test signs in a user, clears its identifyNo, installs the session in
 * AppApplication, and then shows the dialog from VerficationSingleton over a SettingActivity host.
 * The ID type picker runs as a separate DicActivity, and the test hands its result back to the
 * host with receiveResult. After the SMS code, saving updates both AppApplication.currentUser and
 * the user stored through LocalDataUtil, and the dialog is released.
 */
package com.dallavan.hcn.jieyi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.dialog.VerficationDialog;
import com.dallavan.hcn.jieyi.dialog.VerficationSingleton;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;

/**
 * The real-name dialog (VerficationDialog) picks the ID type in DicActivity, sends the SMS
 * code and saves name and ID (person/saveIdentifyNo) to the account.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VerifyJobTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    @Test
    public void pickIdTypeAndSaveTheIdWithSmsCode() {
        JieyiUser user = TestSupport.signIn(RuntimeEnvironment.getApplication(), "13900000702", TestSupport.idNo(LocalDate.of(1980, 1, 2), 7), "赵六");
        // With identifyNo null, the final wait can only pass once the save writes the new number
        // back.
        user.identifyNo = null;
        AppApplication.currentUser = user;
        AppApplication.loginToken = LocalDataUtil.getInstance().getJwtToken();
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The dialog exists and shows only after the main looper is idled.
        VerficationSingleton.getInstance().show(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The singleton keeps the dialog it showed; the test reaches the dialog's views through
        // it.
        VerficationDialog dialog = VerficationSingleton.getInstance().dialog;
        assertTrue(dialog.getDialog().isShowing());

        // ID type through the dictionary picker, its result passed back through the host
        dialog.cardTypeView.performClick();
        // The type click starts DicActivity for a result from the host activity.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DicActivity.class.getName(), pick.getComponent().getClassName());
        DicActivity dic = Robolectric.buildActivity(DicActivity.class, pick).setup().get();
        ListView list = dic.findViewById(com.app.tanklib.R.id.listView);
        // Choosing the first entry finishes the picker with RESULT_OK and the ChoiceItem under
        // "result".
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(dic.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dic).getResultCode());
        ChoiceItem chosen = (ChoiceItem) shadowOf(dic).getResultIntent().getSerializableExtra("result");
        // Results are not routed between activities here by themselves; this passes the picker's
        // result to the host, which forwards it to the dialog, as the next check shows.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(dic).getResultIntent());
        assertEquals(chosen.itemName, dialog.cardTypeView.getText().toString());

        // Birth date and seq differ from those used at sign-in, so the saved number is a new one.
        String idNo = TestSupport.idNo(LocalDate.of(1991, 5, 6), 71);
        dialog.nameInput.setText("钱七");
        dialog.identifyNoInput.setText(idNo);
        // Read before the code click, so the wait below detects a newly issued code.
        String used = backendstub.BackendStub.lastValidCode(user.telePhoneNo);
        dialog.checkCodeView.performClick();
        assertTrue(TestSupport.waitFor(() -> !used.equals(backendstub.BackendStub.lastValidCode(user.telePhoneNo))));
        dialog.verificationCodeInput.setText(backendstub.BackendStub.lastValidCode(user.telePhoneNo));
        dialog.sureView.performClick();
        // The save is asynchronous; success writes the number into the session user.
        assertTrue("not verified", TestSupport.waitFor(() -> idNo.equals(AppApplication.currentUser.identifyNo)));
        assertEquals(idNo, LocalDataUtil.getInstance().getUser().identifyNo);
        // After dismissal the dialog's getDialog() returns null.
        assertNull(dialog.getDialog());
    }
}
