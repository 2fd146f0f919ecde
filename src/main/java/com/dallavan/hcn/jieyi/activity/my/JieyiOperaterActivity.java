/*
 * Shows an operating-instructions PDF, downloading it once into the app's store directory and
 * reading the stored copy afterwards. findView chooses the path: load the stored file, download at
 * once if write-storage permission is held, or request permission and let
 * onRequestPermissionsResult start the download. downloadPdf gets its callbacks on OkHttp's worker
 * thread and reports to handler, which loads the saved file on the main thread for message 1 or
 * ends the wait with an error toast for message 2. The progress dialog opened in findView is
 * closed by loadComplete, by message 2 or by a refused permission.
 */
package com.dallavan.hcn.jieyi.activity.my;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import zzj.library.PermissionRequest;

public class JieyiOperaterActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Download address made of the path from HttpApiJieyi.buildUrl plus a fixed archive id; the
     * response is stored under the same file name that findView and handler check.
     */
    public static final String PDF_URL = HttpApiJieyi.buildUrl("app/archive/", 0, false) + "2c9180835f95863b015f95b76b590a6e";
    public PDFView pdfView;
    public Integer currentPage = 1;
    public final int permissionRequestCode = 1;
    /**
     * Built without a Looper while the activity is constructed on the main thread, so
     * handleMessage runs there; the OkHttp callbacks post here because they run on a worker thread
     * and must not touch PDFView or dialogs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    File inputFile = new File(app.getStoreDir() + "operation1201.pdf");
                    if (inputFile.exists()) {

                        try {
                            pdfView.fromFile(inputFile)
                                .defaultPage(currentPage)
                                .onPageChange(JieyiOperaterActivity.this)
                                .onLoad(JieyiOperaterActivity.this)
                                .load();
                        } catch (Exception e) {
                            showToast("文件加载错误！");
                            e.printStackTrace();
                        }

                    }
                    break;
                case 2:
                    // Message 2 covers a network failure, a non-2xx status and a failed write;
                    // loadComplete never runs in those cases, so the dialog has to be closed here.
                    dismissProgressDialog();
                    showToast("下载失败！");
                    break;
            }
        }
    };

    public void findView() {
        pdfView = (PDFView) findViewById(R.id.pdfview);
        findActionBar();
        actionBar.setTitle("操作说明");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                closeActivity();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        showProgressDialog();
        File inputFile = new File(app.getStoreDir() + "operation1201.pdf");
        if (inputFile.exists()) {
            try {
                pdfView.fromFile(inputFile)
                    .defaultPage(currentPage)
                    .onPageChange(this)
                    .onLoad(this)
                    .load();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("文件加载错误！");
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadPdf();
        } else {
            PermissionRequest.requestPermissions(JieyiOperaterActivity.this, permissionRequestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jieyi_operater);
        findView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0], the write permission listed first in the request, decides; an
        // empty array, as delivered when the request is interrupted, counts as refused.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPdf();
        } else {
            dismissProgressDialog();
            Toast.makeText(this, "没有权限，无法保存说明", Toast.LENGTH_SHORT).show();
        }
    }

    public final void downloadPdf() {
        final Request request = new Request.Builder()
            .url(PDF_URL)
            .build();
        Call call = HttpApiJieyi.getClient().newCall(request);
        //同步调用会阻塞主线程,这边在子线程进行
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful means a status from 200 to 299; anything else gives up before a
                // file is opened, so an error body is never saved as the PDF.
                if (!response.isSuccessful()) {
                    response.body().close();
                    handler.sendEmptyMessage(2);
                    return;
                }
                InputStream is = response.body().byteStream();
                File outFile = new File(app.getStoreDir() + "operation1201.pdf");
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    out = new FileOutputStream(outFile);
                    byte[] b = new byte[2048];
                    int len;
                    while ((len = is.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                    out.flush();
                    out.close();
                    // Nulling out after the close keeps finally from closing the stream twice;
                    // saved turns true only after every chunk was written and flushed.
                    out = null;
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    response.body().close();
                }
                if (!saved) {
                    // The partial file is removed; left behind, findView would see it exist on the
                    // next visit and load it instead of downloading again.
                    outFile.delete();
                    handler.sendEmptyMessage(2);
                    return;
                }
                // This is sent only after the copy completed. The exists() check in the
                // handler then gates the load.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void loadComplete(int pages) {
        dismissProgressDialog();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Shown as e.g. 3/12 in the action bar; the stored page becomes defaultPage on any later
        // load in this activity.
        currentPage = page;
        actionBar.setRefreshTextView(page + "/" + pageCount, null);
    }
}
