/*
 * Connects a bridge web view to native features by registering named JavaScript handlers, all in
 * the constructor. The handlers cover dictation start and stop through the shared MscManager
 * session, dialing, closing the view, department and doctor navigation, a map dialog, the current
 * location, and saving base64 images to the gallery. Navigation and close requests go out through
 * ResultListener, and the two jump handlers also stamp a "time" value into the "tag" preferences
 * that XFXY reads. saveImage decodes on a worker thread and hands the results to `handler`, which
 * replies on the thread that built this object.
 */
package com.iflytek.core_lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.core_lib.Bridge.BridgeHandler;
import com.iflytek.core_lib.Bridge.BridgeWebView;
import com.iflytek.core_lib.Bridge.ResponseCallback;
import com.iflytek.core_lib.msc.IatResponse;
import com.iflytek.core_lib.msc.MscManager;
import com.iflytek.core_lib.msc.RecognizerHolder;
import com.iflytek.core_lib.navigation.NavigationDialog;
import com.iflytek.core_lib.util.LocationUtils;
import com.iflytek.core_lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterMethod {

    /**
     * Taken from the process-wide MscManager.instance, so every RegisterMethod shares one
     * recognizer session.
     */
    public MscManager mscManager;
    public Context context;
    public BridgeWebView webView;
    public ResultListener resultListener;


    /**
     * One dialog is reused by every openLocation call, and its destination fields are overwritten
     * each time.
     */
    public NavigationDialog locationDialog;

    /**
     * Message codes that the saveImage worker thread sends to `handler` to pick the success or
     * failure branch.
     */
    public static final int TRANS_SUCCESS = 0;
    public static final int TRANS_FAIL = 1;


    /**
     * Registers every bridge handler at once. A second instance registers them again and points
     * the shared MscManager at the newest web view.
     */
    public RegisterMethod(BridgeWebView webView, Context context, ResultListener resultListener) {
        this.webView = webView;
        this.context = context;

        this.resultListener = resultListener;
        // The singleton is created lazily with this caller's context, and later instances reuse it
        // with the first context they find.
        if (MscManager.instance == null) {
            MscManager.instance = new MscManager(this.context);
        }
        this.mscManager = MscManager.instance;
        if (mscManager != null) {
            mscManager.webView = webView;
        }
        locationDialog = new NavigationDialog(context);
        //        初始化获取UUID

        webView.registerHandler("getUUid", new BridgeHandler() {
            // Logs the incoming data and replies with a freshly built IatResponse in its default
            // state, serialized by Gson.
            @Override
            public void handler(String data, ResponseCallback function) {
                LogUtil.d("RegisterMethod", data);
                IatResponse bean = new IatResponse();
                String json = new Gson().toJson(bean);
                function.onResult(json);
            }
        });

//        开启语音

        webView.registerHandler("openVoice", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // startListening returns an error code, kept in mode, and a nonzero code shows the
                // short failure toast. The reply is always an empty-content response, so the page
                // cannot tell success from this callback; recognized text is delivered through
                // mscManager.listener.
                RecognizerHolder recognizerHolder = mscManager.session;
                recognizerHolder.mode = recognizerHolder.recognizer.startListening(mscManager.listener);
                if (recognizerHolder.mode != 0) {
                    Toast.makeText(recognizerHolder.context, "听写失败", Toast.LENGTH_SHORT).show();
                }
                IatResponse iatResponse = new IatResponse();
                iatResponse.setContent("");
                function.onResult(new Gson().toJson(iatResponse));
            }
        });

//        关闭语音

        webView.registerHandler("stopVoice", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                RecognizerHolder recognizerHolder = mscManager.session;
                // Stops only while listening, so repeated stop calls do nothing except send the
                // empty reply.
                if (recognizerHolder.recognizer.isListening()) {
                    recognizerHolder.recognizer.stopListening();
                }
                IatResponse iatResponse = new IatResponse();
                iatResponse.setContent("");
                function.onResult(new Gson().toJson(iatResponse));
            }
        });

//        开始语音合成

        webView.registerHandler("startCloudTTS", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
            }
        });

//        结束语音合成

        webView.registerHandler("stopCloudTTS", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
            }
        });

//        调用电话

        webView.registerHandler("callUp", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // The data is used as the number as-is, so "10086" becomes "tel:10086".
                // ACTION_DIAL only opens the dialer prefilled and places no call, and no reply is
                // sent.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                // Needed because the context may not be an Activity, and starting an activity from
                // such a context without this flag throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RegisterMethod.this.context.startActivity(intent);
            }
        });

//        关闭WebView

        webView.registerHandler("closeView", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // The raw data string is passed on, and the host decides how to close.
                RegisterMethod.this.resultListener.onBack(data);
            }
        });

//        跳转科室

        webView.registerHandler("jumpToDept", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // Stores the navigation time under "time" in the "tag" preferences.
                // XFXY.onRegistered reads that key and posts only within 24 hours of it. commit
                // writes synchronously, so the value is stored before the listener runs.
                SharedPreferences sp = RegisterMethod.this.context.getSharedPreferences("tag", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                RegisterMethod.this.resultListener.onDeptResult(data);
            }
        });

