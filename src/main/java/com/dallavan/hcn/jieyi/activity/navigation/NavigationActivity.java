/*
 * Hosts a web page in an X5WebView with JavaScript bridges, and runs an AMap location layer and
 * Bluetooth setup beside it. findView works out the URL from the intent: for "msg" or "push" it
 * parses the payload's extra field, and otherwise it takes the "url" extra. It then loads the page
 * once coarse-location permission is settled (request code 13), sets up the map, and asks for
 * location, audio and Bluetooth permissions (request code 1). onRequestPermissionsResult continues
 * each path, and onDestroy detaches the location listener before releasing the map view and the JS
 * bridge.
 */
package com.dallavan.hcn.jieyi.activity.navigation;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;

import cn.midaza.h5calllibpalmap.JavaScriptCall;
import cn.midaza.h5calllibpalmap.X5WebView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiMsg;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiPush;
import com.dallavan.hcn.jieyi.util.LogUtil;

/**
 * 导航
 */
public class NavigationActivity extends BaseActivity implements AMap.OnMyLocationChangeListener {


    /**
     * Stays null on the msg and push paths when extra splits into fewer than two segments.
     */
    public String url;
    public X5WebView webView;
    public BluetoothAdapter bluetoothAdapter;

    public MapView mapView;

    public AMap aMap;
    /**
     * Holds the most recent non-null fix from onMyLocationChange, and is written nowhere else.
     */
    public Location lastLocation;

    /**
     * Created in findView and released in onDestroy.
     */
    public JavaScriptCall jsCall = null;

    public void findView() {
        String from = getIntent().getStringExtra("from");

        String title = getIntent().getStringExtra("title");
        if (TextUtils.equals(from, "msg")) {
            JieyiMsg msg = (JieyiMsg) getIntent().getSerializableExtra("msg");
            String extra = msg.extra;
            // split takes a regex, so the pipe must be escaped; "A|B" gives ["A", "B"].
            String[] ertras = extra.split("\\|");

            // With fewer than two segments, url is left unchanged.
            if (ertras != null && ertras.length >= 2) {
                Log.e("ertras0", "" + ertras[0]);
                Log.e("ertras1", "" + ertras[1]);
                if (TextUtils.equals("[iFLYTEK]", ertras[0])) {
                    // When the first segment matches the literal tag, the current user's
                    // identifyNo is appended to the second segment. For example, "tag|page?id="
                    // with identifyNo 42 becomes "page?id=42".
                    url = ertras[1] + AppApplication.currentUser.identifyNo;
                } else {
                    url = ertras[1];
                }
                Log.e("ertras2", "" + url);
            }
        } else if (TextUtils.equals(from, "push")) {
            // Same parsing as the msg branch, applied to the extra field of a JieyiPush.
            JieyiPush push = (JieyiPush) getIntent().getSerializableExtra("push");
            String extra = push.extra;
            String[] ertras = extra.split("\\|");

            if (ertras != null && ertras.length >= 2) {
                Log.e("ertras0", "" + ertras[0]);
                Log.e("ertras1", "" + ertras[1]);
                if (TextUtils.equals("[iFLYTEK]", ertras[0])) {
                    url = ertras[1] + AppApplication.currentUser.identifyNo;
                } else {
                    url = ertras[1];
                }
                Log.e("ertras2", "" + url);
            }
        } else {
            url = getIntent().getStringExtra("url");
        }

        findActionBar();
        // An empty or missing title falls back to the default heading.
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        } else {
            actionBar.setTitle("智能陪诊");
        }

        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        webView = (X5WebView) this.findViewById(R.id.wv_navigation);
        // Created before the page loads and kept in jsCall so that onDestroy can release it.
        jsCall=new JavaScriptCall(this, webView, 1);

        // Page scripts reach MyJavascriptInterface under the name "android", and only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        // 判断是否有位置权限
        if (ContextCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Loading is deferred until the result arrives. The code 13 branch of
            // onRequestPermissionsResult loads url whether the permission was granted or denied.
            ActivityCompat.requestPermissions(NavigationActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 13);
        } else {
            webView.loadUrl(url);
        }


        // Sets up the map listener first, then issues the second permission check, which leads to
        // Bluetooth setup.
        initMap();
        checkAndRequestPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        findView();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through closeActivity rather than the default back handling.
        this.closeActivity();
    }


    @Override
    public void onDestroy() {
        // The listener is removed and location turned off before mapView.onDestroy, so no further
        // fixes reach this activity.
        if (aMap != null) {
            aMap.setOnMyLocationChangeListener(null);
            aMap.setMyLocationEnabled(false);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        // The JS bridge is released after the base class teardown.
        if(jsCall!=null) {
            jsCall.destroy();
        }
    }

    /**
     * js调用Android
     */
    class MyJavascriptInterface {
        @JavascriptInterface
        public void goToThirdMap(String json) {

        }
    }


    @Override
    public void onMyLocationChange(Location location) {
        // Null fixes are ignored and the previous lastLocation is kept.
        if (location != null) {
            lastLocation = location;
            LogUtil.d("location->", location.getLatitude() + ";" + location.getLongitude());
        }
    }

    /**
     * 权限返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial only shows a toast; the page is still loaded with url either way.
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "您未授予定位权限，无法完成定位功能", Toast.LENGTH_SHORT).show();
            }

            webView.loadUrl(url);
        } else if (requestCode == 1) {
            // Only the first result is checked, which is ACCESS_COARSE_LOCATION given the order of
            // the array in checkAndRequestPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBluetooth();
            }
        }
    }

    /**
     * 蓝牙
     */
    public final void initBluetooth() {
        // Each lookup is null-checked, and enable is attempted only when an adapter exists and is
        // switched off. Its boolean result is only logged.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                //open it
                if (!bluetoothAdapter.enable()) {
                    Log.i("tag", "蓝牙打开失败");
                } else {
                    Log.i("tag", "蓝牙已打开");
                }
            }
        }
    }

    public final void checkAndRequestPermissions() {
        // Only coarse location is checked. If it is already granted, Bluetooth is set up at once
        // without asking for audio or the Bluetooth permissions.
        if (ContextCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NavigationActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 1);
        } else {
            initBluetooth();
        }
    }

    public final void initMap() {
        // The map view is created in code with this activity as its context rather than looked up
        // in the layout.
        mapView = new MapView(this);
        //初始化地图控制器对象
        if (aMap == null) {
            // The controller is fetched only if it is not already set.
            aMap = mapView.getMap();
        }

        MyLocationStyle myLocationStyle = new MyLocationStyle();

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        myLocationStyle.myLocationType(0);

        // Hides the location marker, while fixes still reach onMyLocationChange through the
        // listener registered below.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(this);
    }


}
