package com.dallavan.hcn.jieyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dallavan.hcn.jieyi.activity.OpenPermissionsActivity;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.activity.app.ad.BannerActivity;
import com.dallavan.hcn.jieyi.activity.app.ad.LoadingBannerActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointDetailActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.AppointWayActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointSuccessActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.CloudRootConfirmActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.DistributionActivity;
import com.dallavan.hcn.jieyi.activity.app.dispensation.LogisticsDetailsActivity;
import com.dallavan.hcn.jieyi.activity.app.payment.JieyiAppointPayActivity;
import com.dallavan.hcn.jieyi.activity.common.TestWebViewActivity;
import com.dallavan.hcn.jieyi.activity.message.JieyiMsgActivity;
import com.dallavan.hcn.jieyi.activity.my.JieyiOperaterActivity;
import com.dallavan.hcn.jieyi.activity.my.QuestionTypeActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingMsgActivity;
import com.dallavan.hcn.jieyi.activity.my.TransactionRecordActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardsActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.HosVo;
import com.dallavan.hcn.jieyi.model.app.appoint.AppointSuccessVo;
import com.dallavan.hcn.jieyi.model.jieyi.Distribution;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiNotice;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiScheduleRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;

/** The screens of older versions open with the extras their own code reads and show them. */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
    }

    private <T extends Activity> T open(Class<T> cls, Intent extras) {
        // setClass fills in the component on the given intent and keeps its extras. setup drives
        // the activity through create, start and resume, so onCreate has read the extras before
        // the activity is returned.
        return Robolectric.buildActivity(cls, extras.setClass(ctx, cls)).setup().get();
    }

    private static boolean shows(Activity a, String text) {
        // texts joins the text of each VISIBLE TextView under the decor view with newlines, and
        // contains matches any substring, so part of a longer text also counts.
        return TestSupport.texts(TestSupport.root(a)).contains(text);
    }

    private void signInWithCard(String phone, int seq) {
        // seq fills the three-digit sequence part of the ID, so each test signs in with its own
        // number, and idNo appends the check character.
        String id = TestSupport.idNo(LocalDate.of(1975, 6, 1), seq);
        TestSupport.signIn(ctx, phone, id, "冯七");
        // The card number is "L" followed by the phone, so the card-list check at 646 can look for
        // that exact string.
        TestSupport.bindCard(ctx, "L" + phone, "1", "冯七", id);
    }

    @Test
    public void bookingScreensShowTheirExtras() {
        HosVo hos = new HosVo();
        hos.fullName = "市第一人民医院";
        hos.orgId = "310001";
        assertTrue(shows(open(AppointWayActivity.class, new Intent().putExtra("hosVo", hos)), "市第一人民医院"));

        AppointSuccessVo ok = new AppointSuccessVo();
        ok.dept = "心内科";
        ok.doctor = "李医生";
        ok.price = "12.00";
        Activity s = open(AppointSuccessActivity.class, new Intent().putExtra("vo", ok).putExtra("address", "P0001"));
        // The address extra must be shown exactly as passed, next to the department and doctor
        // from the "vo" object.
        assertTrue(shows(s, "心内科") && shows(s, "李医生") && shows(s, "P0001"));

        JieyiScheduleRecord rec = new JieyiScheduleRecord();
        rec.hospitalCode = "310001";
        rec.deptName = "眼科";
        rec.cardNo = "C7788";
        rec.clinicDate = "2025-01-02";
        rec.status = 5;
        rec.fee = "25.00";
        Activity d = open(AppointDetailActivity.class, new Intent().putExtra("vo", rec));
        // The record's status 5 must render as 已就诊, and its fee as ￥ followed by the amount.
        assertTrue(shows(d, "眼科") && shows(d, "C7788") && shows(d, "已就诊") && shows(d, "￥25.00"));
    }

    @Test
    public void accountScreensShowWhatTheServerHolds() {
        signInWithCard("13800002451", 451);
        MyCardsActivity cards = open(MyCardsActivity.class, new Intent());
        assertTrue("card listed", TestSupport.waitFor(() -> shows(cards, "L13800002451")));

        HashMap<String, Object> order = new HashMap<>();
        order.put("tradeFee", "8.50");
        order.put("subject", "检查费");
        order.put("hospitalCode", "310001");
        // data of the create call is a JSON string, and its orderID is used at 656 to mark this
        // order paid.
        String id = (String) HttpApiJieyi.postObject("pay/create", order).data;
        TransactionRecordActivity unpaid = open(TransactionRecordActivity.class, new Intent());
        // Before the update, the record screen must end on its load-failure retry text rather than
        // list the unpaid order.
        assertTrue("unpaid order not listed", TestSupport.waitFor(() -> shows(unpaid, "加载失败，点击重试")));
        HashMap<String, Object> paid = new HashMap<>();
        paid.put("orderID", com.alibaba.fastjson.JSON.parseObject(id).getString("orderID"));
        paid.put("payVendorCode", "alipay");
        paid.put("status", "4");
        HttpApiJieyi.postObject("pay/update", paid);
        // Calls onRefresh on the same screen so the check proves that a refresh picks up the
        // update without reopening.
        unpaid.onRefresh();
        assertTrue("refresh lists the paid order", TestSupport.waitFor(() -> shows(unpaid, "检查费")));
        TransactionRecordActivity tr = open(TransactionRecordActivity.class, new Intent());
        assertTrue("order listed", TestSupport.waitFor(() -> shows(tr, "检查费") && shows(tr, "8.50")));

        JieyiAppointPayActivity pay = open(JieyiAppointPayActivity.class, new Intent());
        // With nothing due, the screen must finish loading with the empty view shown and the
        // progress bar gone.
        assertTrue("nothing to pay today", TestSupport.waitFor(() -> pay.emptyView.getVisibility() == View.VISIBLE
                && pay.progressBar.getVisibility() == View.GONE));

        HashMap<String, Object> fb = new HashMap<>();
        fb.put("body", "无法预约");
        HttpApiJieyi.postMapList(ctx, Object.class, "app/feedback", fb);
        backendstub.BackendStub.data().replyFeedback(backendstub.BackendStub.data().feedbacks().get(
                backendstub.BackendStub.data().feedbacks().size() - 1).getString("id"), "已处理");
        JieyiMsgActivity msg = open(JieyiMsgActivity.class, new Intent());
        // Exactly one message must be listed: the reply to that feedback.
        assertTrue("reply listed", TestSupport.waitFor(() -> msg.msgAdapter.getCount() == 1 && shows(msg, "反馈回复")));

        SettingMsgActivity set = open(SettingMsgActivity.class, new Intent());
        // settingMsgVo is non-null once the settings have loaded, and cb_news must also be visible
        // at that point.
        assertTrue("switches shown", TestSupport.waitFor(() -> set.settingMsgVo != null
                && set.findViewById(R.id.cb_news).getVisibility() == View.VISIBLE));

        QuestionTypeActivity q = open(QuestionTypeActivity.class, new Intent());
        ListView lv = q.findViewById(R.id.lv_listview);
        // The adapter is set only when the types have loaded, so both the adapter and the type
        // text are waited for.
        assertTrue("types listed", TestSupport.waitFor(() -> lv.getAdapter() != null && shows(q, "功能异常")));
    }

    @Test
    public void infoScreensShowTheirExtras() {
        Activity p = open(OpenPermissionsActivity.class, new Intent().putExtra("type", 2));
        // The "type" extra 2 must pick the camera-permission title and message.
        assertTrue(shows(p, "摄像头权限") && shows(p, "你还没有开启摄像头权限，开启后即可使用扫码功能"));

        Activity l = open(LogisticsDetailsActivity.class, new Intent().putExtra("logisticsCompanyName", "顺丰速运")
                .putExtra("logisticsNo", "SF1234567"));
        assertTrue(shows(l, "顺丰速运") && shows(l, "SF1234567"));

        signInWithCard("13800002452", 452);
        DistributionActivity dist = open(DistributionActivity.class, new Intent().putExtra("hospital", "310002"));
        // The hospital name must show at once, before any site loading finishes.
        assertTrue(shows(dist, "区中心医院"));
        assertTrue("no sites", TestSupport.waitFor(() -> shows(dist, "暂未查询到站点信息")));
        DistributionActivity sites = open(DistributionActivity.class, new Intent().putExtra("hospital", "310001"));
        // Hospital 310001 has two sites. Clicking position 0 must start CloudRootConfirmActivity
        // with the first site as its "distribution" extra, whose siteCode is S01.
        assertTrue("sites", TestSupport.waitFor(() -> sites.adapter.getCount() == 2));
        sites.listView.performItemClick(null, 0, 0);
        Intent confirm = shadowOf(sites).getNextStartedActivity();
        assertEquals(CloudRootConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("S01", ((Distribution) confirm.getSerializableExtra("distribution")).siteCode);

        JieyiNotice n = new JieyiNotice();
        n.title = "义诊活动";
        n.url = "https://news.example/yz.html";
        BannerActivity b = open(BannerActivity.class, new Intent().putExtra("vo", n));
        assertTrue(shows(b, "义诊活动"));
        // The shadow WebView records the URL it was asked to load, so no network is used. It must
        // be the notice's url.
        assertEquals(n.url, shadowOf((WebView) b.findViewById(R.id.wv_content)).getLastLoadedUrl());

        TestWebViewActivity t = open(TestWebViewActivity.class, new Intent());
        assertEquals("file:///android_asset/test.html", shadowOf(t.webView).getLastLoadedUrl());

        JieyiOperaterActivity op = open(JieyiOperaterActivity.class, new Intent());
        assertTrue(shows(op, "操作说明"));
        // Opening the screen must request write-storage permission first. The call below then
        // replays a result with empty arrays, which must raise the no-permission toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(op).getLastRequestedPermission().requestedPermissions[0]);
        op.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("没有权限，无法保存说明", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingBannerWithoutBannerGoesOn() {
        // With no current user and no banner to show, the screen must start LoginActivity and
        // finish itself.
        AppApplication.currentUser = null;
        LoadingBannerActivity a = open(LoadingBannerActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