//        跳转大夫

        webView.registerHandler("jumpToDoc", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // Same time stamp as jumpToDept, so either navigation opens the registration
                // window.
                SharedPreferences sp = RegisterMethod.this.context.getSharedPreferences("tag", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                RegisterMethod.this.resultListener.onDocResult(data);
            }
        });

//        打开地图

        webView.registerHandler("openLocation", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {

                // Expects a JSON object with latitude, longitude and name; malformed JSON makes
                // Gson throw inside this handler.
                LocationBean locationBean = new Gson().fromJson(data, LocationBean.class);

                locationDialog.latitude = locationBean.getLatitude();
                locationDialog.longitude = locationBean.getLongitude();
                locationDialog.destinationName = locationBean.getName();

                // An already-open dialog stays open with its fields replaced. No reply is sent.
                if (!locationDialog.isShowing()) {
                    locationDialog.show();
                }

            }
        });

//        获取定位

        webView.registerHandler("getLocation", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                LocationBean locationBean = new LocationBean();

                // The location may be null, and then latitude and longitude stay unset but the
                // reply is still sent.
                Location location = LocationUtils.getInstance().getLocations(RegisterMethod.this.context);

                if (location != null) {
                    // Plain string concatenation, so a latitude of 39.9 becomes "39.9".
                    locationBean.setLatitude(location.getLatitude() + "");
                    locationBean.setLongitude(location.getLongitude() + "");
                }
                IatResponse iatResponse = new IatResponse();
                // The location JSON is nested as a string inside the outer response, so the page
                // has to parse it twice.
                iatResponse.setContent(new Gson().toJson(locationBean));
                function.onResult(new Gson().toJson(iatResponse));
            }
        });

//        保存图片

        webView.registerHandler("saveImage", new BridgeHandler() {
            @Override
            public void handler(String data, ResponseCallback function) {
                // Filled on the worker thread and only read by `handler` after sendMessage has
                // handed it over.
                final ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects a JSON array of data-URL strings such as
                            // "data:image/png;base64,AAAA". The part after the first comma is the
                            // base64 payload, and a string without a comma throws and lands in the
                            // catch below.
                            ArrayList<String> secondLevelUrls = new Gson().fromJson(data, new TypeToken<List<String>>() {}.getType());

                            for (int i = 0; i < secondLevelUrls.size(); i++) {
                                String ivBase64 = secondLevelUrls.get(i);
                                String[] ivArr = ivBase64.split(",");
                                byte[] bitmapArray;
                                bitmapArray = Base64.decode(ivArr[1], Base64.DEFAULT);
                                Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                                // One undecodable image aborts the whole batch before anything is
                                // saved, because saving happens only in the success branch.
                                if (bmp != null) {
                                    bitmapArrayList.add(bmp);
                                } else {
                                    // The failure message carries the callback itself as obj,
                                    // while the success message carries a map holding the callback
                                    // and the bitmaps.
                                    Message message = new Message();
                                    message.what = TRANS_FAIL;
                                    message.obj = function;
                                    handler.sendMessage(message);
                                    return;
                                }
                            }

                            // An empty array reaches this point with no bitmaps and still produces
                            // the success reply.
                            Message msg = new Message();
                            HashMap<String, Object> params = new HashMap<>();

                            params.put("CallBackFunction", function);
                            params.put("BitmapArrayList", bitmapArrayList);

                            msg.what = TRANS_SUCCESS;
                            msg.obj = params;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = TRANS_FAIL;
                            message.obj = function;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });

    }


    /**
     * The no-argument constructor binds this handler to the Looper of the thread constructing
     * RegisterMethod. That thread therefore needs a Looper, and gallery inserts and replies run on
     * it.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRANS_SUCCESS:
                    HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
                    ArrayList<Bitmap> bitmapArrayList = (ArrayList<Bitmap>) params.get("BitmapArrayList");
                    ResponseCallback responseCallback = (ResponseCallback) params.get("CallBackFunction");

                    for (Bitmap bitmap : bitmapArrayList) {
                        // Each bitmap is inserted into the gallery with a title built from the
                        // current milliseconds.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "IMG_" + System.currentTimeMillis(), null);

                    }

                    IatResponse iatResponse = new IatResponse();
                    iatResponse.setContent("保存成功");
                    responseCallback.onResult(new Gson().toJson(iatResponse));
                    break;

                case TRANS_FAIL:

                    // Here obj is the bare callback, matching what the worker sends on failure.
                    ResponseCallback responseCallback1 = (ResponseCallback) msg.obj;
                    IatResponse iatResponse1 = new IatResponse();
                    iatResponse1.setContent("保存失败");
                    responseCallback1.onResult(new Gson().toJson(iatResponse1));
                    break;
            }

            super.handleMessage(msg);
        }
    };


    /**
     * The handlers read this field through RegisterMethod.this when they run, so a replacement
     * takes effect for the next closeView or jump call.
     */
    public void setListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Each callback receives the bridge data string unchanged.
     */
    public interface ResultListener {

        void onDeptResult(String data);

        void onDocResult(String data);

        void onBack(String data);
    }
}
