package com.iflytek.core_lib.Bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView that carries BridgeMessages between the page and the app.
 * <p>
 * When a page has loaded, the script in the asset {@link #BRIDGE_JS} is run in it. It gives the page
 * {@code window.WebViewJavascriptBridge} (registerHandler, callHandler, send, init) and fires the
 * document event "WebViewJavascriptBridgeReady". The page sends a JSON array of messages to
 * {@code window.NativeBridge.send}; a message names a handler registered here (or none: the
 * default handler) with its data and, when it wants an answer, a callbackId, or it answers a call
 * of the app with responseId and responseData. The app's messages go to
 * {@code WebViewJavascriptBridge._handleMessageFromNative} one at a time.
 */
public class BridgeWebView extends WebView {

    public static final String BRIDGE_JS = "WebViewJavascriptBridge.js";
    public static final String NATIVE_INTERFACE = "NativeBridge";
    private static final String TAG = "BridgeWebView";

    public Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    public Map<String, ResponseCallback> responseCallbacks = Collections.synchronizedMap(new HashMap<String, ResponseCallback>());
    public BridgeHandler defaultHandler = new DefaultBridgeHandler();
    /** Messages of the app sent before the first page had the bridge; null once they are sent. */
    public List<BridgeMessage> startupMessages = new ArrayList<>();
    public long uniqueId = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeReceiver(), NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient());
    }

    /** The page calls the handler by name through WebViewJavascriptBridge.callHandler. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler registered under handlerName; its answer reaches callback. */
    public synchronized void callHandler(String handlerName, String data, ResponseCallback callback) {
        BridgeMessage message = new BridgeMessage();
        message.handlerName = handlerName;
        message.data = data;
        if (callback != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callback);
            message.callbackId = callbackId;
        }
        queueMessage(message);
    }

    private synchronized void queueMessage(BridgeMessage message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(BridgeMessage message) {
        String json = message.toJson();
        if (json == null) {
            return;
        }
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                evaluate(script);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    private void evaluate(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /** Messages of the page (a JSON array of BridgeMessages), on the main thread. */
    private void handleMessages(String json) {
        for (BridgeMessage message : BridgeMessage.parseList(json)) {
            if (!TextUtils.isEmpty(message.responseId)) {
                ResponseCallback callback = responseCallbacks.remove(message.responseId);
                if (callback != null) {
                    callback.onResult(message.responseData);
                }
                continue;
            }
            final String callbackId = message.callbackId;
            ResponseCallback reply = new ResponseCallback() {
                @Override
                public void onResult(String data) {
                    if (TextUtils.isEmpty(callbackId)) {
                        return;
                    }
                    BridgeMessage response = new BridgeMessage();
                    response.responseId = callbackId;
                    response.responseData = data;
                    queueMessage(response);
                }
            };
            BridgeHandler handler = TextUtils.isEmpty(message.handlerName)
                    ? defaultHandler : messageHandlers.get(message.handlerName);
            if (handler != null) {
                handler.handler(message.data, reply);
            } else {
                Log.w(TAG, "no handler registered for " + message.handlerName);
            }
        }
    }

    /** Runs the bridge script in the loaded page, then sends what the app queued before. */
    private synchronized void injectBridge() {
        String script = AssetReader.readAsset(getContext(), BRIDGE_JS);
        if (script != null) {
            evaluate(script);
        }
        if (startupMessages != null) {
            List<BridgeMessage> queued = startupMessages;
            startupMessages = null;
            for (BridgeMessage message : queued) {
                dispatchMessage(message);
            }
        }
    }

    /** Called by the page's script on a binder thread. */
    private class NativeReceiver {
        @JavascriptInterface
        public void send(final String messages) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessages(messages);
                }
            });
        }
    }

    public class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectBridge();
        }
    }
}
