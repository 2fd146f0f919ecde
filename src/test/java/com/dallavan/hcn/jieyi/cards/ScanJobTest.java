/*
 * Tests the scanner's actions end to end without a camera. createO2o posts an o2o record with an
 * action and a body to the server. scan encodes JSON of the form {action, body: o2oID} as a QR
 * image and feeds it to CaptureActivity's decoding path. o2oStatus reads the record's server
 * status to show how far each scan took it, and bound() checks the user's card list on the server.
 */
package com.dallavan.hcn.jieyi.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.common.CaptureActivity;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardReplaceVritualActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiO2O;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.zxing.CaptureActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Scan-bind, scan-replace hand-off and scan-login: a QR code made with zxing is handed
 * to the scanner's decoding path as a camera frame; the o2o codes live on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    private JieyiUser user;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Clock tail in 10000000..99999999 after 139, giving a new 11-digit phone on each run.
        String phone = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
        user = TestSupport.signIn(RuntimeEnvironment.getApplication(), phone, TestSupport.idNo(LocalDate.of(1990, 7, 15), (int) (System.nanoTime() % 900) + 100), "顾明");
    }

    /** A terminal posts a scan action (o2o/create); returns its o2oID. */
    private static String createO2o(String action, JSONObject body) throws Exception {
        JSONObject req = new JSONObject();
        req.put("action", action);
        if (body != null) {
            // The body is sent as a JSON string field inside the request, not as a nested object.
            req.put("body", body.toJSONString());
        }
        // postJson gives the raw response; its o2oID field is what the QR code will carry.
        return JSON.parseObject(HttpApiJieyi.postJson("o2o/create", req.toJSONString(), 0).responseJson).getString("o2oID");
    }

    /** Opens the scanner and hands it the QR code of text as one NV21 camera frame. */
    private static CaptureActivity scan(String text) throws Exception {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // If setup left no handler, one is made with null extra arguments so that decodeFrame can
        // still be called.
        if (a.handler == null) {
            a.handler = new CaptureActivityHandler(a, null, null);
        }
        // Builds a 240×240 matrix: set modules become luminance 0 (black) and unset modules 255
        // (white).
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int w = m.getWidth(), h = m.getHeight();
        // NV21 is a full Y plane of w*h bytes followed by an interleaved VU plane of w*h/2 bytes;
        // for 240×240 that is 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        // Every chroma byte is the neutral 128, so the frame is plain greyscale and only the Y
        // plane carries the code.
        for (int i = w * h; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        // Hands the frame to the handler's decoding path; the results arrive later, so callers
        // wait on dialogs and toasts.
        a.handler.decodeFrame(nv21, w, h);
        return a;
    }

    /**
     * Reads the record's status from the server through CaptureActivity's static requestApi.
     */
    private static String o2oStatus(String o2oID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("o2oID", o2oID);
        ResultModel<JieyiO2O> rm = CaptureActivity.requestApi("o2o/query", map);
        return rm.data.status;
    }

    private boolean bound(String cardNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("identifyNo", user.identifyNo);
        ResultModel<List<JieyiCard>> rm = HttpApiJieyi.requestMapModelWithCls(RuntimeEnvironment.getApplication(), JieyiCard.class, "person/listCard", map);
        for (JieyiCard c : rm.list) {
            if (cardNo.equals(c.cardNo)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanBindShowsTheCardAndBindsItOnConfirm() throws Exception {
        String cardNo = "SCN" + System.nanoTime() % 1000000;
        JSONObject card = new JSONObject();
        card.put("cardNo", cardNo);
        card.put("cardType", "1");
        card.put("identifyNo", user.identifyNo);
        card.put("patientName", "顾明");
        String id = createO2o("bind", card);

        // The code carries only the record's id, so the card number and ID shown in the dialog
        // come from the o2o record.
        CaptureActivity a = scan("{\"action\":\"bind\",\"body\":\"" + id + "\"}");
        assertTrue("the bind dialog", TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("卡号：" + cardNo, ((TextView) d.findViewById(R.id.tv_card_no)).getText().toString());
        assertEquals("身份证：" + user.identifyNo, ((TextView) d.findViewById(R.id.tv_identity)).getText().toString());
        assertEquals("the scan claims the code", "2", o2oStatus(id));

        d.findViewById(R.id.tv_sure).performClick();
        assertTrue("the bind to finish", TestSupport.waitFor(a::isFinishing));
        assertEquals("保存卡成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(JieyiCardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bound(cardNo));
        // Once the bind succeeds, the record's status moves from 2 to 3.
        assertEquals("3", o2oStatus(id));

        // the same card once more: refused as already bound
        String again = createO2o("bind", card);
        CaptureActivity b = scan("{\"action\":\"bind\",\"body\":\"" + again + "\"}");
        // The earlier dialog d is excluded so that the wait sees the new scan's own dialog.
        assertTrue("the second bind dialog", TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != d
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue("the refusal", TestSupport.waitFor(() -> "该卡已绑定！".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the scanner stays open, and with scanBusy false it can scan again.
        assertTrue(!b.isFinishing() && !b.scanBusy);
    }

    @Test
    public void cancelledBindLeavesTheAccountAndReleasesTheScanner() throws Exception {
        String cardNo = "SCNC" + System.nanoTime() % 100000;
        JSONObject card = new JSONObject();
        card.put("cardNo", cardNo);
        card.put("cardType", "1");
        card.put("identifyNo", user.identifyNo);
        String id = createO2o("bind", card);
        CaptureActivity a = scan("{\"action\":\"bind\",\"body\":\"" + id + "\"}");
        assertTrue("the bind dialog", TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling sets the record's status to 4, binds nothing and frees the scanner.
        assertTrue("the refusal reported", TestSupport.waitFor(() -> "4".equals(o2oStatus(id))));
        assertTrue(!a.scanBusy && !a.isFinishing());
        assertTrue(!bound(cardNo));
    }

    @Test
    public void usedOrForeignCodesAreRefused() throws Exception {
        // Text that is not scan-action JSON is rejected with a toast, and the scanner stays free.
        CaptureActivity a = scan("not a scan action");
        assertTrue("invalid code toast", TestSupport.waitFor(() -> "无效二维码！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!a.scanBusy);

        String id = createO2o("QRCodeLogin", null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("o2oID", id);
        // Marks the login code as status 2 before scanning, so the scan finds it no longer open
        // and shows the expired toast.
        map.put("status", 2);
        CaptureActivity.requestApi("o2o/update", map);
        CaptureActivity b = scan("{\"action\":\"QRCodeLogin\",\"body\":\"" + id + "\"}");
        assertTrue("expired code toast", TestSupport.waitFor(() -> "二维码已失效！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!b.scanBusy && !b.isFinishing());
    }

    @Test
    public void qrLoginIsGrantedOnAgree() throws Exception {
        String id = createO2o("QRCodeLogin", null);
        CaptureActivity a = scan("{\"action\":\"QRCodeLogin\",\"body\":\"" + id + "\"}");
        // A QR login asks first in the alert dialog; confirming finishes the scanner and sets the
        // record's status to 3.
        assertTrue("the login question", TestSupport.waitFor(() -> a.alertDialog != null && a.alertDialog.isShowing()));
        assertEquals("是否允许获取捷医账号信息用于登陆",
                ((TextView) a.alertDialog.findViewById(R.id.tv_content)).getText().toString());
        a.alertDialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue("login granted", TestSupport.waitFor(a::isFinishing));
        assertEquals("3", o2oStatus(id));
    }

    @Test
    public void registerCodeHandsTheO2oToTheReplaceScreen() throws Exception {
        JSONObject body = new JSONObject();
        body.put("issuer", "310001");
        // A register code is not handled in the scanner: the o2o record, with its body parsed so
        // that issuer can be read, goes as a Serializable "o2o" extra to the replace screen.
        String id = createO2o("register", body);
        CaptureActivity a = scan("{\"action\":\"register\",\"body\":\"" + id + "\"}");
        assertTrue("the hand-off", TestSupport.waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyCardReplaceVritualActivity.class.getName(), next.getComponent().getClassName());
        JieyiO2O o2o = (JieyiO2O) next.getSerializableExtra("o2o");
        assertNotNull(o2o);
        assertEquals(id, o2o.o2oID);
        assertEquals("310001", o2o.body.issuer);
    }
}
