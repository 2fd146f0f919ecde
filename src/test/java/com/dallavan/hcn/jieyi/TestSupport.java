package com.dallavan.hcn.jieyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.activity.app.appoint.DoctorActivity1;
import com.dallavan.hcn.jieyi.activity.app.appoint.area.AppointChooseDoctorActivity;
import com.dallavan.hcn.jieyi.activity.app.cloud.CloudRootConfirmActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the backend stand-in, a signed-in account made through the app's own API
 * client, and waiting for the app's AsyncTasks (real background threads that post to the main
 * looper).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in and points the app's server setting at it. */
    public static String startBackend() throws Exception {
        String base = backendstub.BackendStub.start();
        System.setProperty("jieyi.server", base);
        return base;
    }

    /** Idles the main looper until cond holds (or 10 s pass); returns cond's last value. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Registers, logs in and verifies (real name) an account on the stand-in with the app's
     * HttpApiJieyi, and sets the app's session (AppApplication.currentUser / loginToken) as login
     * does. Also stores the hospital list as the app's start does.
     */
    @SuppressWarnings("unchecked")
    public static JieyiUser signIn(Context ctx, String phone, String identifyNo, String realName) {
        HashMap<String, Object> code = new HashMap<>();
        code.put("dest", phone);
        code.put("echo", false);
        HttpApiJieyi.postObject("validCode/apply", code);
        HashMap<String, Object> reg = new HashMap<>();
        reg.put("loginName", phone);
        reg.put("validCode", backendstub.BackendStub.lastValidCode(phone));
        reg.put("password", Encrypt.digest2(phone + "abc12345", "SHA-256"));
        reg.put("telePhoneNo", phone);
        HttpApiJieyi.postMapList(ctx, JieyiUser.class, "person/register", reg);

        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, Object> login = new HashMap<>();
        login.put("loginName", phone);
        login.put("needToken", true);
        login.put("password", Encrypt.digest2(Encrypt.digest2(phone + "abc12345", "SHA-256") + ts, "SHA-256"));
        ResultModel<JieyiUser> r = HttpApiJieyi.postMapWithTimestamp(ctx, JieyiUser.class, "person/login", login, ts);
        JieyiUser user = r.data;
        LocalDataUtil.saveJwtToken(user.token);
        LocalDataUtil.getInstance().saveUser(user);

        HashMap<String, Object> id = new HashMap<>();
        id.put("identifyNo", identifyNo);
        id.put("realName", realName);
        id.put("telePhoneNo", phone);
        id.put("checkValidCode", false);
        HttpApiJieyi.postMapList(ctx, JieyiUser.class, "person/saveIdentifyNo", id);
        user.identifyNo = identifyNo;
        user.realName = realName;
        LocalDataUtil.getInstance().saveUser(user);

        ResultModel<List<JieyiHospital>> hos = HttpApiJieyi.requestMapModelWithCls(ctx, JieyiHospital.class, "schedule/hospitals", new HashMap<String, Object>());
        LocalDataUtil.getInstance().saveHospitals(hos.list);
        return user;
    }

    /** Binds a card to the signed-in account, as the bind-card screen does. */
    public static void bindCard(Context ctx, String cardNo, String cardType, String patientName, String identifyNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardNo", cardNo);
        map.put("cardType", cardType);
        map.put("patientName", patientName);
        map.put("identifyNo", identifyNo);
        HttpApiJieyi.postMapList(ctx, JieyiCard.class, "person/bindCard", map);
    }

    /** The stand-in's latest record (appointment or registration) of a card, or null. */
    public static com.alibaba.fastjson.JSONObject recordOf(String cardNo) {
        com.alibaba.fastjson.JSONObject found = null;
        for (com.alibaba.fastjson.JSONObject rec : backendstub.BackendStub.data().records()) {
            if (cardNo.equals(rec.getString("cardNo"))) {
                found = rec;
            }
        }
        return found;
    }

    /** A valid 18-digit resident ID number (Shanghai region) for the given birthday. */
    public static String idNo(LocalDate birth, int seq) {
        String body = String.format("310101%04d%02d%02d%03d", birth.getYear(), birth.getMonthValue(), birth.getDayOfMonth(), seq);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * w[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Every text shown under a view, joined by newlines. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The views under root whose text equals text. */
    public static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        find(root, text, out);
        return out;
    }

    private static void find(View v, String text, List<View> out) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    /** The decor view of a showing dialog. */
    public static View dialogView(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** Root view of an activity. */
    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * The cloud chain from its doctor list (AppointChooseDoctorActivity, as the departments start
     * it): the one doctor listed → a 预约 cell of the week → its first slot → the confirmation,
     * submitted; returns the confirmation once the booking closed it.
     */
    public static CloudRootConfirmActivity submitFirstCloudSlot(Intent doctorList, String doctorName) {
        AppointChooseDoctorActivity doctors = Robolectric.buildActivity(AppointChooseDoctorActivity.class, doctorList).setup().get();
        assertTrue("doctor listed", waitFor(() -> doctors.adapter.getCount() > 0));
        assertEquals(doctorName, doctors.adapter.getItem(0).doctorName);
        ((ListView) doctors.findViewById(R.id.waterDropListView)).performItemClick(null, 1, 0);
        DoctorActivity1 doctor = Robolectric.buildActivity(DoctorActivity1.class, shadowOf(doctors).getNextStartedActivity()).setup().get();
        assertTrue("a 预约 cell", waitFor(() -> !withText(root(doctor), "预约").isEmpty()));
        withText(root(doctor), "预约").get(0).performClick();
        assertTrue("slots", waitFor(() -> doctor.numberLayout.getChildCount() > 0));
        doctor.numberLayout.getChildAt(0).performClick();
        CloudRootConfirmActivity confirm = Robolectric.buildActivity(CloudRootConfirmActivity.class, shadowOf(doctor).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.submit).performClick();
        assertTrue("booked", waitFor(confirm::isFinishing));
        return confirm;
    }
}
