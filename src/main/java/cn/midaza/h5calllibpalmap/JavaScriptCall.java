/*
 * Bridges a web page shown in an X5WebView to native features: beacon scanning, motion sensors,
 * speech recognition and launching map apps. The page calls the @JavascriptInterface methods
 * through the object registered as "javaInterface", and results go back to the page as
 * loadUrl("javascript:...") calls to page functions. The constructor sets up the view clients,
 * registers the bridge and builds the recognizer, in that order. The BLE engine and sensor object
 * are created only on first use, and destroy stops them, releases the recognizer and tears down
 * the view.
 */
package cn.midaza.h5calllibpalmap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.midaza.h5calllibpalmap.ble.BeaconInfo;
import cn.midaza.h5calllibpalmap.ble.BleEngineFactory;
import cn.midaza.h5calllibpalmap.ble.IBleOperation;
import cn.midaza.h5calllibpalmap.record.AutoCheck;
import cn.midaza.h5calllibpalmap.record.CommonRecogParams;
import cn.midaza.h5calllibpalmap.record.MessageStatusRecogListener;
import cn.midaza.h5calllibpalmap.record.MyIRecogListener;
import cn.midaza.h5calllibpalmap.record.MyRecognizer;
import cn.midaza.h5calllibpalmap.record.OnlineRecogParams;
import cn.midaza.h5calllibpalmap.record.RecogResult;
import cn.midaza.h5calllibpalmap.sensor.DeviceSensor;
import cn.midaza.h5calllibpalmap.sensor.SensorInfo;
import cn.midaza.h5calllibpalmap.util.LoggerUtil;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;
import java.util.Map;

public class JavaScriptCall {
    /**
     * Java和JavaScript互相交换的接口名称
     */
    public static final String JAVA_INTERFACE = "javaInterface";

    /**
     * Created lazily by getBleOperation, and then reused for both start and stop calls.
     */
    public IBleOperation mBleOperation = null;
    public DeviceSensor mDeviceSensor = null;
    /**
     * Read only when the BLE engine is first created, so changing it later has no effect on an
     * engine that already exists.
     */
    public int mBleScanType = 1;

    private IBleOperation getBleOperation() {
        if (mBleOperation == null) {
            mBleOperation = BleEngineFactory.makeIBleOperationImpl(mContext, mBleScanType);
        }
        return mBleOperation;
    }

    private DeviceSensor getDeviceSensor() {
        if (mDeviceSensor == null) {
            mDeviceSensor = new DeviceSensor(mContext);
        }
        return mDeviceSensor;
    }

    /**
     * 页面上下文
     */
    public Context mContext;

    public X5WebView mWebView;

    /**
     * Field initializers, including mMyIRecogListener and handler, run before this body, so they
     * already exist when initBaiduVoice attaches them.
     */
    public JavaScriptCall(Context context, X5WebView webview, int bleScanType) {
        mContext = context;
        mWebView = webview;
        mBleScanType = bleScanType;

        initWebView();
        registerInterface();
        initBaiduVoice(mContext);
    }

