/*
 * Plays one video from a JSON "data" extra by loading a small HTML page into a WebView, with an
 * iframe that points at the embed player for the video's ID. MyWebChromeClient passes the page's
 * fullscreen requests to showCustomView and exitFullscreen. Those methods put the player view into
 * a black, touch-absorbing FullscreenHolder on the window's decor view, switch the window's
 * fullscreen flag, and force landscape or portrait. A non-null customView means fullscreen is
 * showing, and the back key uses it to choose between leaving fullscreen, going back in WebView
 * history, or finishing. The lifecycle methods pause, resume and reload the WebView, and onDestroy
 * posts a watch log with watchTime and the video's rId on a background AsyncTask.
 */
package com.dallavan.hcn.jieyi.activity.extentsion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiYouku;

import java.io.IOException;
import java.util.HashMap;

/**
 * @Title: YoukuPlayActivity
 * @Package com.dallavan.hcn.jieyi.activity.extentsion
 */
public class YoukuPlayActivity extends BaseActivity {

    public LinearLayout videoScreen;
    public WebView webView;
    /**
     * Copied from youkuVideo.videoId in onCreate only when that ID is non-empty; otherwise it
     * stays "".
     */
    public String videoId = "";//优酷的视频ID
    public int watchTime = 0;//观看时长
    public JieyiYouku youkuVideo;//想要观看的视频
    /**
     * Non-null only while a fullscreen player view is attached; set in showCustomView and cleared
     * in exitFullscreen, together with fullscreenHolder.
     */
    public View customView;
    public FrameLayout fullscreenHolder;
    /**
     * Kept after exitFullscreen calls it, and replaced by the next showCustomView.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One MATCH_PARENT params object, shared by the player view inside the holder and by the
     * holder inside the decor view.
     */
    public static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    //全屏显示
    public final void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one view is shown is refused by telling its own callback it is
        // hidden, so at most one holder is ever attached.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getWindow().getDecorView();
        // The holder goes onto the decor view, so it covers the whole window, action bar included,
        // while the WebView stays underneath.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(this);
        fullscreenHolder.addView(view, fullscreenLayoutParams);
        decorView.addView(fullscreenHolder, fullscreenLayoutParams);
        customView = view;
        // Passing false sets FLAG_FULLSCREEN (see setFullscreenFlag), which hides the status bar.
        setFullscreenFlag(false);
        customViewCallback = callback;
    }

    //退出全屏显示
    public final void exitFullscreen() {
        // Returns early when nothing is shown, so both the back key and onHideCustomView can call
        // this; a second call does nothing.
        if (customView == null) {
            return;
        }

        setFullscreenFlag(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        // The WebView is told the custom view is gone only after the holder is removed, so the
        // page can restore its inline player.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public final void setFullscreenFlag(boolean on) {
        // on=true gives setFlags(0, FLAG_FULLSCREEN), which clears the flag; on=false gives
        // setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN), which sets it.
        int flag = on ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar and portrait forces it visible, matching the orientations
        // that MyWebChromeClient requests; any other orientation leaves the flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youku_play);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds a JieyiYouku as JSON; if it is missing or empty, youkuVideo stays
            // null, no page is loaded and reportWatchLog returns early.
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                youkuVideo = JSON.parseObject(data, JieyiYouku.class);
            }
        }
        videoScreen = findViewById(R.id.video_screen);
        webView = findViewById(R.id.webView);
        findActionBar();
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
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the embedded player, and mixed content is allowed
        // from API 21 onward.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        //自动播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        if (youkuVideo != null && !TextUtils.isEmpty(youkuVideo.videoId)) {
            videoId = youkuVideo.videoId;
            actionBar.setTitle(youkuVideo.title);
            // The ID is HTML-escaped before it is spliced into the src attribute, so a quote
            // cannot end the attribute; for example a"b becomes a&quot;b.
            String htmlVideoId = TextUtils.htmlEncode(videoId);
            String html = "<html>\n" +
                "<body style=\"background-color:#000000\">\n" +
                "<iframe src =\"https://player.youku.com/embed/" + htmlVideoId +
                "\" width=\"100%\" height=\"30%\" frameborder=0 style=\"position:fixed;margin:auto;left:0;right:0;top:0;bottom:0;\" allowfullscreen=\"true\" webkitallowfullscreen=\"true\" mozallowfullscreen=\"true\"></iframe>\n" +
                "</iframe>\n" +
                "</body>\n" +
                "</html>\n";
            String html2 = "<iframe height=\"30%\" width=\"100%\" src=\"https://player.youku.com/embed/" + htmlVideoId + "\" frameborder=0 allowfullscreen></iframe>";
            // The markup is loaded as inline data with no base URL, so only the absolute iframe
            // URL fetches anything.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //上传视频日志
        reportWatchLog();
        webView.destroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key unwinds in order: fullscreen first, then WebView history, then the
        // activity; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                exitFullscreen();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers acts on every WebView in the process, and onResume resumes them.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The page is reloaded each time the activity stops, so on return the player starts again
        // from its initial state.
        webView.reload();
    }

    //上报视频观看日志
    public final void reportWatchLog() {
        if (youkuVideo == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                HashMap map = new HashMap<>();
                map.put("personId", AppApplication.currentUser.loginName);
                map.put("identify", AppApplication.currentUser.identifyNo);
                map.put("platform", "android");
                map.put("accessSystem", "app");
                map.put("watchTime", watchTime);
                map.put("rId", youkuVideo.rId);
                try {
                    HttpApiJieyi.postJson("watchMediaLog", HttpApiJieyi.mapToJson(map), 2);
                } catch (IOException e) {
                    // A failed post is only printed; it is not retried.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size FrameLayout, so nothing is drawn while video is loading.
            FrameLayout frameLayout = new FrameLayout(YoukuPlayActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            YoukuPlayActivity.this.showCustomView(view, callback);
            //强制横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            YoukuPlayActivity.this.exitFullscreen();
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView; returning true stops the default
            // handling, since loadUrl has already started the load.
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Black background behind the player; onTouchEvent returns true so touches the player does not
     * handle stop at the holder and do not reach the views beneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }
}
