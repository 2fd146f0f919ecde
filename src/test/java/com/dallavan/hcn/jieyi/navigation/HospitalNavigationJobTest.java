package com.dallavan.hcn.jieyi.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.activity.jpush.OpenClickActivity;
import com.dallavan.hcn.jieyi.activity.navigation.NavigationActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * A push with action "location" opens the in-hospital navigation page; the page's bridge
 * starts the beacon scan and the beacons heard reach the page, as do the motion sensors' readings;
 * the map-app jumps hand off.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HospitalNavigationJobTest {
    private static final String REGION = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    /** An iBeacon advertisement of the region with major 10, minor 7, measured power -59. */
    private static byte[] advert() {
        byte[] r = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = REGION.replace("-", "");
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        r[26] = 10;
        r[28] = 7;
        r[29] = -59;
        return r;
    }

    private static SensorEvent event(int type, float x, float y, float z) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), new float[]{x, y, z}).build();
    }

    /** A turn of 0.5 rad/s about x at time t (ns). */
    private static SensorEvent gyro(long t) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), new float[]{0.5f, 0f, 0f})
                .setTimestamp(t).build();
    }

    private static Object call(Object bridge, String name, String arg) throws Exception {
        Method m = arg == null ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
        return arg == null ? m.invoke(bridge) : m.invoke(bridge, arg);
    }

    @Test
    public void beaconsReachThePageAndTheMapJumpHandsOff() throws Exception {
        JieyiUser user = new JieyiUser();
        user.identifyNo = "310101198001010011";
        AppApplication.currentUser = user;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        String push = "{\"msg_id\":\"1\",\"n_title\":\"智能陪诊\",\"n_extras\":{\"action\":\"location\","
                + "\"extra\":\"[iFLYTEK]|https://nav.example/palmap/?identifyNo=\"}}";
        OpenClickActivity click = Robolectric.buildActivity(OpenClickActivity.class, new Intent().setData(Uri.parse(push))).setup().get();
        Intent open = shadowOf(click).getNextStartedActivity();
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, open).setup().get();

        WebView page = (WebView) nav.webView.getView();
        assertEquals("https://nav.example/palmap/?identifyNo=310101198001010011", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("javaInterface");
        assertNotNull("the page's bridge", bridge);
        // the page finished loading: the app tells it which map apps are there
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:isInstallMap(\"0,0,0\")", shadowOf(page).getLastLoadedUrl());

        // the page starts the beacon scan; the radio hears a beacon of the region
        call(bridge, "nativeBLEStart", "{\"uuid\":\"" + REGION + "\"}");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        radio.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -59, advert());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("javascript:onSearchBeacon([{\"minor\":7,\"rssi\":-59,\"major\":10,\"accuracy\":1.01}])",
                shadowOf(page).getLastLoadedUrl());

        // Bluetooth switched off and on again: the scan stops and starts again; the page stops it
        for (int state : new int[]{BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state == BluetoothAdapter.STATE_ON, !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        }
        call(bridge, "nativeBLEStop", null);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // the page starts the motion sensors: readings and the heading reach it
        SensorManager sm = (SensorManager) nav.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
        call(bridge, "nativeGyroAndAcceStart", null);
        shadowOf(sm).sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f));
        // no gravity reading yet: no heading
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript: onRotation("));
        shadowOf(sm).sendSensorEventToListeners(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "javascript: onSearchGyroAndAcce({\"acce_x\":0.0,\"acce_y\":0.0,\"acce_z\":9.8,\"magn_x\":0.0,\"magn_y\":30.0"));
        // both readings there: the next one, 200 ms on, gives the heading
        Thread.sleep(200);
        shadowOf(sm).sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript: onRotation("));
        // the gyroscope's turn rate is integrated over the time running, not the time stopped
        shadowOf(sm).sendSensorEventToListeners(gyro(1_000_000_000L));
        call(bridge, "nativeGyroAndAcceStop", null);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        call(bridge, "nativeGyroAndAcceStart", null);
        shadowOf(sm).sendSensorEventToListeners(gyro(100_000_000_000L));
        shadowOf(sm).sendSensorEventToListeners(gyro(100_020_000_000L));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("\"gyro_x\":0.57"));
        call(bridge, "nativeGyroAndAcceStop", null);

        // the page records a question: the recogniser starts and stops without failing
        call(bridge, "startRecord", null);
        shadowOf(Looper.getMainLooper()).idle();
        call(bridge, "stopRecord", null);

        // the page hands the route to the Gaode map app
        String route = "amapuri://route/plan/?dlat=31.2497&dlon=121.4857&dname=门诊楼";
        call(bridge, "jumpGaodeMap", route);
        Intent jump = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("com.autonavi.minimap", jump.getPackage());
        assertEquals(route, jump.getDataString());
    }
}
