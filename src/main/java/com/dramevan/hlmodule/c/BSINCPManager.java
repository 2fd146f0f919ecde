/*
 * Central singleton that resolves the nursing web page URL for a merchant and opens it in
 * HealthyCareCommonActivity or hands it to an HLFragment. init stores the host listener, merchant
 * code and environment and starts loadConfig. loadConfig asks BSNursingHttp for the merchant's
 * page URL, falls back to getDefaultUrl on an empty, non-http or failed answer, caches the bare
 * URL in httpUrl and fires the one-shot IGetUrlCallBack. The index and order openers reuse httpUrl
 * or trigger a load first. Every opener adds HLUtils.addPars parameters, saves the result through
 * SPUtils and starts the activity in a new task.
 */
package com.dramevan.hlmodule.c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dramevan.hlmodule.net.BSNursingHttp;
import com.dramevan.hlmodule.net.NetResult;
import com.dramevan.hlmodule.net.OnRequestCallback;
import com.dramevan.hlmodule.utils.HLUtils;
import com.dramevan.hlmodule.utils.SPUtils;
import com.dramevan.hlmodule.view.HLFragment;
import com.dramevan.hlmodule.view.HealthyCareCommonActivity;

import okhttp3.Call;

public class BSINCPManager {


    /**
     * Environment codes passed to init. isProduct tests only for ENV_PRODUCT, while getDefaultUrl
     * picks by ENV_DEV and ENV_PRODUCT and sends every other value, ENV_TEST included, to its last
     * URL.
     */
    public static final int ENV_DEV = 1;//开发
    public static final int ENV_TEST = 2;
    public static final int ENV_PRODUCT = 3;//正式

    public final String TAG = BSINCPManager.class.getSimpleName();
    /**
     * Shared instance created lazily by getInstance; the context from the first call is kept until
     * getUrl replaces it.
     */
    public static BSINCPManager mManager;
    public int mEnvironment;
    /**
     * loadConfig starts HealthyCareCommonActivity only when this is not 1; loadFragment sets it to
     * 1.
     */
    public int mUseType;//0-使用activity承载  1-使用fragment承载
    /**
     * Pending one-shot listener for the next loadConfig result. It is static, so a second getUrl
     * made before the first response replaces the earlier listener, and that earlier listener is
     * never called.
     */
    public static IGetUrlCallBack getUrlCallBack;
    public BSINCPHandleListener _handleListener;
    public Context mContext;
    /**
     * Page URL from the last completed config load, stored before addPars. It stays empty until a
     * load finishes, which is why openNursingIndex and openNursingOrders load first when it is
     * empty.
     */
    public String httpUrl;
    public String _merchantCode;
    public String imageServer;
    public String provideUri;




    public boolean setSettingVisible;//是否显示设置

    public BSINCPManager(Context context) {
        // Keeps the application context so the stored reference outlives any activity passed in;
        // activities started from it need FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
    }


    /**
     * Later calls ignore their context argument and return the existing manager, so init must be
     * called on it before the open methods, which return early without a merchant code.
     */
    public static synchronized BSINCPManager getInstance(Context context) {
        if (mManager == null) {
            synchronized (BSINCPManager.class) {
                if (mManager == null) {
                    mManager = new BSINCPManager(context);

                }
            }
        }

        return mManager;
    }

    private void setHandleListener(BSINCPHandleListener handleListener) {
        _handleListener = handleListener;
    }


    /**
     * 获取当前环境
     *
     * @return
     */
    public int getEnvironment() {
        return mEnvironment;
    }

    public BSINCPHandleListener getHandleListener() {
        return _handleListener;
    }


    public String getImageServer() {
        return isProduct() ? "https://hlapp.example/ywy-cloud-wxap-gateway/upload/image/"
                :  "http://base.dev.example/upload/image/";
    }

    public String getMerchantCode() {
        return _merchantCode;
    }

    public String getProviderUri() {
        return provideUri;
    }

    public boolean getSettingVisible() {

        return setSettingVisible;
    }

    /**
     * 获取护理页url，结果通过回调返回
     *
     * @param content
     */
    public void getUrl(final Context content, final IGetUrlCallBack getUrlCallBack) {
        mContext = content.getApplicationContext();
        BSINCPManager.getUrlCallBack = getUrlCallBack;
        loadConfig(_merchantCode, false);
    }

