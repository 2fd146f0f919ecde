package com.dallavan.hcn.jieyi.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.TestSupport;
import com.dallavan.hcn.jieyi.activity.app.appoint.HospitalInfoActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.model.HosVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A hospital's introduction (a page of the server), its map icon to the map of the hospitals (placed through the map
 * search), the route handed off to the map app or its web page, and an H5 page's goToMap.
 */
@RunWith(RobolectricTestRunner.class)
public class HospitalMapJobTest {

    @AfterClass
    public static void stop() {
        backendstub.BackendStub.stop();
    }

    private static Marker marker(MapView mapView, String title) {
        for (Marker m : mapView.getMap().getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void introductionMapMarkersAndRoute() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestSupport.startBackend();
        TestSupport.signIn(ctx, "13800004401", TestSupport.idNo(LocalDate.of(1975, 8, 9), 441), "孙二");
        ArrayList<JieyiHospital> hospitals = new ArrayList<>(LocalDataUtil.getInstance().getHospitals());
        JieyiHospital first = hospitals.get(0);

        // the hospital list's introduction icon
        HospitalInfoActivity info = Robolectric.buildActivity(HospitalInfoActivity.class,
                new Intent().putExtra("index", 0).putExtra("data", hospitals)).setup().get();
        assertEquals(first.title, info.nameText.getText().toString());
        assertEquals(first.address, info.addressText.getText().toString());
        assertEquals(first.information, shadowOf(info.infoWebView).getLastLoadedUrl());
        String intro = new String(new URL(first.information).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(intro, intro.contains("市第一人民医院是一所集医疗、教学、科研于一体的三级甲等综合性医院。"));

        info.gpsText.performClick();
        Intent toMap = shadowOf(info).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), toMap.getComponent().getClassName());
        AmapActivity map = Robolectric.buildActivity(AmapActivity.class, toMap).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.map);

        // departments fetched, then the hospitals placed where the map search finds their address;
        // the map centres on the chosen one
        assertTrue("marker", TestSupport.waitFor(() -> marker(mapView, first.title) != null));
        Marker checked = marker(mapView, first.title);
        assertEquals(31.2497, checked.getPosition().latitude, 1e-6);

        // its info window's 导航 before any location fix: the route page of the map's web site
        View go = map.getWindow().getDecorView().findViewById(R.id.ll_map_appoint);
        assertNotNull("the info window", go);
        go.performClick();
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        String uri = route.getDataString();
        assertTrue(uri, uri.startsWith("https://uri.amap.com/navigation?to=121.4857,31.2497," + android.net.Uri.encode(first.title)));

        // an H5 page's goToMap opens the same map for the place it names
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("title", "医院").putExtra("url", "https://portal.example/h5/")).setup().get();
        Object bridge = shadowOf(web.webView).getJavascriptInterface("android");
        java.lang.reflect.Method goToMap = bridge.getClass().getMethod("goToMap", String.class);
        goToMap.setAccessible(true);
        goToMap.invoke(bridge, "{\"address\":\"" + first.address + "\"}");
        Intent fromPage = shadowOf(web).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), fromPage.getComponent().getClassName());
        assertEquals(first.address, ((List<HosVo>) fromPage.getSerializableExtra("data")).get(0).address);
    }
}
