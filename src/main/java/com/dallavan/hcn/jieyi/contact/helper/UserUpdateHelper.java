/*
 * Supplies a logging tag and a callback for user-info update requests. UpdateCallback logs a
 * success along with the number of updated fields, and shows a failure toast and log entry when an
 * exception arrives. Either way it then forwards the same result to an optional inner callback.
 */
package com.dallavan.hcn.jieyi.contact.helper;

import com.dallavan.hcn.jieyi.IMCache;
import com.dallavan.hcn.jieyi.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;
import com.netease.nimlib.sdk.RequestCallbackWrapper;

import java.util.Map;

public class UserUpdateHelper {
    public final static String TAG = "UserUpdateHelper";

    public static String getTag() {
        return TAG;
    }

    public static final class UpdateCallback extends RequestCallbackWrapper<Void> {
        public Map updatedFields;
        public RequestCallbackWrapper callback;

        @Override
        public void onResult(int code, Void result, Throwable exception) {
            // Code 200 counts as success; updatedFields must be assigned before such a result
            // arrives, since its size is logged.
            if (code == 200) {
                AbsNimLog.i(UserUpdateHelper.getTag(), "update userInfo success, update fields count=" + updatedFields.size());
            } else if (exception != null) {
                ToastHelper.showToast(IMCache.getContext(), R.string.user_info_update_failed);
                AbsNimLog.i(UserUpdateHelper.getTag(), "update userInfo failed, exception=" + exception.getMessage());
            }

            // Forwarding happens for success and failure alike, after the local handling above.
            if (callback != null) {
                callback.onResult(code, result, exception);
            }
        }
    }
}
