/*
 * Base activity that forces portrait orientation and an immersive window on creation, then gives
 * subclasses shared helpers. A cached view lookup, $, backs the visibility, text and click-binding
 * helpers, and its cache, mViewCache, is also handed to TitleBar. The class also keeps one
 * reusable progress dialog and one toast, builds an empty or loading placeholder view, and offers
 * a 500 ms repeated-tap guard. The dialog, toast and empty-view helpers read mContext, which is
 * only set in onCreate. onDestroy dismisses any open progress dialog before the activity goes
 * away.
 */
package com.dramevan.hlmodule.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevan.hlmodule.R;
import com.dramevan.hlmodule.utils.ApiUtils;
import com.dramevan.hlmodule.utils.ViewHolder;
import com.dramevan.hlmodule.utils.ViewUtils;
import com.dramevan.hlmodule.utils.WindowUtils;
import com.dramevan.hlmodule.widget.TitleBar;

/**
 * Activity基类
 */
public class BaseCoreActivity extends AppCompatActivity {
	/**
	 * Set to this in onCreate and null before then, so every helper that inflates or toasts must
	 * run after onCreate.
	 */
	public Context mContext;
	public Toast toast;
	/** 分页时需要用到的参数 */
	public int mPage = 1, mPageCount = 20;
	public boolean mHasNext;
	/** 空布局 */
	public View mEmptyView;
	/**
	 * Maps view ids to views found by $(int); only non-null lookups are stored and nothing in this
	 * class removes entries.
	 */
	public SparseArray<View> mViewCache = new SparseArray<View>();

