/*
 * Downloads the update APK on a background thread and reports to a Handler with message codes: 1
 * once the server answers 200, 4 with an Integer percent while bytes arrive, 2 with the file Uri
 * when the download completes, and 3 on a non-200 reply or any exception. run prepares the target
 * folder and file, then calls download, which streams the response body to disk. The Handler
 * decides what each code means on its own thread, so callers must pass one bound to the thread
 * that owns the UI.
 */
package com.dallavan.hcn.jieyi.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallavan.hcn.jieyi.api.MyTLSSocketFactory;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiApkVersion;
import com.dallavan.hcn.jieyi.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 版本更新download线程
 */
public class UpdateThread extends Thread {
    public String downloadUrl;
    public String savePath;
    /**
     * The file name is fixed and must match the path UpdateVersion builds when it checks for an
     * earlier download and when it installs.
     */
    public String apkName = "app-jieyi-release.apk";
    public Handler handler;
    public Context context;

    public UpdateThread(Context context, String savePath, JieyiApkVersion apkVersion, Handler handler) {
        this.context = context;
        this.downloadUrl = apkVersion.url;
        this.savePath = savePath;
        this.handler = handler;
    }

    public boolean download(final String downloadUrl, File file, Handler handler) {
        try {
            LogUtil.print("downloadUrl:" + downloadUrl);
            URL url = new URL(downloadUrl);
            //https
            SSLContext sslContext;
            // A TLSv1.2 context initialised with null arguments uses the platform default key
            // managers, trust managers and random source; its factory is wrapped before being set
            // on the connection.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);

            // The cast requires an https URL; an http one throws ClassCastException, which the
            // catch below turns into message 3.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            if (conn == null) {
                return false;
            }
            conn.setSSLSocketFactory(new MyTLSSocketFactory(sslContext.getSocketFactory()));
            conn.setConnectTimeout(10 * 1000);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                handler.sendEmptyMessage(3);
                return false;
            } else {
                handler.sendEmptyMessage(1);
            }
            // The byte total from the Content-Length header is the divisor for every percent
            // computed below.
            int fileSize = conn.getContentLength();
            LogUtil.print("fileSize:" + fileSize);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[16 * 1024];
            int currentSize = 0;
            int lastCount = -1;
            while (true) {
                int data = is.read(buffer);
                if (data == -1) {
                    fos.flush();
                    break;
                } else {
                    currentSize += data;
                    // Percent is computed in floating point before truncation, so with fileSize
                    // 1,000,000 the first 16,384-byte chunk gives 1.6384, sent as 1.
                    int progress = (int) (currentSize * 100.0 / fileSize);
                    fos.write(buffer, 0, data);
                    //通知进度条更新
                    synchronized (this) {
                        // The exact-size case always sends 100, while other chunks send only when
                        // the truncated percent differs from the last one sent, so the handler
                        // gets at most one message per percent step.
                        if (currentSize == fileSize) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = 100;
                            handler.sendMessage(msg);
                        } else if (lastCount != progress) {
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = progress;
                            handler.sendMessage(msg);
                            // The 50 ms pause after each new percent spaces out progress messages
                            // to the UI thread and slows the download by that much per step.
                            sleep(50);
                            lastCount = progress;
                        }
                    }
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
            return false;
        }
    }

    @Override
    public void run() {
        try {
            // savePath null means no storage location was given, so nothing is downloaded and no
            // handler message is sent.
            if (savePath != null) {
                //存在 进行下载
                File file = new File(savePath);
                if (!file.exists()) {//如果文件夹不存在则创建
                    // mkdir creates only the last folder of the path; if its parent is missing the
                    // folder is not made and the file stream later fails, reported as message 3.
                    file.mkdir();
                }
                File apkFile = new File(file, apkName);
                if (download(downloadUrl, apkFile, handler)) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = Uri.fromFile(apkFile);
                    handler.sendMessage(msg);
                }
            } else {
                //不存在
                Toast.makeText(context, "SD卡不可用！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
