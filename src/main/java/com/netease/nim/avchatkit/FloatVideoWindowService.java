/*
 * Shows an in-call video overlay that floats above other apps, with a large preview and a small
 * draggable preview, both filled by AVChatManager renderers. onCreate adds the window, wires the
 * small preview's touch and click listeners, then creates the two renderers once, binds local
 * video to the small one and binds the feed chosen by account to the large one. Dragging the small
 * preview moves the whole window by editing the shared wmParams. Tapping it without moving sends
 * an explicit broadcast, removes the window and stops the service. Clients that bind through
 * MyBinder get the service itself and can call initLargeSurfaceView or initSmallSurfaceView to
 * switch feeds, and onDestroy removes the window if it is still attached.
 */
package com.netease.nim.avchatkit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

public class FloatVideoWindowService extends Service {
    /**
     * Set in initWindow and reused by the drag handler, which moves the window by changing
     * wmParams.x and y and passing the same object to updateViewLayout.
     */
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams wmParams;
    public LayoutInflater inflater;
    /**
     * Root of the overlay. The click handler sets it to null after removing it, so onDestroy does
     * not call removeView on a view that is no longer attached, which WindowManager answers with
     * an exception.
     */
    public View mFloatingLayout;

    /**
     * Created only when both are null, so later setup calls reuse the same two views and switch
     * feeds by rebinding them.
     */
    public AVChatSurfaceViewRenderer smallRender;
    public AVChatSurfaceViewRenderer largeRender;

    public LinearLayout smallSizePreviewLayout;
    public LinearLayout largeSizePreviewLayout;

    /**
     * Filled from the bind intent's extras in onBind.
     */
    public String smallAccount;
    public String largeAccount;

    /**
     * Raw screen position of the last applied touch point. Each MOVE shifts the window by the gap
     * to the new point and then advances these, so every step is applied once.
     */
    public int mTouchStartX;
    public int mTouchStartY;
    public int mTouchCurrentX;
    public int mTouchCurrentY;

    /**
     * View-relative positions at DOWN and UP, used only to decide whether the gesture was a drag.
     * isMove is also the touch listener's return value.
     */
    public boolean isMove;
    public int mStartX;
    public int mStartY;
    public int mStopX;
    public int mStopY;