    public void destroy() {
        // Calling the lazy getters here creates the BLE engine or sensor object if the page never
        // used them, just so it can be stopped.
        getBleOperation().stop();
        getDeviceSensor().stopAll();

        if (myRecognizer != null) {
            myRecognizer.release();
        }
        // The view is emptied and stopped before it is destroyed. Afterwards mWebView is null.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (mWebView != null) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The page's own site stays in this view; other links open outside the app.
                    Uri uri = Uri.parse(url);
                    if (view.getUrl() == null || TextUtils.equals(uri.getHost(), Uri.parse(view.getUrl()).getHost())) {
                        view.loadUrl(url);
                    } else {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            // No app can open this link.
                        }
                    }
                    // Returning true tells the view that this handler dealt with the URL, even in
                    // the same-site case where loadUrl was called above.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Passes the page a quoted flag string such as "0,1,0" once each page finishes
                    // loading.
                    mWebView.loadUrl("javascript:isInstallMap(\"" + isInstallMap() + "\")");
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                    //通过接口GeolocationPermissionsCallback来设置是否允许访问位置
                    new AlertDialog.Builder(mContext)
                            .setMessage(origin + " 请求获取您的位置信息")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The third argument false means the grant is not remembered,
                                    // so the prompt can appear again for the same origin.
                                    callback.invoke(origin, true, false);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog with back counts as a refusal, so the
                                    // page always gets an answer.
                                    callback.invoke(origin, false, false);
                                }
                            })
                            .show();
                }
            });
        }

        // The result is discarded here. The page gets the flags only through onPageFinished.
        isInstallMap();
    }


    public Map<String, Object> fetchParams() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // apiParams is set in initBaiduVoice, so this only works after the constructor has run.
        return apiParams.fetch(sp);
    }


    /**
     * 将Java对象映射到JavaScript，供JavaScript调用
     */
    private void registerInterface() {
        mWebView.addJavascriptInterface(this, JAVA_INTERFACE);
    }

    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";// 百度地图
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";// 高德地图
    public static final String PN_TENCENT_MAP = "com.tencent.map";// 腾讯地图

    /**
     * Flags are written in the order Gaode, Baidu, Tencent, which is not the order the constants
     * are declared in. For example, only Baidu installed gives "0,1,0".
     */
    private String isInstallMap() {
        boolean gaodeInstalled = isInstallPackage(PN_GAODE_MAP);
        boolean baiduInstalled = isInstallPackage(PN_BAIDU_MAP);
        boolean tencentInstalled = isInstallPackage(PN_TENCENT_MAP);
        StringBuilder stringBuffer = new StringBuilder();
        if (gaodeInstalled) {
            stringBuffer.append("1");
        } else {
            stringBuffer.append("0");
        }
        stringBuffer.append(",");

        if (baiduInstalled) {
            stringBuffer.append("1");
        } else {
            stringBuffer.append("0");
        }
        stringBuffer.append(",");

        if (tencentInstalled) {
            stringBuffer.append("1");
        } else {
            stringBuffer.append("0");
        }
        return stringBuffer.toString();
    }

    /**
     * 是否安装该包
     * PN_TENCENT_MAP or PN_GAODE_MAP or PN_BAIDU_MAP
     */
    private boolean isInstallPackage(String packageName) {
        // An app counts as installed when the directory /data/data/ plus the package name exists.
        File file = new File("/data/data/" + packageName);
        return file.exists();
    }

    /**
     * The intent is limited to the Baidu package, and the page supplies the URI. An
     * ActivityNotFoundException, if thrown, reaches the JavaScript caller, because this method
     * does not catch it.
     */
    @JavascriptInterface
    public void jumpBaiduMap(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_BAIDU_MAP);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void jumpGaodeMap(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_GAODE_MAP);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void jumpTencentMap(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(PN_TENCENT_MAP);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mContext.startActivity(intent);
    }


    @JavascriptInterface
    public void nativeBLEStart(String uuids) {
        // The listener is set before start so that no scan result is delivered without it. Each
        // call replaces the previous listener.
        getBleOperation().setOnBeaconScanListener(new IBleOperation.OnBeaconScanListener() {
            @Override
            public void scanResult(List<BeaconInfo> list) {
                StringBuffer resultStringBuffer = new StringBuffer();
                // 组装成json数组
                if (!list.isEmpty()) {
                    boolean isFirst = true;
                    resultStringBuffer.append("[");
                    for (BeaconInfo beaconInfo : list) {
                        if (beaconInfo != null) {
                            // isFirst places commas only between entries, and null entries are
                            // skipped without consuming the first slot. Two beacons give
                            // "[b1,b2]".
                            if (!isFirst) {
                                resultStringBuffer.append(",");
                            }
                            resultStringBuffer.append(beaconInfo.toString());
                            isFirst = false;
                        }
                    }
                    resultStringBuffer.append("]");
                }
                mWebView.loadUrl("javascript:onSearchBeacon(" + resultStringBuffer.toString() + ")");
                LoggerUtil.d("dww", "nativeBLEStart:------" + resultStringBuffer.toString());
            }
        });
        getBleOperation().start(uuids);
    }

    @JavascriptInterface
    public void nativeBLEStop() {
        getBleOperation().stop();
    }


    @JavascriptInterface
    public void nativeGyroAndAcceStart() {
        getDeviceSensor().setSensorChangeListener(new DeviceSensor.SensorChangeListener() {
            @Override
            public void onSensorChange(SensorInfo sensorInfo) {
                // The SensorInfo text is inserted as a JavaScript expression, unquoted.
                mWebView.loadUrl("javascript: onSearchGyroAndAcce(" + sensorInfo.toString() + ")");
                Log.d("dww", "onSensorChange------" + sensorInfo.toString());
            }

            @Override
            public void onOrientationChange(double orientation) {

                // The orientation double is concatenated as a number literal, for example
                // onRotation(87.5).
                mWebView.loadUrl("javascript: onRotation(" + orientation + ")");
                Log.d("dww", "onOrientationChange orientation-----" + orientation);
            }
        });
        getDeviceSensor().startAll();
    }

    @JavascriptInterface
    public void nativeGyroAndAcceStop() {
        getDeviceSensor().stopAll();
    }


    // 语音相关信息
    public CommonRecogParams apiParams;
    /**
     * 识别控制器，使用MyRecognizer控制识别的流程
     */
    public MyRecognizer myRecognizer;
    /**
     * Returning false leaves each message to Handler.handleMessage, which does nothing by default.
     * This handler is created during construction, so it binds to the constructing thread's
     * looper.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });



    /**
     * The parameter shadows the field of the same name, and the constructor passes that same field
     * in. Status messages go to handler, and recognition events go to mMyIRecogListener.
     */
    private void initBaiduVoice(Context mContext) {
        apiParams = new OnlineRecogParams();
        apiParams.initSamplePath(mContext);
        MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
        myRecognizer = new MyRecognizer(mContext, listener);
        myRecognizer.setEventListener(mMyIRecogListener);
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecord() {
        Map<String, Object> paramsRecord = fetchParams();
        // The same parameter map is checked and then used to start recognition.
        new AutoCheck(mContext, new Handler(), false).checkAsr(paramsRecord);
        myRecognizer.start(paramsRecord);
    }

    /**
     * 结束录音
     */
    @JavascriptInterface
    public void stopRecord() {
        myRecognizer.stop();
    }


    /**
     * 引擎事件
     */
    public MyIRecogListener mMyIRecogListener = new MyIRecogListener() {
        /**
         * 识别结束并返回结果回调
         */
        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            // Only the first result is sent to the page. A null result is concatenated as the text
            // "null", so the page receives the string "null".
            String resultString = results[0];
            // 转义后放入JavaScript字符串字面量
            if (resultString != null) {
                // Backslashes are escaped first so the backslashes added before quotes are not
                // doubled. For example, a"b becomes a\"b.
                resultString = resultString.replace("\\", "\\\\").replace("\"", "\\\"");
            }
            mWebView.loadUrl("javascript:getRecordResult(\"" + resultString
                    + "\")");
        }
    };


}