	public boolean isFirstResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both hooks are overridable and run before mContext is assigned, so overrides must not
		// read mContext.
		setOrientation();
		setImmersive();
		mContext = this;
	}

	public void setOrientation() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 状态栏字体颜色
	 * @param isDark 状态栏字体颜色为深色，true代表深色；false代表浅色
 	 */
	public void setStateBarLight(boolean isDark) {
		//修改全屏时状态栏字体的颜色
		if (!ApiUtils.setStatusBarDarkMode(isDark,this)) {
			// Fallback when ApiUtils reports it could not switch the text mode: dark text gets a
			// fixed colour through WindowUtils, and light text gets no fallback.
			if (isDark) {
				WindowUtils.setTitlecColorData(this, 0x60000000);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This class never sets the flag to true, so a subclass that sets it sees it reset on the
		// next resume.
		if (isFirstResume) {
			isFirstResume = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void hideLoadView() {
		// GONE ignores null, so this does nothing before showEmptyView has set mEmptyView.
		GONE(mEmptyView);
	}

	@Override
	public void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		super.onDestroy();
	}

	public ProgressDialog pDialog;
	/**
	 * 显示加载对话框
	 */
	public Dialog showProgressDialog(String msg) {
		// A dialog that is still showing is reused and only its message changes; otherwise a new
		// dialog is built, and the custom layout is set after show().
		if (null == pDialog || !pDialog.isShowing()) {
			pDialog = new ProgressDialog(mContext, R.style.hl_ProgressDialogStyle);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
			View view = LayoutInflater.from(mContext).inflate(R.layout.hl_progres_dialog_ylibs,null);
			pDialog.setContentView(view);
		}
		// A null or empty msg hides the label, leaving only the spinner.
		TextView textView = (TextView) pDialog.findViewById(R.id.textView1);
		textView.setText(msg);
		textView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return pDialog;
	}
	/**
	 * 显示加载对话框
	 */
	public Dialog showProgressDialog(int res) {
		// The string is resolved through mContext, so this overload also needs onCreate to have
		// run.
		return showProgressDialog(mContext.getResources().getString(res));
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissProgressDialog() {
		// The field is cleared even when the dialog was already hidden, so the next
		// showProgressDialog always builds a new one.
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.cancel();
				pDialog.dismiss();
			}
		}
		pDialog = null;
	}

	/**
	 * Text of the last toast shown; showToast compares against it to decide whether to reuse the
	 * toast.
	 */
	public String text;
	/**
	 * 显示提示信息
	 */
	public void showToast(String text) {
		// Once a toast exists, the same text shows the same Toast again and a different text
		// builds a new centred one. For example, showToast("a") twice reuses it, then
		// showToast("b") replaces it. Null is turned into "" only on this branch.
		if (toast != null) {
			if (TextUtils.isEmpty(text)) {
				text="";
			}
			if (!(text.equals(this.text))) {
				toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
		} else {
			toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		this.text=text;
		toast.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/** 得到字符串 */
	public String getTextString(int id) {
		// The id must resolve to a TextView, or the cast or getText call throws.
		return ((TextView) $(id)).getText().toString();
	}

	/**
	 * 返回屏幕的宽
	 */
	public int getScreenWidth(Context context) {
		return ViewUtils.getScreenWidth(context);
	}

	/**
	 * 返回屏幕的高
	 */
	public int getScreenHeight(Context context) {
		return ViewUtils.getScreenHeight(context);
	}


	public void setmPageCount(int mPageCount) {
		this.mPageCount = mPageCount;
	}

	/**
	 * 获取控件
	 */
	public <T extends View> T $(int id) {
		// The cache is checked first, then findViewById; misses are not cached, so an absent id is
		// searched again on every call.
		View view = mViewCache.get(id);
		if (view != null) {
			return (T) view;
		}
		view = findViewById(id);
		if (view != null) {
			mViewCache.put(id, view);
		}
		return (T) view;
	}

	/**
	 * The id-based helpers below do nothing for ids that $ cannot resolve.
	 */
	public void Enabled(int id, boolean enabled){
		View v = $(id);
		if (v == null) { return; }
		v.setEnabled(enabled);
	}

	public void GONE(int id) {
		View v = $(id);
		if (v == null) { return; }
		v.setVisibility(View.GONE);
	}

	public void INVISIBLE(int id) {
		View v = $(id);
		if (v == null) { return; }
		v.setVisibility(View.INVISIBLE);
	}

	public void VISIBLE(int id) {
		View v = $(id);
		if (v == null) { return; }
		v.setVisibility(View.VISIBLE);
	}

	public void GONE(View v) {
		if (v == null) { return; }
		v.setVisibility(View.GONE);
	}

	public void INVISIBLE(View v) { 
		if (v == null) { return; }
		v.setVisibility(View.INVISIBLE);
	}

	public void VISIBLE(View v) { 
		if (v == null) { return; }
		v.setVisibility(View.VISIBLE);
	}

	public <T extends View> T $(int res,
			View.OnClickListener l) {
		View v = $(res);
		// The listener is attached only when both the view and the listener exist; the view is
		// returned either way, possibly null.
		if (v != null && l != null) { 
			v.setOnClickListener(l);
		}
		return (T) v;
	}

	/**
	 * 绑定点击事件
	 */
	public void $(View.OnClickListener l, int... ids) {
		for (int resId : ids) {
			$(resId, l);
		}
	}
	
	/**
	 * Every id must resolve to a view, because addClickEffect(View) calls setOnTouchListener on it
	 * without a null check.
	 */
	public void addClickEffect(View.OnClickListener l, int... ids) {
		for (int resId : ids) {
            View v = $(resId, l);
            addClickEffect(v);
        }
	}
	public View addClickEffect(int id, View.OnClickListener l) {
		View v = $(id, l);
		return addClickEffect(v);
	}
	public View addClickEffect(final View v) {
		// Fades alpha from 1 to 0.3 on press and back to 1 on release or cancel. The event then
		// goes to a fresh GestureDetector whose callbacks all return false, so the touch is
		// reported as unhandled and the view's click listener still runs.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN : {
					if (Build.VERSION.SDK_INT >= 11) {
						ObjectAnimator o = ObjectAnimator.ofFloat(v, "alpha", 1, 0.3f);
						o.start();
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:{
					if (Build.VERSION.SDK_INT >= 11) {
						ObjectAnimator o = ObjectAnimator.ofFloat(v, "alpha", 0.3f, 1);
						o.start();
					}
					break;
				}
				}
				if (Build.VERSION.SDK_INT >= 3) {
					return new GestureDetector(mContext, new GestureDetector.OnGestureListener() {

						public boolean onSingleTapUp(MotionEvent e) {
							return false;
						}
						public void onShowPress(MotionEvent e) {
						}
						public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX,float distanceY) {
							return false;
						}
						public void onLongPress(MotionEvent e) {
						}
						public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX,float velocityY) {
							return false;
						}
						public boolean onDown(MotionEvent e) {
							return false;
						}
					})
							.onTouchEvent(event);
				} else {
					return true;
				}
			}
		});
		return v;
	}

	public TitleBar addActionBar(String title) {
		// TitleBar receives the title container and the shared view cache, so lookups from either
		// side reuse the same views.
		return new TitleBar($(R.id.title_bar_layout), mViewCache).show(title);
	}

	/**
	 * 显示空布局
	 */
	public View showEmptyView(String msg){
		return showEmptyView(msg, R.drawable.hl_nodata);
	}

	/**
	 * 显示加载布局
	 */
	public View showLoadView(){
		// A loading state is a message with no drawable (0), the spinner visible and no reload
		// button.
		return showEmptyView("加载中...", 0, true, null);
	}

	/**
	 * 显示空布局
	 */
	public View showEmptyView(String msg, int drawableRes){
		return showEmptyView(msg, drawableRes, false, null);
	}

	/**
	 * 显示空布局
	 */
	public View showEmptyView(String msg, int drawableRes, boolean load, Handler.Callback mReload){
		// The placeholder is resolved once. The layout's empty_layout is preferred; otherwise a
		// detached layout is inflated, which is only returned, so the caller has to attach it.
		if(mEmptyView == null) {
			mEmptyView = $(R.id.empty_layout);
			if(mEmptyView != null){
				VISIBLE(mEmptyView);
			} else {
				mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.hl_layout_list_empty_view_ylibs, null);
			}
		}
		VISIBLE(mEmptyView);
		TextView empty_toast = (TextView) ViewHolder.get(mEmptyView, R.id.empty_toast);
		// A null or empty msg keeps whatever text the placeholder showed before.
		if (!TextUtils.isEmpty(msg)) {
			empty_toast.setText(msg);
		}
		// A drawableRes of 0 or less clears the top icon, so showLoadView removes an icon left by
		// an earlier empty state.
		if(drawableRes > 0){
			ViewUtils.setDrawableToTextTop(mContext, drawableRes, empty_toast);
		}else {
			empty_toast.setCompoundDrawables(null,null,null,null);
		}
		final View empty_load_anim = ViewHolder.get(mEmptyView, R.id.empty_load_anim);
		GONE(empty_load_anim);
		ProgressBar empty_load = (ProgressBar) ViewHolder.get(mEmptyView, R.id.empty_load);
		if(load){
			VISIBLE(empty_load);
		} else {
			GONE(empty_load);
		}
		View empty_reload = ViewHolder.get(mEmptyView, R.id.empty_reload);
		// The reload button shows only when a callback is given; a click passes it a fresh Message
		// and ignores the return value.
		if(mReload != null) {
			VISIBLE(empty_reload);
			empty_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mReload.handleMessage(Message.obtain());
				}
			});
		} else {
			GONE(empty_reload);
		}
		return mEmptyView;
	}

	public void setImmersive() {
		WindowUtils.setImmerse(this, true);
	}

	/** 设置文字 */
	public TextView setText(int id, String text) {
		TextView textView = (TextView) $(id);
		textView.setText(text);
		return textView;
	}

	/** 设置提示文字 */
	public TextView setHintText(int id, String text) {
		TextView textView = (TextView) $(id);
		textView.setHint(text);
		return textView;
	}

	public void hiddenKeybord() {
		if (Build.VERSION.SDK_INT >= 3) {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!mgr.isActive() || mgr == null) return;
			View current = getCurrentFocus();
			if (current != null) {
				mgr.hideSoftInputFromWindow(current.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public long lastClickId;
	public Runnable lockDelay = new Runnable() {
		@Override
		public void run() {
			isInLock = false;
		}
	};
	public boolean isInLock = false;
	/**
	 * The first tap locks for 500 ms and returns true. Within the lock, another tap on the same id
	 * returns false, while a tap on a different id returns true and posts a further release.
	 * Example: A at 0 ms gives true, A at 200 ms gives false, and A after the release gives true
	 * again.
	 */
	public boolean isClick(View v) {
		boolean isClick = false;
		if (!isInLock) {
			lastClickId = v.getId();
			v.postDelayed(lockDelay, 500);
			isInLock = true;
			isClick = true;
		} else {
			if(lastClickId != v.getId()) {
				lastClickId = v.getId();
				v.removeCallbacks(lockDelay);
				getWindow().getDecorView().postDelayed(lockDelay, 500);
				isInLock = true;
				return true;
			} else {
				isClick = false;
			}
		}
		return isClick;
	}

	/**
	 * 透明状态栏，内容延伸到状态栏下
	 */
	public void supportLolinpop() {
		// On API 21 and later, this clears the translucent flag, lays content out under the status
		// bar and draws a transparent bar background.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  //19
			if (Build.VERSION.SDK_INT >= 11) {
				int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				window.getDecorView().setSystemUiVisibility(option);
			}
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT); //21
		}
	}
}
