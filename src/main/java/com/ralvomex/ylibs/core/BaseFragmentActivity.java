/*
 * Base activity that forces portrait and registers itself with the shared ActivityManager in
 * onCreate, then removes itself in onDestroy. It offers a cached view lookup, a press fade effect,
 * a toast that is reused for repeated text, a progress dialog, a placeholder empty view, and
 * fragment switching keyed by page name. The helpers that build views or dialogs use the context
 * field, which onCreate sets, so they must not be called before onCreate.
 */
package com.ralvomex.ylibs.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.R;
import com.ralvomex.ylibs.core.cache.ActivityManager;
import com.ralvomex.ylibs.core.cache.ActivityManagerImpl;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.ralvomex.ylibs.utils.ViewUtil;

/**
 * The add, remove and has activity methods all delegate to the shared ActivityManager instance.
 */
public class BaseFragmentActivity extends FragmentActivity implements ActivityManagerImpl {
    //region 基本字段
    public ActivityManager activityManager = ActivityManager.getInstance();
    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Paging defaults: first page 1, 20 items per page.
     */
    public int pageIndex = 1, pageSize = 20;
    public SparseArray<View> viewCache = new SparseArray<View>();

    /**
     * Checks the cache first, then the window; a view that is not found is not cached, so later
     * calls search again.
     */
    public <T extends View> T $(int id) {

        View view = viewCache.get(id);
        if (view != null) {
            return (T) view;
        }
        view = findViewById(id);
        if (view != null)
            viewCache.put(id, view);
        return (T) view;
    }

    /**
     * Visibility helpers that accept null.
     */
    public void GONE(View view) {
        if (view == null) return;
        view.setVisibility(View.GONE);
    }

    public void VISIBLE(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Set by switchFragment before its transaction is committed, and compared by page name to skip
     * switching to the same page.
     */
    public BaseFragment currentFragment;
    //endregion


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so a subclass that needs another orientation must set it
        // after calling super.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//默认竖屏
        context = this;
        addActivity(this);
    }


    /**
     * Finds the view, sets the click listener when one is given, then adds the press fade.
     */
    public View addClickEffect(int id, View.OnClickListener listener) {
        return addClickEffect($(id, listener));
    }


