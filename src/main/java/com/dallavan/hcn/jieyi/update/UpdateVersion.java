/*
 * Checks the server for a newer APK, shows a full-screen dialog offering it, downloads it through
 * UpdateThread and hands the file to the system installer. checkVersion runs on a background
 * thread and fills apkVersion; showUpdateDialog must come after it, since it reads apkVersion and
 * stores the views the Handler later updates. Clicking the confirm button starts UpdateThread,
 * whose messages drive the progress bar, a failure reset or the switch to installing. The
 * downloading and downloaded flags, shared between the click listener and the Handler, stop a
 * second download and make a later click install.
 */
package com.dallavan.hcn.jieyi.update;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.BaseApplication;
import com.app.tanklib.TPreferences;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AppInfoUtil;
import com.app.tanklib.util.StringUtil;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.UpdateVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiApkVersion;
import com.dallavan.hcn.jieyi.util.DataUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.NetWorkUtil;
import com.dallavan.hcn.jieyi.view.CommonDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 版本更新（选择）
 */
public class UpdateVersion {
    /**
     * The view fields are set only by showUpdateDialog, so the Handler and click listeners must
     * not run before the dialog has been built.
     */
    public Dialog dialog;
    public View dialogView;
    public View gapView;
    public View chooseLayout;
    public View downloadLayout;
    public Activity activity;
    public JieyiApkVersion apkVersion;
    public String savePath;
    public TextView sureButton, cancelButton, progressText;
    public ProgressBar progressBar;
    /**
     * downloading blocks repeat clicks while UpdateThread runs and is cleared on failure;
     * downloaded turns the confirm button into an install trigger.
     */
    public boolean downloading = false;
    public boolean downloaded = false;

    public UpdateVersion(Activity activity, String savePath) {
        this.activity = activity;
        this.savePath = savePath;
    }

    /**
     * Receives UpdateThread messages; code 1 needs no UI change because the click already switched
     * to the download layout.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    // On success the dialog is reduced to a single Install button, so a user who
                    // leaves the installer can start it again from the same dialog.
                    sureButton.setText("安装");
                    gapView.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    chooseLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    downloaded = true;
                    installVersion(UpdateVersion.this);
                    break;
                case 3:
                    // Failure clears downloading and brings back the choice layout, so the next
                    // click starts a fresh download.
                    downloading = false;
                    chooseLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Code 4 always carries an Integer percent from UpdateThread, so the unboxing
                    // cast holds.
                    int value = (int) msg.obj;
                    progressBar.setProgress(value);
                    progressText.setText(value + "%");
                    break;
            }
        }
    };

    /**
     * 检测版本
     */
    public ResultModel<UpdateVo> checkVersion() {
        ResultModel<UpdateVo> resultModel = new ResultModel<>();
        boolean exception = false;
        String errMsg = "";
        HashMap<String, Object> params = new HashMap<>();
        // The server is asked for versions under this app's package name and the first list entry
        // is taken as the current release.
        params.put("nativeID", activity.getPackageName());
        ResultModel result = HttpApiJieyi.requestMapModelWithCls(activity, JieyiApkVersion.class, "app/versions", params);

        if (result != null) {
            if (result.statue == 1) {
                if (result.list != null && ((List) result.list).size() > 0) {
                    apkVersion = (JieyiApkVersion) ((List) result.list).get(0);
                    // Any URL not starting with https has its http replaced, because UpdateThread
                    // casts the connection to an HTTPS one and fails on plain http.
                    if (!apkVersion.url.startsWith("https")) {
                        apkVersion.url = apkVersion.url.replace("http", "https");
                    }
                } else {
                    exception = true;
                    errMsg = "未查询到版本信息!";
                }
            } else {
                exception = true;
                if (!TextUtils.isEmpty(result.message)) {
                    errMsg = result.message;
                }
            }
        } else {
            exception = true;
        }

        // The returned model has statue 1 on success or 3 with a message, so callers can tell
        // failures by status alone; a fallback text covers a null reply or a reply without a
        // message.
        if (exception) {
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "接口异常，未查询到版本信息!";
            }
            resultModel.statue = 3;
            resultModel.message = errMsg;
        } else {
            resultModel.statue = 1;
        }

