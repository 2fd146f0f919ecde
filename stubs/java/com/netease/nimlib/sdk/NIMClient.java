// Stand-in for NetEase NIM SDK: the IM client; signs in any account with a token (the app's backend hands them out) and reports the online status.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public final class NIMClient {
    /** Code the service answers a sign-in with when the account or token is missing. */
    public static final int CODE_REFUSED = 302;

    private static Context context;
    private static SDKOptions options;
    private static boolean notificationEnabled;
    private static StatusBarNotificationConfig notificationConfig;
    private static final Auth AUTH = new Auth();

    private NIMClient() {
    }

    /** A saved account and token (info may be null) sign in again at once, as the SDK does at start. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMClient.context = context.getApplicationContext();
        NIMClient.options = options;
        if (info != null && isValid(info)) {
            AUTH.account = info.getAccount();
            AUTH.status = StatusCode.LOGINED;
        }
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(AUTH);
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }

    /** The account signed in now, null when none is. */
    public static String getCurrentAccount() {
        return AUTH.account;
    }

    public static StatusCode getStatus() {
        return AUTH.status;
    }

    /**
     * For tests: another client of the given type signs in with this account, so this one is put
     * offline and the online-status observers get KICKOUT on the main thread.
     */
    public static void kickOut(int clientType) {
        AUTH.kickedClientType = clientType;
        AUTH.account = null;
        AUTH.setStatus(StatusCode.KICKOUT);
    }

    private static boolean isValid(LoginInfo info) {
        return !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class Auth implements AuthService, AuthServiceObserver {
        String account;
        StatusCode status = StatusCode.UNLOGIN;
        int kickedClientType;
        final List<Observer<StatusCode>> observers = new ArrayList<>();

        @Override
        public AbortableFuture<LoginInfo> login(final LoginInfo info) {
            final Future future = new Future();
            setStatus(StatusCode.LOGINING);
            post(new Runnable() {
                @Override
                public void run() {
                    if (future.aborted) {
                        return;
                    }
                    if (isValid(info)) {
                        account = info.getAccount();
                        kickedClientType = 0;
                        setStatus(StatusCode.LOGINED);
                        if (future.callback != null) {
                            future.callback.onSuccess(info);
                        }
                    } else {
                        setStatus(StatusCode.UNLOGIN);
                        if (future.callback != null) {
                            future.callback.onFailed(CODE_REFUSED);
                        }
                    }
                }
            });
            return future;
        }

        @Override
        public void logout() {
            account = null;
            setStatus(StatusCode.UNLOGIN);
        }

        @Override
        public int getKickedClientType() {
            return kickedClientType;
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            if (register) {
                if (!observers.contains(observer)) {
                    observers.add(observer);
                }
            } else {
                observers.remove(observer);
            }
        }

        void setStatus(final StatusCode code) {
            status = code;
            post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<StatusCode> observer : new ArrayList<>(observers)) {
                        observer.onEvent(code);
                    }
                }
            });
        }
    }

    private static final class Future implements AbortableFuture<LoginInfo> {
        RequestCallback<LoginInfo> callback;
        boolean aborted;

        @Override
        public void setCallback(RequestCallback<LoginInfo> callback) {
            this.callback = callback;
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }
}
