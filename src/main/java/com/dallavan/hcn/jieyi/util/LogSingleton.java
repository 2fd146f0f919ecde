/*
 * Sends a log entry for a service call to "esb/saveLog" on a background thread. saveLog and
 * saveServiceLog do nothing unless AppApplication.currentUser is set. Each call creates a new
 * SavaLogTask, keeps it in task in place of the previous one, and runs it on the shared thread
 * pool, so several log uploads can run at once. cancelTask reaches only the most recently started
 * task.
 */
package com.dallavan.hcn.jieyi.util;

import android.os.AsyncTask;

import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiRisReport;

import java.util.HashMap;

public class LogSingleton {
    public SavaLogTask task;

    public static LogSingleton instance;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating a
     * second instance.
     */
    public static LogSingleton getInstance() {
        if (instance == null) {
            synchronized (LogSingleton.class) {
                if (instance == null) {
                    instance = new LogSingleton();
                }
            }
        }
        return instance;
    }

    /**
     * Holds one log entry's parameters until the task runs.
     */
    class SavaLogTask extends AsyncTask<Void, Void, ResultModel<String>> {
        public String serviceId;
        public String inParam;
        public String outParam;

        public SavaLogTask(String serviceId, String inParam, String outParam) {
            this.serviceId = serviceId;
            this.inParam = inParam;
            this.outParam = outParam;
        }

        @Override
        public ResultModel<String> doInBackground(Void... arg0) {
            // User fields are read from AppApplication.currentUser when the task runs on the
            // background thread, not when it is scheduled.
            HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("loginName", AppApplication.currentUser.loginName);
            paramMap.put("realName", AppApplication.currentUser.realName);
            paramMap.put("identifyNo", AppApplication.currentUser.identifyNo);
            paramMap.put("ipAddress", NetWorkUtil.getIpAddress());
            paramMap.put("serviceId", serviceId);
            // The in and out parameters are DES-encrypted and Base64-encoded before sending.
            // saveServiceLog passes "" for both.
            paramMap.put("inparm", DesUtil.encryptToBase64String(inParam));
            paramMap.put("outparm", DesUtil.encryptToBase64String(outParam));
            return HttpApiJieyi.postObjectModel(JieyiRisReport.class, "esb/saveLog", paramMap);
        }

        @Override
        public void onPostExecute(ResultModel<String> result) {
            super.onPostExecute(result);
        }
    }

    public void saveServiceLog(String serviceId) {
        if (AppApplication.currentUser != null) {
            // Replacing the reference does not stop the earlier task; it keeps running but can no
            // longer be cancelled through cancelTask.
            task = null;

            task = new SavaLogTask(serviceId, "", "");
            // THREAD_POOL_EXECUTOR runs uploads in parallel instead of on the serial default
            // executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void saveLog(String serviceId, String inParam, String outParam) {
        if (AppApplication.currentUser != null) {
            task = null;

            task = new SavaLogTask(serviceId, inParam, outParam);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelTask() {
        AsyncTaskUtil.cancelTask(task);
    }
}