    public void removeActivity(Activity activity) {
        activityManager.removeActivity(activity);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not outlive this
        // activity's window.
        removeActivity(this);
        // 关闭未关闭的对话框
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Clears the field even if the dialog was not showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void hiddenKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view has focus, using
        // that view's window token.
        if (imm.isActive()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && imm != null) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    public Toast toast;
    public String lastToastText;


    /**
     * Repeating the last text shows the same Toast again, while different text builds a new one;
     * null becomes empty only once a toast exists.
     */
    public void showToast(String toastText) {
        if (toast != null) {
            if (TextUtils.isEmpty(toastText)) {
                toastText = "";
            }
            if (!TextUtils.equals(lastToastText, toastText)) {
                toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        } else {
            toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        lastToastText = toastText;
        toast.show();
    }


    public void addActivity(Activity activity) {
        activityManager.addActivity(activity);
    }

    /**
     * On down the view fades to 30% opacity, and on up or cancel it fades back to full. A new
     * GestureDetector is built for each event, so it keeps no state between events. All its
     * callbacks return false, so its result lets the view's own touch handling, and with it the
     * click listener, run.
     */
    public View addClickEffect(View view) {
        //设置具体点击内容
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1f).start();
                        break;
                    case MotionEvent.ACTION_DOWN: {
                        ObjectAnimator.ofFloat(v, "alpha", 1f, 0.3f).start();
                    }
                    break;
                }
                return new GestureDetector(context, new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent arg0) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent arg0) {
                    }

                    @Override
                    public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
                                            float arg2, float arg3) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent arg0) {
                    }

                    @Override
                    public boolean onFling(MotionEvent arg0, MotionEvent arg1,
                                           float arg2, float arg3) {
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent arg0) {
                        return false;
                    }
                }).onTouchEvent(event);
            }
        });
        return view;
    }


    public boolean hasActivity(Context context, Class<? extends Activity> clazz) {
        return activityManager.hasActivity(context, clazz);
    }

    public void hideLoadView() {
        if (emptyView != null) {
            GONE(emptyView);
        }
    }

    public View emptyView;


    public View showEmptyView(String tip) {
        return showEmptyView(tip, R.drawable.nodata);
    }

    public View showEmptyView(String tip, int icon) {
        return showEmptyView(tip, icon, false, null);
    }

    /**
     * The first call uses empty_layout from the window if present, otherwise it inflates a
     * detached layout the caller must add; later calls reuse it. An empty tip keeps the old text
     * and a non-positive icon clears the drawable.
     */
    public View showEmptyView(String tip, int icon, boolean requesting, final Handler.Callback reload) {
        if (emptyView == null) {
            emptyView = $(R.id.empty_layout);
            if (emptyView != null) {
                VISIBLE(emptyView);
            } else {
                emptyView = LayoutInflater.from(context).inflate(R.layout.layout_list_empty_view_ylibs, null);
            }

        }
        VISIBLE(emptyView);
        TextView toast = ViewHolder.get(emptyView, R.id.empty_toast);
        if (!TextUtils.isEmpty(tip))
            toast.setText(tip);
        if (icon > 0) {
            ViewUtil.setCompoundDrawable(context, icon, toast);
        } else
            toast.setCompoundDrawables(null, null, null, null);
        // When the flag is set the frame animation shows the loading state, otherwise the
        // ProgressBar does, and the unused one is hidden.
        if (AppConfig.getInstance().isEnabled()) {
            GONE(ViewHolder.get(emptyView, R.id.empty_load));
            ImageView loadImage = ViewHolder.get(emptyView, R.id.empty_load_anim);
            // The image's drawable must be an AnimationDrawable for this cast.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadImage.getDrawable();
            if (requesting) {
                VISIBLE(loadImage);
                animationDrawable.start();
            } else {
                GONE(loadImage);
                animationDrawable.stop();
            }
        } else {
            GONE(ViewHolder.get(emptyView, R.id.empty_load_anim));
            ProgressBar loadImage = ViewHolder.get(emptyView, R.id.empty_load);
            if (requesting) {
                VISIBLE(loadImage);
            } else {
                GONE(loadImage);
            }
        }
        final View reloadView = ViewHolder.get(emptyView, R.id.empty_reload);
        if (reload != null) {
            VISIBLE(reloadView);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click passes a fresh Message from the shared pool to the reload
                    // callback.
                    reload.handleMessage(Message.obtain());
                }
            });
        } else {
            GONE(reloadView);
        }
        return emptyView;
    }

    /**
     * When a listener is given, the id must resolve, since the click listener is set on the found
     * view.
     */
    public <T extends View> T $(int id, View.OnClickListener listener) {
        View view = $(id);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }


    /**
     * A new dialog is built when none exists or the stored one is not showing, and a showing one
     * is reused. The hint is applied on every call, and its text view is hidden when the hint is
     * empty. The layout is set after show() because showing first creates the dialog's default
     * content.
     */
    public Dialog showProgressDialog(String hint) {
        if (progressDialog == null || progressDialog.isShowing() == false) {
            progressDialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.progres_dialog_ylibs, null);
            progressDialog.setContentView(view);
        }
        TextView textView = (TextView) progressDialog.findViewById(R.id.textView1);
        textView.setText(hint);
        textView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        return progressDialog;
    }

    public boolean ready = true;
    /**
     * When run, sets ready back to true; in this class only this runnable writes ready.
     */
    public Runnable setReadyRunnable = new Runnable() {
        @Override
        public void run() {
            ready = true;
        }
    };

    /**
     * Returns false and does nothing when the new fragment's page name equals the current one's,
     * for example both 'Home'. Otherwise it hides oldFragment if one is given, shows newFragment
     * if it is already added or adds it into resId tagged with its page name, and commits.
     * newFragment must be non-null.
     */
    public boolean switchFragment(BaseFragment oldFragment, final BaseFragment newFragment, int resId) {
        if (currentFragment != null && currentFragment.getPageName().equals(newFragment.getPageName()))
            return false;
        currentFragment = newFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = newFragment.getPageName();
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        if (newFragment.isAdded()) {
            transaction.show(newFragment);
        } else
            transaction.add(resId, newFragment, tag);
        // commit() schedules the transaction rather than running it at once, while currentFragment
        // is already updated.
        transaction.commit();
        return true;
    }

    public boolean visible;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
