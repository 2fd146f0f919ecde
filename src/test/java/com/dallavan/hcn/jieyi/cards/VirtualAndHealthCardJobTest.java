/*
 * Drives two card flows end to end against the test backend, each run as a freshly signed-in user.
 * The first test creates a kiosk register request through o2o/create and opens the replace screen
 * on it. It walks the add-card form that the empty-list dialog leads to, returns to the replace
 * screen, and checks through o2o/query that the kiosk request now holds the new card. The second
 * opens the Mine tab, fills the electronic health card form, feeds its result back to the main
 * screen, and decodes the QR shown on the next tap. pick answers the choice screens in both tests,
 * while registerCode and query wrap the o2o calls of the first.
 */
package com.dallavan.hcn.jieyi.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ChoiceItem;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.common.CaptureActivity;
import com.dallavan.hcn.jieyi.activity.common.DicActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardAddElectronicActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardAddVirtualActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardReplaceVritualActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.fragment.MyFragmentJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiO2O;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A hospital kiosk's "register" code hands over to the replace screen, which creates the
 * Jieyi e-card for that hospital when there is none and sends the chosen card back through
 * o2o/update. Mine → 电子健康卡 registers the electronic health card from the user's profile,
 * and a second tap shows its QR.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAndHealthCardJobTest {
    /**
     * Signed-in user from setUp; its identifyNo is what the forms are expected to echo and what
     * the new cards carry.
     */
    private JieyiUser user;
    /**
     * Phone of that user, also the key under which the stub backend records the SMS codes it
     * sends.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The remainder lies in 0..89999999, so adding 10000000 always gives eight digits and an
        // eleven-digit number: a microsecond count of 123456789012 leaves 66789012, giving
        // 13776789012. A fresh number per run keeps the account apart from earlier runs.
        phone = "137" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        // The birth date is fixed so the form's derived birthday can be checked as 1988-03-09,
        // while the time-based sequence varies the ID number from run to run.
        user = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1988, 3, 9), (int) (System.nanoTime() % 900) + 100), "顾明");
    }

    /** Answers a DicActivity the screen started with its first (or the named) choice. */
    @SuppressWarnings("unchecked")
    private static void pick(Activity screen, String itemName) {
        // getNextStartedActivity also removes the intent from the queue, so each call to pick
        // consumes one started screen.
        Intent dic = shadowOf(screen).getNextStartedActivity();
        assertEquals(DicActivity.class.getName(), dic.getComponent().getClassName());
        ArrayList<ChoiceItem> items = (ArrayList<ChoiceItem>) dic.getSerializableExtra("data");
        // Defaults to the first item; the loop lets a later match replace it, so with duplicate
        // names the last wins and with no match the first stays. An empty list makes get(0) throw.
        ChoiceItem chosen = items.get(0);
        for (ChoiceItem i : items) {
            if (i.itemName.equals(itemName)) {
                chosen = i;
            }
        }
        // Delivers the choice as the choice screen would, through the screen's result handling
        // with the item under "result".
        shadowOf(screen).receiveResult(dic, Activity.RESULT_OK, new Intent().putExtra("result", chosen));
    }

    private JieyiO2O registerCode(String issuer) throws Exception {
        JSONObject req = new JSONObject();
        req.put("action", "register");
        // The body goes as a JSON string nested inside the request, not as an object.
        req.put("body", "{\"issuer\":\"" + issuer + "\"}");
        // The create reply is only read for the new o2oID, so the full record is fetched by query
        // before use.
        String id = JSON.parseObject(HttpApiJieyi.postJson("o2o/create", req.toJSONString(), 0).responseJson).getString("o2oID");
        return query(id);
    }

    private static JieyiO2O query(String id) {
        HashMap<String, Object> q = new HashMap<>();
        q.put("o2oID", id);
        // requestApi returns the parsed reply, of which only the data part is kept.
        return CaptureActivity.requestApi("o2o/query", q).data;
    }

    @Test
    public void withoutAnECardTheReplaceScreenCreatesOneAndSendsItToTheKiosk() throws Exception {
        JieyiO2O o2o = registerCode("310001");
        ActivityController<MyCardReplaceVritualActivity> screen = Robolectric.buildActivity(MyCardReplaceVritualActivity.class,
                new Intent().putExtra("o2o", o2o)).setup();
        MyCardReplaceVritualActivity replace = screen.get();
        // The replace screen loads cards asynchronously and shows the dialog only when it finds
        // none, so the test waits rather than checking at once.
        assertTrue(TestSupport.waitFor(() -> replace.alertDialog != null && replace.alertDialog.isShowing()));
        assertEquals("暂无记录，是否去新建闵行捷医电子就诊卡？", ((TextView) replace.alertDialog.findViewById(R.id.tv_content)).getText().toString());
        replace.alertDialog.findViewById(R.id.tv_confirm).performClick();
        Intent create = shadowOf(replace).getNextStartedActivity();
        assertEquals(MyCardAddVirtualActivity.class.getName(), create.getComponent().getClassName());
        // The "replace" marker tells the form where it was opened from.
        assertEquals("replace", create.getStringExtra("from"));

        MyCardAddVirtualActivity add = Robolectric.buildActivity(MyCardAddVirtualActivity.class, create).setup().get();
        ((EditText) add.findViewById(R.id.et_id)).setText(user.identifyNo);
        // sex and birthday come from the ID number
        assertEquals((user.identifyNo.charAt(16) - '0') % 2 == 1 ? "男" : "女", ((TextView) add.findViewById(R.id.tv_sex)).getText().toString());
        // The birthday label comes out with dashes, matching the 1988-03-09 used in setUp.
        assertEquals("1988-03-09", ((TextView) add.findViewById(R.id.tv_birthday)).getText().toString());
        // The same submit view is clicked again later, once the form is complete.
        View submit = AddCardJobTest.findText(add.getWindow().getDecorView(), "提交");
        submit.performClick();
        // With only the ID filled, the hospital is the first check to fail, so the form stays
        // open.
        assertEquals("未选择医院，请选择", ShadowToast.getTextOfLatestToast());

        // the card is made for the kiosk's hospital (310001) with the SMS code
        add.findViewById(R.id.rl_hospital).performClick();
        // The hospital is matched by name; if the list lacked it, pick would fall back to the
        // first hospital.
        pick(add, "市第一人民医院");
        ((EditText) add.findViewById(R.id.et_name)).setText("顾明");
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        // The last code before the tap is remembered so the wait below passes only once a new code
        // has been issued.
        String used = backendstub.BackendStub.lastValidCode(phone);
        add.findViewById(R.id.tv_validate).performClick();
        assertTrue("the code sent", TestSupport.waitFor(() -> backendstub.BackendStub.lastValidCode(phone) != null
                && !backendstub.BackendStub.lastValidCode(phone).equals(used)));
        ((EditText) add.findViewById(R.id.et_validate)).setText(backendstub.BackendStub.lastValidCode(phone));
        submit.performClick();
        // The form finishes only after the backend accepts the card, so finishing marks success.
        assertTrue("the card made", TestSupport.waitFor(add::isFinishing));
        // The card number is kept to match against what the kiosk request receives.
        String cardNo = ((JieyiCard) shadowOf(add).getResultIntent().getSerializableExtra("card")).cardNo;

        // back on the replace screen the new card is offered, and 提交 hands it to the kiosk
        screen.pause().resume();
        ListView list = (ListView) replace.findViewById(R.id.waterDropListView);
        // The count must exceed the header and footer rows, meaning at least one real card row is
        // shown.
        assertTrue("the e-card offered", TestSupport.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        AddCardJobTest.findText(replace.getWindow().getDecorView(), "提交").performClick();
        assertTrue("the kiosk told", TestSupport.waitFor(() -> replace.alertDialog != null && replace.alertDialog.isShowing()
                && ((TextView) replace.alertDialog.findViewById(R.id.tv_content)).getText().toString().startsWith("已向医院发起请求")));
        // Reads the kiosk request back from the backend rather than trusting the screen.
        JieyiO2O sent = query(o2o.o2oID);
        // After the send, the request's status must read "3" and its body must carry the card just
        // made.
        assertEquals("3", sent.status);
        assertEquals(cardNo, sent.body.cardNo);
        replace.alertDialog.dismiss();
        // Dismissing the notice is what ends the screen.
        assertTrue("closes with the notice", TestSupport.waitFor(replace::isFinishing));
    }

    @Test
    public void healthCardIsRegisteredFromMineAndItsQrShown() throws Exception {
        // Robolectric does not start content providers by itself; setting up PicassoProvider gives
        // Picasso its context before the Mine tab loads images.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // lay5 is the tab that shows the Mine fragment, read back as currentFragment once the
        // looper has run.
        main.findViewById(R.id.lay5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyFragmentJieyi mine = (MyFragmentJieyi) main.currentFragment;
        // Drains any screens the tab started while loading, so the queue holds only what the card
        // tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // no e-health card yet: the first tap opens the form, filled from the profile
        mine.getView().findViewById(R.id.rl_dzk).performClick();
        // peek leaves the intent queued for the get on the next line.
        assertTrue("the form opened", TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent form = shadowOf(main).getNextStartedActivity();
        MyCardAddElectronicActivity a = Robolectric.buildActivity(MyCardAddElectronicActivity.class, form).setup().get();
        // The form arrives filled from the signed-in profile, with ID number and phone already
        // set.
        assertEquals(user.identifyNo, ((EditText) a.findViewById(R.id.et_id)).getText().toString());
        assertEquals(phone, ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        AddCardJobTest.findText(a.getWindow().getDecorView(), "提交").performClick();
        // With ID and phone prefilled, the first submit stops at the missing nation.
        assertEquals("未选择民族，请选择", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rl_nation).performClick();
        pick(a, "汉族");
        assertEquals("汉族", ((TextView) a.findViewById(R.id.tv_nation)).getText().toString());
        AddCardJobTest.findText(a.getWindow().getDecorView(), "提交").performClick();
        assertTrue("registered", TestSupport.waitFor(a::isFinishing));
        JieyiElectronicCard card = (JieyiElectronicCard) shadowOf(a).getResultIntent().getSerializableExtra("electronic");
        assertNotNull(card);
        assertEquals(user.identifyNo, card.id_no);
        // The card stores a nation code rather than the name picked, so 汉族 is kept as "01".
        assertEquals("01", card.nation);
        assertEquals("electronic", shadowOf(a).getResultIntent().getStringExtra("from"));
        // Hands the form's result to the main screen as its result handling would receive it,
        // which is what shows the success dialog.
        shadowOf(main).receiveResult(form, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertTrue(TestSupport.texts(main.alertDialog.getWindow().getDecorView()).contains("电子健康卡创建成功"));
        main.alertDialog.dismiss();

        // the second tap shows the card's QR, which reads back as the card's code
        mine.getView().findViewById(R.id.rl_dzk).performClick();
        // Now that a card exists, the same tap opens a dialog with the QR instead of the form.
        assertTrue("the QR shown", TestSupport.waitFor(() -> mine.barcodeDialog != null && mine.barcodeDialog.isShowing()));
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.barcodeView.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // read as the whole image is the code, which some codes need to read at all
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // Only the text up to the colon is checked: the card id must lead the encoded text.
        assertTrue(text, text.startsWith(card.ehealth_card_id + ":"));
    }
}
