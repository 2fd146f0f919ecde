/*
 * Base fragment offering view lookup under rootView with a cache, lazy data loading, and shared
 * helpers for toasts, a progress dialog and a placeholder empty view. Loading is driven by
 * onResume and setUserVisibleHint: the first load runs on the first resume if the fragment is
 * visible, otherwise when it first becomes visible, and loadData sets dataLoaded so it is not
 * repeated. Subclasses must assign rootView before any findView call, and the helpers that use a
 * context need onAttach to have run.
 */
package com.ralvomex.ylibs.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvomex.ylibs.R;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.ralvomex.ylibs.utils.ViewUtil;

public class BaseFragment extends Fragment {

    public <T extends View> T findView(int id)
    {
        return findViewCached(id);
    }

    /**
     * Holds views found by id; a lookup that finds nothing is not stored, so it is tried again
     * next time.
     */
    public SparseArray<View> viewCache = new SparseArray<View>();

    /**
     * Cached entries are never cleared, so if rootView is replaced the cache keeps returning views
     * from the earlier one.
     */
    public <T extends View> T findViewCached(int id)
    {
        View view = viewCache.get(id);
        if(view!=null)
            return (T) view;
        view = rootView.findViewById(id);
        if(view!=null)
            viewCache.put(id,view);
        return (T) view;
    }

    /**
     * The page name is also the fragment tag and its identity in
     * BaseFragmentActivity.switchFragment, so two instances of one class without a pageName count
     * as the same page.
     */
    public String getPageName() {
        if (TextUtils.isEmpty(pageName)) {
            return this.getClass().getName();
        }
        return pageName;
    }

    public String pageName;

    public View rootView;

    /**
     * Overrides should call this or set dataLoaded themselves; otherwise every later visible hint
     * calls loadData again.
     */
    public void loadData() {
        dataLoaded = true;
    }

    public void hideLoadView() {
        if (emptyView != null) {
            hideView(emptyView);
        }
    }

    public boolean ready = true;


    /**
     * parentActivity stays null when the host is not a BaseFragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BaseFragmentActivity)
            parentActivity = (BaseFragmentActivity) activity;
        attachedContext = activity;
        hostContext = attachedContext;
    }

    /**
     * 如果真的需要用到上下文，请用attachedContext来获取
     */

    @Deprecated
    public Context hostContext;
    public Context attachedContext;

    /**
     * 用来表示当前Fragment是否还未执行过"onResume"
     */
    public boolean firstResume = true;

    public boolean created;
    public boolean dataLoaded;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Only the first resume may load, and if the fragment is not visible then, the load waits for
     * setUserVisibleHint(true).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // 执行"懒加载"方案
            if (getUserVisibleHint()) {
                loadData();
            }
            firstResume = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints given before onCreate are ignored here; the first onResume then does the loading.
        if (!created) return;
        if (isVisibleToUser) {
            // 在用户可见时加载数据
            if (!dataLoaded) {
                loadData();
            }
        } else {
            // 通知子类Fragment:它已经变为UserInvisible的
            onUserInvisible();
        }
    }
    /**
     * 通知子类Fragment:它已经变为UserInvisible的
     */
    public void onUserInvisible() {
        // 空实现
    }
    public BaseFragmentActivity parentActivity;

    public Toast toast;
    public String lastToastText;


    public View emptyView;


    public View showEmptyView(String tip) {
        return showEmptyView(tip, R.drawable.nodata);
    }

    /**
     * A toast is rebuilt only when the text differs from the last one shown, so the same text
     * shows the same Toast again. Example: 'a' then 'a' reuse one toast, while 'b' builds a new
     * one. Null becomes an empty string only once a toast already exists.
     */
    public void showToast(String toastText) {
        if (toast != null) {
            if (TextUtils.isEmpty(toastText)) {
                toastText = "";
            }
            if (!TextUtils.equals(lastToastText, toastText)) {
                toast = Toast.makeText(attachedContext, toastText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        } else {
            toast = Toast.makeText(attachedContext, toastText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        lastToastText = toastText;
        toast.show();
    }


    /**
     * The transition is applied right after launching, which needs the fragment to be attached to
     * an activity.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.x_push_in, R.anim.x_push_activity);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.x_push_in, R.anim.x_push_activity);
    }


    /**
     * When a listener is given, the id must resolve under rootView.
     */
    public <T extends View> T findClickableView(int resId, View.OnClickListener listener) {
        View view = findView(resId);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }



    /**
     * The field is cleared even when the dialog was not showing, so the next showProgressDialog
     * builds a new one.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public ProgressDialog progressDialog;

    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public View showEmptyView(String tip, int icon) {
        return showEmptyView(tip, icon, false, null);
    }

    /**
     * The first call looks for empty_layout under rootView and otherwise inflates a detached
     * layout that the caller must place; later calls reuse the stored view. An empty tip keeps the
     * previous text, a non-positive icon removes the drawable, requesting shows the loading
     * indicator, and a non-null reload shows the reload view and calls it with a fresh Message on
     * each click.
     */
    public View showEmptyView(String tip, int icon, boolean requesting, final Handler.Callback reload) {
        if (emptyView == null) {
            emptyView = findView(R.id.empty_layout);
            if (emptyView != null) {
                showView(emptyView);
            } else {
                emptyView = LayoutInflater.from(attachedContext).inflate(R.layout.layout_list_empty_view_ylibs, null);
            }

        }
        showView(emptyView);
        TextView toast = ViewHolder.get(emptyView, R.id.empty_toast);
        if (!TextUtils.isEmpty(tip))
            toast.setText(tip);
        if (icon > 0) {
            ViewUtil.setCompoundDrawable(attachedContext, icon, toast);
        } else
            toast.setCompoundDrawables(null, null, null, null);
        // The flag picks the indicator, the frame animation when set and the ProgressBar
        // otherwise, and the other one is hidden.
        if (AppConfig.getInstance().isEnabled()) {
            hideView(ViewHolder.get(emptyView, R.id.empty_load));
            ImageView loadImage = ViewHolder.get(emptyView, R.id.empty_load_anim);
            // The image's drawable must be an AnimationDrawable or this cast fails.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadImage.getDrawable();
            if (requesting) {
                showView(loadImage);
                animationDrawable.start();
            } else {
                hideView(loadImage);
                animationDrawable.stop();
            }
        } else {
            hideView(ViewHolder.get(emptyView, R.id.empty_load_anim));
            ProgressBar loadImage = ViewHolder.get(emptyView, R.id.empty_load);
            if (requesting) {
                showView(loadImage);
            } else {
                hideView(loadImage);
            }
        }
        final View reloadView = ViewHolder.get(emptyView, R.id.empty_reload);
        if (reload != null) {
            showView(reloadView);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload.handleMessage(Message.obtain());
                }
            });
        } else {
            hideView(reloadView);
        }
        return emptyView;
    }


    /**
     * An existing dialog is returned as it is, without updating the hint; call
     * dismissProgressDialog first to show new text. The custom layout is set after show() because
     * showing creates the dialog's own default content first.
     */
    public Dialog showProgressDialog(String hint) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostContext, R.style.ProgressDialogStyle);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            View view = LayoutInflater.from(hostContext).inflate(R.layout.progres_dialog_ylibs, null);
            progressDialog.setContentView(view);
            ((TextView) view.findViewById(R.id.textView1)).setText(hint);
        }
        return progressDialog;
    }

}
