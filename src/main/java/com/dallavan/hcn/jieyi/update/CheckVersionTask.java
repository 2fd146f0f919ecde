/*
 * Runs a version check off the main thread and turns its result into UI on the main thread.
 * doInBackground delegates to the UpdateVersion built in the constructor, which queries the server
 * and fills its apkVersion; onPostExecute then opens that object's update dialog or shows a toast.
 * showProgress separates a user-started check, which shows a spinner and reports every outcome,
 * from a silent one that speaks only when a newer version is found.
 */
package com.dallavan.hcn.jieyi.update;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.model.UpdateVo;
import com.dallavan.hcn.jieyi.view.AppProgressDialog;

public class CheckVersionTask extends AsyncTask<Void, Object, ResultModel<UpdateVo>> {
    public Activity activity;
    public AppProgressDialog progressDialog;
    public boolean showProgress = false;
    public UpdateVersion updateVersion;

    //pathApk  showProgress true显示版本检测进度条,false不显示
    public CheckVersionTask(Activity activity, String pathApk, boolean showProgress) {
        updateVersion = new UpdateVersion(activity, pathApk);
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public ResultModel<UpdateVo> doInBackground(Void... voids) {
        return updateVersion.checkVersion();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // The dialog is created lazily and set back to null after dismissal, so a new one is
            // built for each run that shows progress.
            if (progressDialog == null) {
                progressDialog = new AppProgressDialog(activity, "版本检测中...");
            }
            progressDialog.showDialog();
        }
    }

    @Override
    public void onPostExecute(ResultModel<UpdateVo> result) {
        if (showProgress && progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
        if (result != null) {
            if (result.statue == 1) {
                // data is null whenever checkVersion hit an error, and result is false when the
                // server version is not newer than the installed one.
                if (result.data != null && result.data.result) {
                    if (showProgress) {
                        updateVersion.showUpdateDialog(result.data);
                    } else {
                        // A silent check skips the dialog when the server version equals the one
                        // the cancel button saved under newUp_cancel, so a dismissed optional
                        // update is offered again only once the server lists a different version.
                        String csVers = TPreferences.getInstance().getStringData("newUp_cancel");
                        if (!TextUtils.equals(csVers, updateVersion.apkVersion.version)) {
                            updateVersion.showUpdateDialog(result.data);
                        }
                    }
                } else if (showProgress) {
                    Toast.makeText(activity, "已是最新版,无需更新!", Toast.LENGTH_SHORT).show();
                }
            } else if (!TextUtils.isEmpty(result.message)) {
                Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public UpdateVersion getUpdateVersion() {
        return updateVersion;
    }
}