        // data is filled only on success; the newUp flag and the description saved under
        // version_info record the outcome in preferences.
        if (apkVersion != null && !exception) {
            String clientVersion = AppInfoUtil.getVersionName(activity);
            String serverVersion = apkVersion.version;
            boolean flag = isNewerVersion(clientVersion, serverVersion);
            UpdateVo updateVo = new UpdateVo();
            updateVo.result = flag;
            if (flag) {
                // type holds the index of the version part that grew, read by the dialog to decide
                // whether the update may be skipped.
                updateVo.type = findVersionDiffIndex(clientVersion, serverVersion);
                TPreferences.getInstance().setStringData("newUp", "1");
                TPreferences.getInstance().setStringData("version_info", apkVersion.describe);
            } else {
                TPreferences.getInstance().setStringData("newUp", "0");
            }
            resultModel.data = updateVo;
        }
        return resultModel;
    }

    /**
     * 比较版本号
     */
    public final boolean isNewerVersion(String v1, String v2) {
        if (StringUtil.isEmpty(v1) || StringUtil.isEmpty(v2)) {
            return false;
        }
        try {
            String[] parts1 = v1.split("\\.");
            String[] parts2 = v2.split("\\.");
            for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
                long p1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0;
                long p2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0;
                if (p1 != p2) {
                    return p1 < p2;
                }
            }
            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查找版本号的变号
     */
    public final int findVersionDiffIndex(String v1, String v2) {
        if (StringUtil.isEmpty(v1) || StringUtil.isEmpty(v2)) {
            return 0;
        }
        try {
            String[] array1 = v1.split("\\.");
            String[] array2 = v2.split("\\.");
            if (array1 != null && array1.length == 3 && array2 != null && array2.length == 3) {
                for (int i = 0; i < 3; i++) {
                    long long1 = Long.parseLong(array1[i]);
                    long long2 = Long.parseLong(array2[i]);
                    if (long2 > long1) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 显示selector的dialog 发现新版本
     */
    public void showUpdateDialog(UpdateVo updateVo) {
        dialog = new Dialog(activity, R.style.dialog_fullscreen);
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, ll);
        // The dialog can't be cancelled by touching outside it; the back key is handled by the key
        // listener set below.
        dialog.setCancelable(false);
        TextView remindText = dialogView.findViewById(R.id.tv_remind);
        TextView versionText = dialogView.findViewById(R.id.tv_version);
        TextView sizeText = dialogView.findViewById(R.id.tv_size);
        sureButton = dialogView.findViewById(R.id.tv_sure);
        cancelButton = dialogView.findViewById(R.id.tv_cancel);
        gapView = dialogView.findViewById(R.id.gap);
        chooseLayout = (LinearLayout) dialogView.findViewById(R.id.ll_choose);
        downloadLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_download);
        TextView infoText = dialogView.findViewById(R.id.tv_version_info);
        TextView infoTitleText = dialogView.findViewById(R.id.tv_version_info_title);
        progressText = dialogView.findViewById(R.id.tv_pro);
        progressBar = dialogView.findViewById(R.id.pr_download);
        progressBar.setMax(100);
        // caseOne is true when an APK already on disk has the offered version, so a click installs
        // it without downloading again.
        final boolean caseOne;
        if (apkVersion != null) {
            if (!StringUtil.isEmpty(apkVersion.version)) {
                versionText.setText("版本号：" + apkVersion.version);
            }
            if (!TextUtils.isEmpty(apkVersion.describe)) {
                infoText.setText(apkVersion.describe);
            } else {
                infoText.setVisibility(View.GONE);
                infoTitleText.setVisibility(View.GONE);
            }
            String saveFileName = savePath + "/app-jieyi-release.apk";
            String saveApkVersion = getApkVersion(saveFileName);
            // The saved file's versionName is read from the archive itself; a missing or
            // unreadable file gives an empty string and falls through to the download branch.
            if (!StringUtil.isEmpty(saveApkVersion) && saveApkVersion.equals(apkVersion.version)) {
                //已下载完成
                caseOne = true;
                chooseLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                gapView.setVisibility(View.GONE);
                remindText.setText("已下载完成，是否立即安装？");
                sureButton.setText("安装");
            } else {
                caseOne = false;
                String info = "";
                chooseLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                if (apkVersion.archiveLength > 0) {
                    String size = DataUtil.formatFileSize(apkVersion.archiveLength);
                    sizeText.setText("大小：" + size);
                } else {
                    sizeText.setVisibility(View.GONE);
                }
                // A change in the first version part hides the cancel button and gap, leaving no
                // way to skip the update other than the back key, which closes the activity.
                if (updateVo.type != null && updateVo.type == 0) {
                    //主版本更新，不可取消
                    gapView.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    info = "该版本需更新App后才能继续正常使用。";
                } else {
                    //次版本
                    gapView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // The info text may begin with a line break when only the network warning applies,
                // because the two notes are joined with a newline.
                if (!NetWorkUtil.isWifi(activity)) {
                    info += "\n您当前使用网络不是无线网络！";
                }
                if (!TextUtils.isEmpty(info)) {
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText(info);
                } else {
                    remindText.setVisibility(View.GONE);
                    remindText.setText("");
                }
            }
        } else {
            caseOne = false;
        }
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloaded) {
                    installVersion(UpdateVersion.this);
                    return;
                }
                if (downloading) {
                    Toast.makeText(activity, "已在下载中！", Toast.LENGTH_SHORT).show();
                } else {
                    //开始下载
                    chooseLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    progressText.setText("0%");
                    downloading = true;
                    // With the file already present, message 2 goes through the same Handler path
                    // as a finished download, so both cases end in the same UI and install call.
                    if (caseOne) {
                        handler.sendEmptyMessage(2);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Without storage permission this branch only explains and requests it
                            // with request code 12; downloadApk is not called from this click.
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                final CommonDialog dialog = new CommonDialog(activity);
                                dialog.setTitleText("存储权限").setMessage("该权限用于文件下载及图片上传功能")
                                        .setHideNegative(true)
                                        .setPositiveText("我知道了")
                                        .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        dialog.dismiss();
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                downloadApk();
                            }
                        } else {
                            downloadApk();
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存当前版本号
                TPreferences.getInstance().setStringData("newUp_cancel", apkVersion.version);
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the whole activity instead of closing the dialog, and the event is
                // consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 下载完毕后开始安装
     *
     * @param uv 更新版本对象
     */
    public static void installVersion(UpdateVersion uv) {
        uv.startInstall();
    }

    public final void startInstall() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The path matches the file name UpdateThread writes, so installation relies on both using
        // the same savePath.
        File appFile = new File(savePath + "/app-jieyi-release.apk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 版本在7.0以上是不能直接通过uri访问的
            // setFlags replaces the NEW_TASK flag set above, leaving only the read grant the
            // installer needs to open the content Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3：共享的文件
            Uri apkURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", appFile);
            //Granting Temporary Permissions to a URI
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //判断是否是Android O以及更高的版本
                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if(!haveInstallPermission){
                    //设置安装允许的权限
                    openUnknownSourceSettings(activity);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    public static void openUnknownSourceSettings(Context context) {
        // Opens the system screen where the user allows this package to install unknown apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Returns the versionName inside the APK at path, or an empty string when the file is missing
     * or can't be parsed as a package.
     */
    public final String getApkVersion(String path) {
        File file = new File(path);
        if (file.exists()) {
            PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                String version = info.versionName;
                LogUtil.printWithTag("version", version);
                return version;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public void downloadApk() {
        new UpdateThread(activity, savePath, apkVersion, handler).start();
    }
}