    /**
     * 初始化：记录监听、商户code和环境，并加载配置
     *
     * @param handleListener
     * @param mErCode
     */
    public void init(BSINCPHandleListener handleListener, String mErCode, int environment) {

        setHandleListener(handleListener);
        _merchantCode = mErCode;
        mEnvironment = environment;
        // The environment is set on BSNursingHttp before loadConfig issues its request. If the
        // merchant code is empty, no request is made and httpUrl stays empty.
        BSNursingHttp.setmEnvironment(environment);
        if (!TextUtils.isEmpty(mErCode)) {
            loadConfig(_merchantCode, false);
        }
    }

    /**
     * 是否是正式环境
     *
     * @return
     */
    public boolean isProduct() {
        return mEnvironment == ENV_PRODUCT;
    }


    /**
     * Requests the merchant's "patient" config. Both the success and failure paths set httpUrl,
     * optionally open the page, then fire the pending callback. Example: a result of "abc" or ""
     * fails the http prefix check and is replaced by getDefaultUrl(mEnvironment), the same URL the
     * failure path uses.
     */
    public void loadConfig(String mErCode, final boolean isOpenAct) {
        BSNursingHttp httpUtil = new BSNursingHttp(mContext, new OnRequestCallback() {
            @Override
            public void onSucsess(Call call, int requestCode, int code, String msg, NetResult result) {

                // resultData must be a String here; any other type throws ClassCastException.
                String url = (String) result.getResultData();
                Log.e("BSNursingHttp", "" + url);
                if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                    url = getDefaultUrl(mEnvironment);
                }
                // The bare URL is stored so that each opener applies addPars to it itself.
                httpUrl = url;

                url = HLUtils.addPars(mContext, url);

                if (isOpenAct && mUseType != 1) {
                    Intent intent = new Intent(mContext, HealthyCareCommonActivity.class);
                    intent.putExtra("url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Every path that opens a page, here and in the open methods, first saves the
                    // final URL through SPUtils.
                    SPUtils.saveHLUrl(mContext, url);
                    mContext.startActivity(intent);
                }


                // The callback is called once, so a later config load doesn't call it again.
                IGetUrlCallBack callBack = getUrlCallBack;
                // The slot is cleared before the call, so a callback that registers a new listener
                // through getUrl keeps it.
                getUrlCallBack = null;
                if (callBack != null) {
                    callBack.getUrl(url);
                }

            }

            @Override
            public void onFailure(Call call, int requestCode, String msg) {
                Log.e("BSNursingHttp", "onFailure");

                // A failed request falls back to the environment's default URL, so httpUrl is
                // non-empty after every completed load.
                String url = getDefaultUrl(mEnvironment);
                httpUrl = url;

                url = HLUtils.addPars(mContext, url);
                if (isOpenAct && mUseType != 1) {
                    Intent intent = new Intent(mContext, HealthyCareCommonActivity.class);
                    intent.putExtra("url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SPUtils.saveHLUrl(mContext, url);

                    mContext.startActivity(intent);
                }

                // The callback is called once, so a later config load doesn't call it again.
                IGetUrlCallBack callBack = getUrlCallBack;
                getUrlCallBack = null;
                if (callBack != null) {
                    callBack.getUrl(url);
                }

            }
        });
        // httpUrl and the pending callback change only when BSNursingHttp invokes onSucsess or
        // onFailure above.
        httpUtil.loadConfig(mErCode, "patient");
    }

    /**
     * Fallback page per environment. ENV_DEV and ENV_PRODUCT return the first URL; ENV_TEST, or an
     * unset value such as 0, reaches the last return.
     */
    public static String getDefaultUrl(int environment) {
        if (environment == ENV_DEV) {
            return  "https://hlapp.example/user/ywy-shuser/wx_nurse_gdzs-patient.html";
        } else if (environment == ENV_PRODUCT) {
            return "https://hlapp.example/user/ywy-shuser/wx_nurse_gdzs-patient.html";
        }
        return "https://nwx.dev.example/shanghai-user-nurse/wx_nurse_gdzs-patient.html";
    }


    /**
     * Switches the manager to fragment mode, so later loadConfig results no longer start the
     * activity. The URL is passed unchanged, without addPars, both as the fragment's "url"
     * argument and through SPUtils before loadData runs.
     */
    public void loadFragment(HLFragment fragment, String url) {
        setUseType(1);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        SPUtils.saveHLUrl(mContext, url);
        fragment.loadData();
    }


    /**
     * 打开护理首页
     */
    public void openNursingIndex() {
        // Without a merchant code from init or the three-argument getUrl, the method only logs and
        // returns.
        if (TextUtils.isEmpty(_merchantCode)) {
            Log.i(TAG, "请配置merchantCode");
            return;
        }
        Log.e("httpUrl", "" + httpUrl);
        // The first open calls loadConfig with isOpenAct true, which opens the page itself once
        // the config answers (not in fragment mode). Later opens reuse httpUrl directly.
        if (TextUtils.isEmpty(httpUrl)) {
            loadConfig(_merchantCode, true);
        } else {
            Intent intent = new Intent(mContext, HealthyCareCommonActivity.class);
            String url = HLUtils.addPars(mContext, httpUrl);
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            SPUtils.saveHLUrl(mContext, url);
            mContext.startActivity(intent);
        }
    }

    /**
     * 跳转订单列表
     */
    public void openNursingOrders() {
        if (TextUtils.isEmpty(_merchantCode)) {
            Log.i(TAG, "请配置merchantCode");
            return;
        }
        if (TextUtils.isEmpty(httpUrl)) {
            // Loads the config, then calls itself again. The retry takes the else branch because
            // both loadConfig outcomes set a non-empty httpUrl before calling back. Example:
            // httpUrl is empty, the request fails, httpUrl becomes the default URL, the callback
            // fires, and the retry opens that URL plus parameters plus "#/orderIndex".
            getUrl(mContext, new IGetUrlCallBack() {
                @Override
                public void getUrl(String url) {
                    if (url == null || url.equals("")) {
                        return;
                    }
                    openNursingOrders();
                }
            });

        } else {
            Intent intent = new Intent(mContext, HealthyCareCommonActivity.class);

            // The hash route is appended after addPars, so it follows any added parameters.
            String url = HLUtils.addPars(mContext, httpUrl) + "#/orderIndex";
            intent.putExtra("url", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            SPUtils.saveHLUrl(mContext, url);
            mContext.startActivity(intent);
        }
    }

    /**
     * 打开护理页面
     */
    public void openNursingPage(String path) {
        if (TextUtils.isEmpty(_merchantCode)) {
            Log.i(TAG, "请配置merchantCode");
            return;
        }

        // The caller's path is used with parameters added; httpUrl and loadConfig play no part,
        // but a merchant code is still required above.
        String shortPath = HLUtils.addPars(mContext, path);

        Intent intent = new Intent(mContext, HealthyCareCommonActivity.class).
                putExtra("url", shortPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        SPUtils.saveHLUrl(mContext, shortPath);

        mContext.startActivity(intent);
    }

    /**
     * 根据机构code打开护理
     *
     * @param merchantCode
     */

    public void openNursingWithMerchantCode(String merchantCode) {
        if (TextUtils.isEmpty(_merchantCode)) {
            Log.i(TAG, "请配置merchantCode");
            return;
        }

        // A merchant code must already be set to pass the check above. It is then replaced by the
        // argument, and a fresh load opens the page for the new merchant.
        _merchantCode = merchantCode;
        loadConfig(_merchantCode, true);
    }


    /**
     * 获取url的回调
     */
    public interface IGetUrlCallBack {
        /**
         * Receives the final URL, with addPars parameters, once per registration.
         */
        void getUrl(String url);
    }

    /**
     * 设置provideUri
     *
     * @param provideUri
     */
    public void setProviderUri(String provideUri) {
        this.provideUri = provideUri;
    }

    public void setSettingVisible(boolean isShow) {
        this.setSettingVisible = isShow;
    }


    public void setUseType(int type) {
        this.mUseType = type;
    }


    /**
     * 另一种获取方式：使用入参的merchantCode
     *
     * @param content
     * @param mUrl
     * @param getUrlCallBack
     */

    public void getUrl(final Context content, String mUrl, final IGetUrlCallBack getUrlCallBack) {
        // Unlike the two-argument form, this stores mUrl as the merchant code before loading, so
        // later open calls use it too.
        mContext = content.getApplicationContext();
        _merchantCode = mUrl;
        BSINCPManager.getUrlCallBack = getUrlCallBack;
        loadConfig(_merchantCode, false);
    }





}
