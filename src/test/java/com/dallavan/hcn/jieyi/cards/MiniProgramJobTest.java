package com.dallavan.hcn.jieyi.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.dialog.SelectSmallProgramDialog;
import com.dallavan.hcn.jieyi.fragment.JieyiCardsFragment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * With the card wallet's voucher, a medical-insurance card's QR button hands off to the insurance
 * mini-program (own ID only); the Alipay choice opens the alipays:// link, a missing app is told.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramJobTest {
    private JieyiUser user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Uses the 136 prefix with a clock tail in 10000000..99999999, which gives an 11-digit
        // phone.
        String phone = "136" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        user = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1979, 1, 2), (int) (System.nanoTime() % 900) + 100), "顾明");
    }

    /** The row of cardNo in the wallet, after it loaded: {page, row view's QR button}. */
    private static Object[] qrButton(JieyiCardActivity a, String cardNo) {
        for (JieyiCardsFragment f : a.mFragments) {
            if (f.getRecyclerAdapter() == null) {
                continue;
            }
            List<?> items = f.getRecyclerAdapter().items;
            for (int i = 0; i < items.size(); i++) {
                if (cardNo.equals(((JieyiCard) items.get(i)).cardNo)) {
                    // The list is measured and laid out at a fixed 1080×1920 so that the row gets
                    // a view holder; without layout, findViewHolderForAdapterPosition has nothing
                    // to return.
                    f.getRefreshView().getRefreshableView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    f.getRefreshView().getRefreshableView().layout(0, 0, 1080, 1920);
                    android.support.v7.widget.RecyclerView.ViewHolder h = f.getRefreshView().getRefreshableView().findViewHolderForAdapterPosition(i);
                    // Returns null if the row still has no holder after layout; the waitFor
                    // callers then poll again.
                    return h == null ? null : new Object[]{f, h.itemView.findViewById(R.id.iv_qr_code)};
                }
            }
        }
        return null;
    }

    @Test
    public void ownInsuranceCardOpensTheVoucherMiniProgram() {
        String own = "SH" + System.nanoTime() % 100000000;
        String other = "SX" + System.nanoTime() % 100000000;
        // Both cards are of cardType "2" and differ only in the ID number: the user's own versus a
        // relative's, born 2015.
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), own, "2", "顾明", user.identifyNo);
        TestSupport.bindCard(RuntimeEnvironment.getApplication(), other, "2", "顾小明", TestSupport.idNo(LocalDate.of(2015, 6, 1), 123));
        JieyiCardActivity a = Robolectric.buildActivity(JieyiCardActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> qrButton(a, own) != null && qrButton(a, other) != null));

        // someone else's insurance card: refused
        ((View) qrButton(a, other)[1]).performClick();
        assertTrue(a.alertDialog.isShowing());
        assertEquals("非本人账号不能获取电子医保凭证", ((TextView) a.alertDialog.findViewById(R.id.tv_content)).getText().toString());
        a.alertDialog.dismiss();

        // the owner's: the mini-program choice, type 1 (voucher)
        Object[] row = qrButton(a, own);
        ((View) row[1]).performClick();
        // The dialog belongs to the page that owns the row; programType 1 brings up the voucher
        // explanation.
        SelectSmallProgramDialog d = ((JieyiCardsFragment) row[0]).smallProgramDialog;
        assertTrue(d.isShowing());
        assertEquals(1, d.programType);
        assertTrue(d.explanationView.getText().toString().contains("电子医保凭证"));

        // no Alipay on the phone: told, the dialog stays
        d.zfbProgramView.performClick();
        assertEquals("未安装支付宝，无法完成跳转！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(d.isShowing());

        // with Alipay: the mini-program link is opened and the dialog closes
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registering a package under this name with the shadow PackageManager makes it count as
        // installed for the next click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        d.zfbProgramView.performClick();
        // The started intent is read from the application's shadow, not from the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().startsWith("alipays://platformapi/startapp?appId="));
        assertFalse(d.isShowing());
    }

    @Test
    public void cardCreationHandOffCarriesThePatient() {
        // Built directly with type 5 instead of through a card row; setParams, called after show,
        // supplies the query the link must carry.
        SelectSmallProgramDialog d = new SelectSmallProgramDialog(Robolectric.buildActivity(JieyiCardActivity.class).setup().get(), 5);
        d.show();
        d.setParams("type=createCardAndRecord&identityNo=" + user.identifyNo + "&patientName=顾明&token=t");
        assertTrue(d.explanationView.getText().toString().contains("线上建卡"));
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        d.zfbProgramView.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(open.getDataString().contains("page=pack_patient_medical_card/pages/nav_create_record/nav_create_record&query="));
        // The params are URL-encoded into the link's query, so '=' appears there as %3D.
        assertTrue(open.getDataString().contains("identityNo%3D" + user.identifyNo));
    }
}