    /**
     * The view is detached from any current parent first, because Android throws
     * IllegalStateException when adding a child that already has a parent. This lets one renderer
     * move between the two layouts.
     */
    private void addIntoLargeSizePreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        largeSizePreviewLayout.removeAllViews();
        largeSizePreviewLayout.addView(surfaceView);
        // false keeps the large surface under the small one, whose layout sets true so that its
        // surface is drawn on top.
        surfaceView.setZOrderMediaOverlay(false);
    }

    private void addIntoSmallSizePreviewLayout(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        smallSizePreviewLayout.removeAllViews();
        smallSizePreviewLayout.addView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        smallSizePreviewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds new params on each call and also stores them in wmParams.
     */
    private WindowManager.LayoutParams getLayoutParams() {
        wmParams = new WindowManager.LayoutParams();
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // From Android O (API 26) overlay windows use TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL       // 窗口外的触摸事件传给后面的窗口
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE         // 不获取焦点
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN      // 支持悬浮窗显示到状态栏上
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR    // 布局时考虑屏幕装饰区域
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH   // 接收窗口外的触摸事件
        ;
        // The window takes the size of the inflated layout rather than the whole screen, and with
        // FLAG_NOT_TOUCH_MODAL, touches outside it reach the windows behind it.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    /**
     * 初始化浮窗界面控件
     */
    private void initFloating() {
        //浮点布局控件
        smallSizePreviewLayout = (LinearLayout) mFloatingLayout.findViewById(R.id.small_size_preview);
        largeSizePreviewLayout = (LinearLayout) mFloatingLayout.findViewById(R.id.large_size_preview);

        // 点击小窗时发送广播显示视频界面，并关闭浮窗
        smallSizePreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only when the touch listener returned false on ACTION_UP, meaning the
                // finger did not move.
                LogUtil.d("jordan->", "smallSizePreviewLayout click");
                Intent intent = new Intent();
                intent.setAction("com.dallavan.hcn.pub.nim.video.show");
                // An explicit component plus FLAG_INCLUDE_STOPPED_PACKAGES lets the named receiver
                // get the intent even while the package is in the stopped state.
                intent.setComponent(new ComponentName(getApplication().getPackageName(), "com.dallavan.hcn.jieyi.receiver.VideoWindowsReceiver"));
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(intent);

                if (mFloatingLayout != null) {
                    mWindowManager.removeView(mFloatingLayout);
                    mFloatingLayout = null;
                }
                // stopSelf ends the started service. If clients are still bound, it stays alive
                // until they unbind, and onDestroy then skips removeView because the layout is
                // null.
                stopSelf();
            }
        });
        // 设置监听浮动窗口的触摸移动
        smallSizePreviewLayout.setOnTouchListener(new FloatingListener());

    }


    /**
     * 初始化 SurfaceView
     */
    private void initSurfaceView() {
        // Renderer creation, enableVideo and startVideoPreview happen only on the first call.
        // Later calls only rebind the feeds.
        if (smallRender == null && largeRender == null) {
            smallRender = new AVChatSurfaceViewRenderer(this);
            largeRender = new AVChatSurfaceViewRenderer(this);
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().startVideoPreview();
        }

        initSmallSurfaceView();

        //重新打开摄像头
        if (AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(false);
        }

        initLargeSurfaceView(largeAccount);
    }


    /**
     * 初始化浮窗
     */
    private void initWindow() {
        // 获取WindowManager服务
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        //设置LayoutParams(全局变量）相关参数
        wmParams = getLayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, so the window starts 70
        // px right and 210 px down, and the drag deltas apply to these values directly.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        wmParams.x = 70;
        wmParams.y = 210;

        // 获取浮动窗口视图所在布局
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent because the window manager hosts it. initFloating and the setup
        // methods look up the preview layouts inside it, so this must run first.
        mFloatingLayout = inflater.inflate(R.layout.alert_float_video_layout, null);


        // 添加mFloatingLayout
        mWindowManager.addView(mFloatingLayout, wmParams);

    }

    /**
     * 配置大图显示布局
     */
    public void initLargeSurfaceView(String account) {
        LogUtil.d("jordan->", "initLargeSurfaceView largeAccount:" + account);
        // The user's own account puts the local camera in the large view, and any other account
        // puts that account's remote stream there.
        if (AVChatKit.getAccount().equals(account)) {
            LogUtil.d("jordan->", "initLargeSurfaceView account equals");
            AVChatManager.getInstance().setupLocalVideoRender(largeRender, false, 2);
        } else {
            LogUtil.d("jordan->", "initLargeSurfaceView account not equals");
            AVChatManager.getInstance().setupRemoteVideoRender(account, largeRender, false, 2);
        }

        addIntoLargeSizePreviewLayout(largeRender);

    }

    /**
     * 配置小图显示布局
     */
    public void initSmallSurfaceView() {
        // The null call comes first so that local video is unbound from its previous renderer, for
        // example largeRender after the own account was chosen above, before smallRender is bound.
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 2);
        AVChatManager.getInstance().setupLocalVideoRender(smallRender, false, 2);
        addIntoSmallSizePreviewLayout(smallRender);
        // Moves the small layout to the top of its parent's child order.
        smallSizePreviewLayout.bringToFront();

    }


    private class FloatingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts as not a drag. Returning false here lets the view keep
                    // receiving events, so its click listener can still fire.
                    isMove = false;
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getX();
                    mStartY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int) event.getX();
                    mStopY = (int) event.getY();
                    // Any change of one pixel or more counts as a drag. For example, down at
                    // (40,30) and up at (41,30) set isMove, the listener returns true on UP, and
                    // onClick is not called.
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Example: last raw x 500 and new raw x 520 move params x from 70 to 90, so
                    // the window follows the finger by the step since the previous MOVE.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    mWindowManager.updateViewLayout(mFloatingLayout, wmParams);

                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
            }
            return isMove;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onBind only for the first bind with a given intent and hands later clients
        // the same binder, so these extras come from that first bind.
        smallAccount = intent.getStringExtra("smallAccount");
        largeAccount = intent.getStringExtra("largeAccount");

        LogUtil.d("jordan->", "onBind smallAccount:" + smallAccount + " and largeAccount:" + largeAccount);

        return new MyBinder();
    }

    /**
     * Gives a bound client the running service object so it can call its public methods directly.
     * This works only inside the same process.
     */
    public class MyBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The order is required: initWindow inflates mFloatingLayout, initFloating looks up the
        // preview layouts in it, and initSurfaceView adds renderers into those layouts.
        initWindow();
        initFloating();
        initSurfaceView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("jordan->", "FloatVideoWindowService onDestroy");
        // This is null when the click handler has already removed the window.
        if (mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
        }
    }
}
