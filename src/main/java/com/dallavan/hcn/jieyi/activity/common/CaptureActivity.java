/*
 * Runs a QR scanner: it opens the camera preview on a SurfaceView and receives decoded text
 * through onResultDecoded. "ywz|orgId" codes open the registered list, and any other text is
 * parsed as a JSON o2o code and checked by CheckTask through requestApi. A successful check moves
 * the code's status from "1" to 2, then branches on its action: "bind" confirms and runs
 * SubmitTask, "QRCodeLogin" asks for consent, and "register" opens card replacement. scanBusy is
 * set when a check starts and cleared on each outcome; while it is set, decoded text is ignored.
 * restartPreviewDelayed resumes scanning, and the camera opens and closes with the surface
 * callbacks.
 */
package com.dallavan.hcn.jieyi.activity.common;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardReplaceVritualActivity;
import com.dallavan.hcn.jieyi.activity.preconsultation.RegisteredListActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiO2O;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiO2OCard;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.util.zxing.CameraManager;
import com.dallavan.hcn.jieyi.util.zxing.CaptureActivityHandler;
import com.dallavan.hcn.jieyi.util.zxing.ViewfinderView;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera, draws a viewfinder and handles the scanned QR code.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Created in surfaceCreated only after the camera driver opens, and nulled in
     * surfaceDestroyed; while it is null, restartPreviewDelayed does nothing.
     */
    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    /**
     * Lets surfaceDestroyed call closeDriver only when openDriver succeeded.
     */
    public boolean cameraOpened;
    public SurfaceHolder surfaceHolder;
    public SurfaceView previewView;

    /**
     * 扫码后的请求是否在进行中
     */
    public boolean scanBusy = false;
    /**
     * Both tasks are kept in fields so that onDestroy can cancel them; either stays null until a
     * scan reaches that step.
     */
    public CheckTask checkTask;
    public SubmitTask submitTask;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Sets up the action bar and camera manager, then registers this activity as the surface
     * callback, so that the camera opens only once the preview surface exists.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("扫码");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });

        // Must run before surfaceCreated, which reaches the manager through CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        cameraOpened = false;
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();

        surfaceHolder.addCallback(CaptureActivity.this);
        // Push-buffer surfaces are what camera preview needs on older Android versions; newer
        // versions ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the user aims at a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_barcode_drug);
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks still running when the activity ends are handed to AsyncTaskUtil.cancelTask.
        AsyncTaskUtil.cancelTask(checkTask);
        AsyncTaskUtil.cancelTask(submitTask);
    }

    /**
     * A failed camera open is reported as a permission request if CAMERA is not granted. Otherwise
     * it shows a dialog that finishes the activity, whether it is confirmed or cancelled.
     */
    public final void showCameraErrorDialog() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionRequest("相机");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage("相机打开出错，请稍后重试");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();
        }
    }

    public void resetViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both IOException and RuntimeException end here without creating a handler, so no
        // decoding starts on a camera that failed to open.
        try {
            CameraManager.get().openDriver(surfaceHolder);
            cameraOpened = true;
        } catch (IOException ioe) {
            showCameraErrorDialog();
            return;
        } catch (RuntimeException e) {
            showCameraErrorDialog();
            return;
        }

        // Only one handler is made per surface lifetime; surfaceDestroyed clears it so the next
        // surface gets a fresh one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The handler is stopped before the driver is closed, so decoding stops before the camera
        // goes away.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (cameraOpened) {
            CameraManager.get().closeDriver();
            cameraOpened = false;
        }
    }

    /**
     * A barcode has been decoded: "ywz" codes open the registered list, any other text is handled as an o2o code.
     *
     * @param result   The contents of the barcode.
     * @param barcode  A bitmap of the captured image.
     */
    public void onResultDecoded(final Result result, Bitmap barcode) {
        // A "ywz" code needs at least one "|" separator; for "ywz|123" the split gives ["ywz",
        // "123"], and "123" is passed as orgId.
        if (result != null && !TextUtils.isEmpty(result.getText()) && result.getText().startsWith("ywz") && result.getText().split("\\|").length > 1) {
            String[] qRCode = result.getText().split("\\|");
            Intent intent = new Intent();
            intent.putExtra("orgId", qRCode[1]);
            intent.setClass(CaptureActivity.this, RegisteredListActivity.class);
            startActivity(intent);
            // Finishing removes the scanner from the back stack once the list opens.
            finish();
        } else {
            // Any other text lands here, including "ywz" with no separator.
            handleScanText(result.getText(), 1, barcode);
        }
    }

    public final void handleScanText(String result, int rawResult, Bitmap barcode) {
        // Empty text, or text that arrives while a check is pending, is dropped without restarting
        // the preview.
        if (!TextUtils.isEmpty(result) && !scanBusy) {
            try {
                // Expects JSON such as {"action":"bind","body":"abc"}; a missing "body" or
                // "action" key throws JSONException and the code is rejected as invalid.
                JSONObject obj = new JSONObject(result);
                String o2oID = obj.getString("body");
                String action = obj.getString("action");
                if (!TextUtils.isEmpty(o2oID)
                        && (TextUtils.equals(action, "bind")
                        || TextUtils.equals(action, "register")
                        || TextUtils.equals(action, "QRCodeLogin"))) {
                    // Set before the task starts, so further decodes are ignored until a CheckTask
                    // or SubmitTask outcome clears it.
                    scanBusy = true;
                    checkTask = new CheckTask(action, o2oID);
                    checkTask.execute();
                } else {
                    showToast("无效二维码！");
                    restartPreviewDelayed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("无效二维码！");
                restartPreviewDelayed();
            }
        }
    }

    /**
     * Asks the decoding handler to restart the preview by posting R.id.restart_preview 1500 ms
     * later, which leaves time to read the toast.
     */
    public final void restartPreviewDelayed() {
        if (handler != null) {
            Message message = new Message();
            message.what = R.id.restart_preview;
            handler.sendMessageDelayed(message, 1500L);
        }
    }

    /**
     * Queries the scanned o2o code in the background. Only a code whose status is "1" is claimed
     * (set to 2), and the code's action then decides the next step.
     */
    private class CheckTask extends AsyncTask<Void, Void, ResultModel<JieyiO2O>> {

        public String action;
        public String o2oId;
        // 二维码状态为 "1" 时置为 true，并已把状态更新为 2
        public boolean bound = false;

        public CheckTask(String action, String o2oId) {
            this.o2oId = o2oId;
            this.action = action;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiO2O> doInBackground(Void... params) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("o2oID", o2oId);
            // The query and any later update share the same requestApi result model.
            ResultModel<JieyiO2O> resultModel = requestApi("o2o/query", hashMap);
            if (resultModel != null && resultModel.statue == 1 && resultModel.data != null) {
                String status = resultModel.data.status;
                // A status other than "1" leaves bound false, which onPostExecute reports as an
                // expired code.
                if (TextUtils.equals(status, "1")) {
                    bound = true;
                    hashMap = new HashMap<>();
                    hashMap.put("o2oID", o2oId);
                    hashMap.put("loginName", AppApplication.currentUser.loginName);
                    hashMap.put("status", 2);
                    // The update response replaces the query result, so onPostExecute reads body
                    // and o2oID from the update's reply.
                    resultModel = requestApi("o2o/update", hashMap);
                }
            }
            return resultModel;
        }

        @Override
        public void onPostExecute(final ResultModel<JieyiO2O> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Cleared for a null result, for a statue of 1 with no data, or for a failure without
            // a message; all three end in the generic retry toast.
            boolean success = true;
            if (result == null) {
                success = false;
            } else {
                if (result.statue == 1) {
                    if (result.data != null) {
                        if (bound) {
                            if (TextUtils.equals(action, "bind")) {
                                // A full-width dialog that cannot be cancelled shows the card from
                                // the code's body. The only ways out are its confirm and cancel
                                // buttons.
                                final Dialog dialog = new Dialog(CaptureActivity.this, R.style.dialog_fullscreen);
                                dialog.setCanceledOnTouchOutside(false);
                                View view = LayoutInflater.from(CaptureActivity.this).inflate(R.layout.dialog_bind_card, null);
                                dialog.setContentView(view, new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT));
                                dialog.setCancelable(false);
                                TextView tv_card_no = view.findViewById(R.id.tv_card_no);
                                TextView tv_card_type = view.findViewById(R.id.tv_card_type);
                                TextView tv_identity = view.findViewById(R.id.tv_identity);
                                TextView tv_sure = view.findViewById(R.id.tv_sure);
                                TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                                tv_card_no.setText("卡号：" + result.data.body.cardNo);
                                tv_card_type.setText("卡类型：" + ModelCache.getInstance().getCardName(result.data.body.cardType));
                                tv_identity.setText("身份证：" + result.data.body.identifyNo);
                                tv_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Confirming reports status 3 through SubmitTask; scanBusy
                                        // stays set until that task finishes.
                                        submitTask = new SubmitTask(result.data, 3);
                                        submitTask.execute();
                                    }
                                });
                                tv_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        scanBusy = false;
                                        restartPreviewDelayed();
                                        // Declining sets the code to status 4 on a worker thread
                                        // and ignores the reply, as the Chinese comment notes.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //这里不知道成功了还是失败了，都只当做成功
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("o2oID", result.data.o2oID);
                                                hashMap.put("loginName", AppApplication.currentUser.loginName);
                                                hashMap.put("status", 4);
                                                requestApi("o2o/update", hashMap);
                                            }
                                        }).start();

                                    }
                                });
                                dialog.show();
                            } else if (TextUtils.equals(action, "QRCodeLogin")) {
                                // Asks the user to allow use of the account for login: agreeing
                                // sends status 3, refusing sends status 4.
                                showAlertDialog("", "是否允许获取捷医账号信息用于登陆", "同意", "拒绝", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        scanBusy = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("o2oID", result.data.o2oID);
                                                hashMap.put("loginName", AppApplication.currentUser.loginName);
                                                hashMap.put("status", 3);
                                                // Finishes the scanner on success; otherwise it
                                                // shows the server message or a retry text and
                                                // resumes scanning.
                                                ResultModel<JieyiO2O> resultModel = requestApi("o2o/update", hashMap);
                                                if (resultModel != null && resultModel.statue == 1) {
                                                    finish();
                                                } else {
                                                    if (TextUtils.isEmpty(resultModel.message)) {
                                                        showToast("失败，请重试！");
                                                    } else {
                                                        showToast(resultModel.message);
                                                    }
                                                    restartPreviewDelayed();
                                                }
                                            }
                                        }).start();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        scanBusy = false;
                                        restartPreviewDelayed();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HashMap<String, Object> hashMap = new HashMap<>();
                                                hashMap.put("o2oID", result.data.o2oID);
                                                hashMap.put("loginName", AppApplication.currentUser.loginName);
                                                hashMap.put("status", 4);
                                                requestApi("o2o/update", hashMap);
                                            }
                                        }).start();
                                    }
                                });
                            } else {
                                // Only the "register" action reaches this branch. The claimed o2o
                                // record is passed on to MyCardReplaceVritualActivity.
                                scanBusy = false;
                                Intent intent = new Intent(CaptureActivity.this, MyCardReplaceVritualActivity.class);
                                intent.putExtra("o2o", result.data);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // The code was found but was not in status "1", so it cannot be used
                            // again.
                            showToast("二维码已失效！");
                            scanBusy = false;
                            restartPreviewDelayed();
                        }
                    } else {
                        success = false;
                    }
                } else if (!TextUtils.isEmpty(result.message)) {
                    // The server's own failure message is shown instead of the generic one.
                    scanBusy = false;
                    showToast(result.message);
                    restartPreviewDelayed();
                } else {
                    success = false;
                }
            }
            if (!success) {
                showToast("信息查询失败，请重试");
                scanBusy = false;
                restartPreviewDelayed();
            }
        }
    }

    // statue: 1 成功，0 请求异常，2 解析异常，3 服务端返回失败
    public static ResultModel<JieyiO2O> requestApi(String apiCode, HashMap<String, Object> params) {
        ResultModel<JieyiO2O> resultModel = new ResultModel<>();
        ResponseVo responseVo;
        String responseData;
        try {
            String data = HttpApiJieyi.mapToJson(params);
            responseVo = HttpApiJieyi.postJson(apiCode, data, 0);
            responseData = responseVo.responseJson;
        } catch (Exception e) {
            e.printStackTrace();
            resultModel.statue = 0;
            resultModel.message = "服务器异常，请稍后再试！";
            return resultModel;
        }
        if (responseData != null) {
            try {
                if (responseVo.code == 200) {
                    resultModel.statue = 1;
                    JSONObject jsonObj = new JSONObject(responseData);
                    String body = jsonObj.getString("body");
                    JieyiO2O data1 = new JieyiO2O();
                    if (TextUtils.isEmpty(body)) {
                        data1.body = null;
                    } else {
                        // Every backslash is removed before fastjson parses body as JieyiO2OCard,
                        // so that an escaped JSON string parses as an object; an empty body leaves
                        // data.body null.
                        data1.body = JSON.parseObject(body.replace("\\", ""), JieyiO2OCard.class);
                    }
                    data1.action = jsonObj.getString("action");
                    data1.o2oID = jsonObj.getString("o2oID");
                    data1.status = jsonObj.getString("status");
                    resultModel.data = data1;
                } else {
                    JSONObject obj = new JSONObject(responseData);
                    String msg = obj.getString("msg");
                    resultModel.statue = 3;
                    // A non-200 reply's "msg" field is preferred, and responseVo.errorMsg fills in
                    // when it is empty.
                    if (StringUtils.isEmpty(msg)) {
                        resultModel.message = responseVo.errorMsg;
                    } else {
                        resultModel.message = msg;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultModel.statue = 2;
                resultModel.message = "服务器异常，请稍后再试！";
            }
        }
        return resultModel;
    }

    /**
     * Binds the card carried by a claimed o2o code to the current user. It first reports the given
     * status for the code, then checks the user's existing cards, then calls person/bindCard.
     */
    class SubmitTask extends AsyncTask<String, Object, ResultModel<JieyiCard>> {

        public JieyiO2O o2o;
        public int status;

        public SubmitTask(JieyiO2O o2o, int status) {
            this.o2o = o2o;
            this.status = status;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<JieyiCard> doInBackground(String... filePath) {
            ResultModel<JieyiCard> resultModel = new ResultModel<>();
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("o2oID", o2o.o2oID);
            hashMap.put("status", status);
            ResultModel<JieyiO2O> resultModelO2O = CaptureActivity.requestApi("o2o/update", hashMap);
            // If the status update fails, the task stops here with a bind-failure message and the
            // card list is never fetched.
            if (resultModelO2O == null || resultModelO2O.statue != 1 || resultModelO2O.data == null) {
                resultModel.message = "绑卡失败，请重试！";
                resultModel.statue = 3;
                return resultModel;
            }
            hashMap = new HashMap<>();
            hashMap.put("identifyNo", AppApplication.currentUser.identifyNo);
            ResultModel<java.util.List<JieyiCard>> resultModel1 = HttpApiJieyi.requestMapModelWithCls(mContext, JieyiCard.class, "person/listCard", hashMap);
            if (resultModel1 != null && resultModel1.statue == 1) {
                if (resultModel1.list != null && resultModel1.list.size() > 0) {
                    // Matches on cardNo only; a card the user already holds ends the task with
                    // "already bound" instead of a second bind.
                    for (JieyiCard jieyiCard : resultModel1.list) {
                        if (jieyiCard.cardNo.equals(o2o.body.cardNo)) {
                            resultModel.statue = 3;
                            resultModel.message = "该卡已绑定！";
                            return resultModel;
                        }
                    }
                }
                hashMap = new HashMap<>();
                hashMap.put("identifyNo", AppApplication.currentUser.identifyNo);
                hashMap.put("cardNo", o2o.body.cardNo);
                hashMap.put("cardType", o2o.body.cardType);
                hashMap.put("otherIdentifyNo", o2o.body.identifyNo);
                hashMap.put("patientName", o2o.body.patientName);
                // The bindCard reply becomes the task result, so onPostExecute needs its data to
                // be non-null to count as success.
                return HttpApiJieyi.postMapList(mContext, JieyiCard.class, "person/bindCard", hashMap);
            }
            // A failed listCard reply passes its own statue and message through to onPostExecute.
            resultModel.message = resultModel1.message;
            resultModel.statue = resultModel1.statue;
            return resultModel;
        }

        @Override
        public void onPostExecute(ResultModel<JieyiCard> resultModel) {
            dismissProgressDialog();
            // Cleared on every outcome, so the scanner accepts new codes again even when binding
            // failed.
            scanBusy = false;
            boolean success = true;
            if (resultModel == null) {
                success = false;
            } else {
                if (resultModel.statue == 1) {
                    if (resultModel.data != null) {
                        Toast.makeText(mContext, "保存卡成功", Toast.LENGTH_SHORT).show();
                        // On success the scanner closes and the user's card list opens.
                        finish();
                        startActivity(new Intent(CaptureActivity.this, JieyiCardActivity.class));
                    } else {
                        success = false;
                    }
                } else if (!TextUtils.isEmpty(resultModel.message)) {
                    showToast(resultModel.message);
                    restartPreviewDelayed();
                } else {
                    success = false;
                }
            }
            if (!success) {
                showToast("绑卡失败，请重试！");
                restartPreviewDelayed();
            }
        }
    }
}
