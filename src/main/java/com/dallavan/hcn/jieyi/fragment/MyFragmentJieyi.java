/*
 * Backs a profile screen: it wires click handlers onto menu rows in its inflated layout and sends
 * each click to an activity, a web page, a dialog or a background task. The user name is refreshed
 * from AppApplication.currentUser on resume and after activity results. Camera and phone actions
 * check their runtime permission, show an explanation dialog, then request it with codes 103 and
 * 101, whose answers arrive in onRequestPermissionsResult. The electronic card row runs
 * GetElectronicCardDataTask, which chains three network calls off the main thread. It then either
 * shows a full-screen code dialog or opens card creation with request code 110, and
 * onActivityResult handles that code. SaveAppVersionTask posts the senior-style choice and opens
 * the senior web page when the server confirms it.
 */
package com.dallavan.hcn.jieyi.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.ylibs.core.bridge.IntentHelper;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.ImmunityActivity;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.MainTabActivity;
import com.dallavan.hcn.jieyi.activity.address.AddressListActivity;
import com.dallavan.hcn.jieyi.activity.app.appoint.history.AppointHistroyActivityV2;
import com.dallavan.hcn.jieyi.activity.app.payment.PMSelectHospitalActivity;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.activity.card.BindCardActivity;
import com.dallavan.hcn.jieyi.activity.common.WebViewActivity;
import com.dallavan.hcn.jieyi.activity.invoice.InvoiceActivity;
import com.dallavan.hcn.jieyi.activity.message.MassageListActivity;
import com.dallavan.hcn.jieyi.activity.my.FeedbackActivity;
import com.dallavan.hcn.jieyi.activity.my.JieyiUserInfoActivity;
import com.dallavan.hcn.jieyi.activity.my.SettingActivity;
import com.dallavan.hcn.jieyi.activity.my.card.JieyiCardActivity;
import com.dallavan.hcn.jieyi.activity.my.card.MyCardAddElectronicActivity;
import com.dallavan.hcn.jieyi.activity.my.evaluate.JieyiAppointEvaluateActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.cache.ModelCache;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiElectronicCode;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.model.jieyi.VersionModel;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LocalDataUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.URLUtil;
import com.dallavan.hcn.jieyi.util.zxing.EncodingUtils;
import com.dallavan.hcn.jieyi.view.CommonDialog;
import com.dramevan.hlmodule.c.BSINCPManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

public class MyFragmentJieyi extends BaseFragment implements View.OnClickListener {

    /**
     * Header views, found in initViews; nameView shows the masked real name or the login prompt.
     */
    public RoundImageView avatarView;
    public TextView nameView;

    /**
     * Overlay, image and animation shown while GetElectronicCardDataTask runs; they are hidden
     * again in onPostExecute and onPause.
     */
    public View loadingView;
    public ImageView loadingImage;
    public AnimationDrawable loadingAnimation;
    /**
     * Recreated on every showBarcodeDialog call, so these hold only the most recent dialog and its
     * content.
     */
    public View barcodeView;
    public Dialog barcodeDialog;
    /**
     * Holds the running card task so a new click or onPause can cancel it.
     */
    public GetElectronicCardDataTask electronicCardTask;

    /**
     * Mirrors !hidden from onHiddenChanged. It starts true so a fragment that is never hidden
     * still handles permission results.
     */
    public boolean mUserVisibleHint = true;

    /**
     * Left empty; views are wired in initViews, called from onActivityCreated.
     */
    @Override
    public void setupViews() {

    }

    @Override
    public void onShown() {
        super.onShown();
    }

    /**
     * No loading happens here; the name is refreshed in onResume and onActivityResult instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has assigned rootView, which initViews reads directly for the
        // loading views.
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts either RESULT_OK or the custom code 99. The name refresh below runs for any
        // request code, so returning from the info screen (220) also updates the header.
        if (resultCode == Activity.RESULT_OK || resultCode == 99) {
            if (requestCode == 110) {
                // For request 110, data must carry a serializable "electronic" extra, whose name
                // goes into the success dialog.
                JieyiElectronicCard electronic = (JieyiElectronicCard) data.getSerializableExtra("electronic");
                LogUtil.log("create electronic card success!");
                showAlertDialog("提示", electronic.name + "的电子健康卡创建成功,可再次点击查看二维码!", "", "", null, null, null);
            }
            //登录后刷新我的界面
            if (AppApplication.currentUser != null) {
                nameView.setText(JieyiTextUtil.maskName(AppApplication.currentUser.realName));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases call checkClick and then ensureLogin, returning early when either is false.
        // rl_operation, rl_dzk and rl_customer skip both checks, and rl_setting skips only the
        // login check.
        switch (v.getId()) {
            case R.id.info:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // Request code 220 routes the result back to onActivityResult, which refreshes the
                // displayed name.
                startActivityForResult(new Intent(getContext(), JieyiUserInfoActivity.class), 220);
                break;
            case R.id.rl_card_manage:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(activity, JieyiCardActivity.class));
                break;
            case R.id.rl_scan:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // Without camera permission, an explanation dialog is shown first and the system
                // request is made only from its single button.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    CommonDialog dialog = new CommonDialog(getActivity());
                    final CommonDialog finalDialog = dialog;
                    dialog.setTitleText("本应用将会用到您的摄像头权限").setMessage("用于扫一扫功能").setHideNegative(true).setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            finalDialog.dismiss();
                            // Code 103 is matched in onRequestPermissionsResult, which starts
                            // capture when the permission is granted.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 103);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).show();
                } else {
                    ((MainTabActivity) getActivity()).startCapture();
                }
                break;
            case R.id.rl_msg:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(activity, MassageListActivity.class));
                break;
            case R.id.rl_tradeRecord:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // Records an analytics event before opening the paid-records list.
                MobclickAgent.onEvent(activity, "payRecord");
                Intent intent8 = new Intent(getActivity(), PMSelectHospitalActivity.class);
                // The "payed" type tells the hospital picker to lead to payment history.
                intent8.putExtra("type", "payed");
                startActivity(intent8);
                break;
            case R.id.rl_invoice:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(getActivity(), InvoiceActivity.class));
                break;
            case R.id.rl_bind_card:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(getActivity(), BindCardActivity.class));
                break;
            case R.id.rl_cloudAccompany:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                Intent intent2 = new Intent(getContext(), WebViewActivity.class);
                intent2.putExtra("title", "云陪诊服务");
                // Reads currentUser fields directly, relying on ensureLogin having returned true
                // above.
                intent2.putExtra("url", "https://portal.example/cloud-accompany-h5/#/index?identifyNo=" + AppApplication.currentUser.identifyNo);
                startActivity(intent2);
                break;
            case R.id.rl_satisfaction:// 医院满意度
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // The login name and real name are appended to the query string as they are.
                String url = "https://portal.example/mhH5/hospitalSatisfact/index.html#/index?loginName=" + AppApplication.currentUser.loginName
                        + "&realName=" + AppApplication.currentUser.realName;
                Intent intent = new Intent(appContext, WebViewActivity.class);
                intent.putExtra("title", "医院满意度");
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            // The braces give intentTwo its own scope; the manual opens without any click or login
            // check.
            case R.id.rl_operation: {
                Intent intentTwo = new Intent(appContext, WebViewActivity.class);
                intentTwo.putExtra("title", "操作手册");
                intentTwo.putExtra("url", "https://portal.example/mhH5/operationManual");
                startActivity(intentTwo);
                break;
            }
            case R.id.rl_appointHistory://预约记录
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                MobclickAgent.onEvent(activity, "regEvaluation");
                Intent intent3 = new Intent(activity, AppointHistroyActivityV2.class);
                // The same history activity serves both rows; the "from" extra ("appoint" here,
                // "register_my" below) selects which list it shows.
                intent3.putExtra("from", "appoint");
                startActivity(intent3);
                break;
            case R.id.rl_registerHistory://挂号记录
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                Intent intent4 = new Intent(activity, AppointHistroyActivityV2.class);
                intent4.putExtra("from", "register_my");
                startActivity(intent4);
                break;
            case R.id.rl_evaluationHistory://评价记录
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                MobclickAgent.onEvent(activity, "evaluationRecord");
                IntentHelper.startActivity(activity, JieyiAppointEvaluateActivity.class);
                break;
            case R.id.rl_feedback:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.rl_slb:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // A confirm dialog; only the positive button starts SaveAppVersionTask, and the
                // negative one just closes it.
                showAlertDialog("温馨提示", "是否要切换到长辈版？", "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SaveAppVersionTask().execute();
                    }
                }, null, null);
                break;
            case R.id.rl_address:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                startActivity(new Intent(getActivity(), AddressListActivity.class));
                break;
            case R.id.rl_setting:
                if (!checkClick(v))
                    return;

                startActivity(new Intent(getActivity(), SettingActivity.class));

                break;
            case R.id.rl_dzk:
                // Cancels any earlier card task so only one runs and its result is the one shown.
                // A new task starts only when the user has a non-empty identity number; otherwise
                // the click does nothing.
                AsyncTaskUtil.cancelTask(electronicCardTask);
                electronicCardTask = null;
                JieyiUser user = AppApplication.currentUser;
                if (user != null && !TextUtils.isEmpty(user.identifyNo)) {
                    electronicCardTask = new GetElectronicCardDataTask();
                    electronicCardTask.execute();
                }
                break;
            case R.id.rl_prescription://我的处方
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                Intent intent5 = new Intent(getContext(), ImmunityActivity.class);
                intent5.putExtra("from", "Dispensing");
                startActivity(intent5);
                break;
            case R.id.rl_nursing:
                if (!checkClick(v))
                    return;

                if (!ensureLogin())
                    return;
                // Hands the nursing-orders screen to BSINCPManager, built with the application
                // context.
                BSINCPManager.getInstance(appContext).openNursingOrders();
                break;
            case R.id.rl_customer:
                // Shows the number with call and cancel buttons; the call button checks CALL_PHONE
                // before dialing.
                showAlertDialog("", "4000000000", "呼叫", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                            CommonDialog dialog = new CommonDialog(getActivity());
                            final CommonDialog finalDialog = dialog;
                            dialog.setTitleText("本应用将会用到您的电话权限").
                                setMessage("用于拨打客服功能").setHideNegative(true).
                                setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    finalDialog.dismiss();
                                    ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.CALL_PHONE}, 101);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            }).show();
                        } else {
                            // ACTION_CALL dials immediately without the dialer confirming, which
                            // is why CALL_PHONE is checked first.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + "4000000000");
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }
                }, null, null);
                break;
        }
    }

    /*
    申请电话和摄像头权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are ignored while the fragment is hidden, so a hidden instance never starts a
        // call or a capture.
        if (!mUserVisibleHint) {
            return;
        }
        switch (requestCode) {
            case 101:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + "4000000000");
                    intent.setData(data);
                    startActivity(intent);
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                    showAlertDialog("提示", "请开启拨打电话权限", "跳转权限管理", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppDetails();
                        }
                    }, null, null);
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MainTabActivity) getActivity()).startCapture();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    showAlertDialog("提示", "请开启摄像头权限", "跳转权限管理", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAppDetails();
                        }
                    }, null, null);
                }
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; rootView is kept for initViews and for the views the tasks
        // show and hide.
        rootView = inflater.inflate(R.layout.fragment_user, null);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mUserVisibleHint = false;
        } else {
            mUserVisibleHint = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the card task, hides the overlay and cancels all HTTP requests. The overlay
        // views exist because initViews ran in onActivityCreated before any pause.
        AsyncTaskUtil.cancelTask(electronicCardTask);
        loadingView.setVisibility(View.GONE);
        loadingAnimation.stop();
        HttpApiJieyi.cancelAllRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the masked real name when a user is logged in, and the login prompt otherwise.
        if (AppApplication.currentUser != null) {
            nameView.setText(JieyiTextUtil.maskName(AppApplication.currentUser.realName));
        } else {
            nameView.setText("登录注册");
        }
    }

    /**
     * Registers this fragment as listener for every row id handled in onClick; a row not bound
     * here never reaches onClick.
     */
    public void initViews() {
        //卡包管理
        bindClick(R.id.rl_card_manage, this);

        //扫一扫
        bindClick(R.id.rl_scan, this);

        //消息中心
        bindClick(R.id.rl_msg, this);

        //缴费记录
        bindClick(R.id.rl_tradeRecord, this);

        //我的发票
        bindClick(R.id.rl_invoice, this);

        //云陪诊
        bindClick(R.id.rl_cloudAccompany, this);
        //预约记录
        bindClick(R.id.rl_appointHistory, this);

        //当前挂号
        bindClick(R.id.rl_registerHistory, this);

        //评价记录
        bindClick(R.id.rl_evaluationHistory, this);

        //医院满意度
        bindClick(R.id.rl_satisfaction, this);

        //问题反馈
        bindClick(R.id.rl_feedback, this);

        //切换到长辈版
        bindClick(R.id.rl_slb, this);

        //地址中心
        bindClick(R.id.rl_address, this);

        //设置
        bindClick(R.id.rl_setting, this);

        //个人信息
        bindClick(R.id.info, this);
        //操作手册
        bindClick(R.id.rl_operation, this);

        //电子卡
        bindClick(R.id.rl_dzk, this);

        //处方
        bindClick(R.id.rl_prescription, this);
        bindClick(R.id.rl_bind_card, this);

        avatarView = (RoundImageView) bindClick(R.id.iv_avatar, this);
        nameView = (TextView) findById(R.id.tv_name);
        if (checkLogin()) {
            nameView.setText(AppApplication.currentUser.realName);
        }
        //客服
        bindClick(R.id.rl_customer, this);
        //护理
        bindClick(R.id.rl_nursing, this);

        // Loads the default avatar drawable into the round avatar view.
        BitmapUtil.loadImage(getActivity(), avatarView, "null", R.drawable.avatar_none);


        loadingView = rootView.findViewById(R.id.rl_loading);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
        // The background of loadingIv must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }


    /**
     * Returns true when a user is logged in. Otherwise it sets requireLogin on the host when that
     * host is a BaseActivity, then returns false.
     */
    public boolean checkLogin() {
        if (AppApplication.currentUser == null) {
            if (baseFragmentActivity instanceof BaseActivity) {
                ((BaseActivity) baseFragmentActivity).requireLogin = true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 打开一个应用的详情
     */
    public final void openAppDetails() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int apiVersion = Build.VERSION.SDK_INT;
        // API 9 and above use the app-details settings action with a package: URI; older levels
        // address the legacy settings component and pass the package as an extra.
        if (apiVersion >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
        } else if (apiVersion <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(intent);
    }

    /**
     * str is the Base64 image from the ehealth_code field; it is decoded to a bitmap for the code
     * view. Gender and nation codes become display names through ModelCache, and the ID number is
     * shown with its middle masked.
     */
    public final void showBarcodeDialog(String str, JieyiElectronicCard electronic) {
        barcodeDialog = new Dialog(context, R.style.dialog_fullscreen);
        barcodeView = LayoutInflater.from(context).inflate(R.layout.dialog_electronic_barcode, null);
        ImageView iv = (ImageView) barcodeView.findViewById(R.id.iv_barcode);
        Bitmap codeBitmap = EncodingUtils.decodeBase64Bitmap(str);
        iv.setImageBitmap(codeBitmap);

        // This local nameView shadows the header field of the same name.
        TextView nameView = (TextView) barcodeView.findViewById(R.id.electronic_name);
        TextView nationView = (TextView) barcodeView.findViewById(R.id.electronic_nation);
        TextView idView = (TextView) barcodeView.findViewById(R.id.electronic_id);
        nameView.setText(electronic.name);
        nationView.setText(ModelCache.getInstance().getGenderName(electronic.gender) + " / " + ModelCache.getInstance().getEthnicityName(electronic.nation));
        idView.setText("证件号:" + Encrypt.maskMiddle(electronic.id_no));

        // The content is as wide as the screen and as tall as it needs to be.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            BaseApplication.getWidthPixels(),
            LinearLayout.LayoutParams.WRAP_CONTENT);

        barcodeDialog.setContentView(barcodeView, params);
        // The dialog closes on back and on touches outside it.
        barcodeDialog.setCancelable(true);
        barcodeDialog.setCanceledOnTouchOutside(true);
        barcodeDialog.setContentView(barcodeView, params);
        barcodeDialog.show();
    }

    /**
     * Posts the user's login name with style "1". It opens the senior web page only when the reply
     * has statue 1 and echoes style "1".
     */
    class SaveAppVersionTask extends AsyncTask<Void, Void, ResultModel<VersionModel>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A loading dialog covers the request; onPostExecute dismisses it before checking the
            // result.
            showLoadingDialog("");
        }

        @Override
        public ResultModel<VersionModel> doInBackground(Void... params) {
            HashMap<String, Object> map = new HashMap<>();
            // Reads currentUser on the background thread; the rl_slb row reaches here only after
            // ensureLogin.
            map.put("loginName", AppApplication.currentUser.loginName);
            map.put("style", "1");
            return HttpApiJieyi.postMapList(getContext(), VersionModel.class, "appStyle/saveAppStyle", map);
        }

        @Override
        public void onPostExecute(ResultModel<VersionModel> resultModel) {
            super.onPostExecute(resultModel);
            dismissLoadingDialog();
            // statue 1 means success here, the same convention the card task uses.
            if (resultModel.statue == 1) {
                if (!TextUtils.isEmpty(resultModel.data.getStyle()) &&
                        TextUtils.equals("1", resultModel.data.getStyle())) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The page URL is built from the base URL and the user's identity number.
                    intent.putExtra("url", URLUtil.getBaseUrl() + "jy-old-h5/#/index?identifyNo=" + AppApplication.currentUser.identifyNo);
                    intent.putExtra("title", "长辈版");
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * Runs three calls in order: person info, card query, then code apply. Any failure returns
     * early with its statue and message. The fields set in doInBackground are read in
     * onPostExecute, and AsyncTask makes those writes visible there.
     */
    class GetElectronicCardDataTask extends AsyncTask<String, Object, ResultModel<JieyiElectronicCode>> {
        public JieyiElectronicCard electronicCard;
        public JieyiUser user;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            // Posting the start defers it to the view's message queue, after the visibility change
            // above has been applied.
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.start();
                }
            });
        }

        @Override
        public ResultModel<JieyiElectronicCode> doInBackground(String... params) {
            // 个人信息
            HashMap<String, Object> personParams = new HashMap<>();
            // The identity number is turned into JSON, DES-encrypted to Base64 and sent as the
            // single "params" field.
            personParams.put("identifyNo", AppApplication.currentUser.identifyNo);
            String p = HttpApiJieyi.mapToJson(personParams);
            HashMap<String, Object> map = new HashMap<>();
            map.put("params", DesUtil.encryptToBase64String(p));
            ResultModel<java.util.List<JieyiUser>> personResultModel = HttpApiJieyi.requestMapModelWithCls(getContext(), JieyiUser.class, "person/info", map);
            // On failure, statue and message are copied into an empty result so onPostExecute
            // takes the same error path; user stays null.
            if (personResultModel.statue == 1 && personResultModel.list != null && personResultModel.list.size() > 0) {
                user = personResultModel.list.get(0);
            } else {
                ResultModel<JieyiElectronicCode> resultModel = new ResultModel<>();
                resultModel.statue = personResultModel.statue;
                resultModel.message = personResultModel.message;
                return resultModel;
            }

            // 电子卡
            HashMap<String, Object> cardParams = new HashMap<>();
            // The card is looked up by an ID type code and the identity number returned by
            // person/info, not the cached one.
            cardParams.put("id_type", "01");
            cardParams.put("id_no", user.identifyNo);
            ResultModel<JieyiElectronicCard> cardResultModel = HttpApiJieyi.postMapList(getContext(), JieyiElectronicCard.class, "healthCard/query", cardParams);
            // Example: person info succeeds but this query returns "账户不存在". Then user is set,
            // electronicCard stays null, and onPostExecute opens the creation screen with user.
            if (cardResultModel.statue == 1 && cardResultModel.data != null) {
                electronicCard = cardResultModel.data;
            } else {
                ResultModel<JieyiElectronicCode> resultModel = new ResultModel<>();
                resultModel.statue = cardResultModel.statue;
                resultModel.message = cardResultModel.message;
                return resultModel;
            }

            HashMap<String, Object> applyParams = new HashMap<>();
            applyParams.put("ehealth_card_id", electronicCard.ehealth_card_id);
            applyParams.put("code_type", "1");
            // The generate time is formatted as fourteen digits, from year down to seconds.
            applyParams.put("generate_no", AppApplication.currentUser.loginName);
            applyParams.put("generate_time", DateUtil.formatWithPattern(new Date(), "yyyyMMddHHmmss"));
            return HttpApiJieyi.postMapList(getContext(), JieyiElectronicCode.class, "healthCard/apply", applyParams);
        }

        @Override
        public void onPostExecute(ResultModel<JieyiElectronicCode> resultModel) {
            // The overlay is hidden on every outcome, before the result is looked at.
            loadingView.setVisibility(View.GONE);
            loadingAnimation.stop();
            // The card is saved locally under the login name whenever the query step succeeded,
            // even if the apply step then failed.
            if (electronicCard != null) {
                LocalDataUtil.getInstance().saveElectronicCard(AppApplication.currentUser.loginName, electronicCard);
            }
            if (resultModel != null) {
                if (resultModel.statue == 1 && resultModel.data != null) {
                    // A success with an empty code shows nothing.
                    if (!TextUtils.isEmpty(resultModel.data.ehealth_code)) {
                        showBarcodeDialog(resultModel.data.ehealth_code, electronicCard);
                    }
                } else {
                    // No usable message gives a generic toast. "账户不存在" opens card creation with
                    // request 110, handled in onActivityResult. Any other message is shown as a
                    // toast.
                    if (JieyiTextUtil.isEmptyValue(resultModel.message)) {
                        showToast("请求失败！");
                    } else if (TextUtils.equals("账户不存在", resultModel.message)) {
                        Intent intent = new Intent(context, MyCardAddElectronicActivity.class);
                        intent.putExtra("user", user);
                        startActivityForResult(intent, 110);
                    } else {
                        showToast(resultModel.message);
                    }
                }
            }
        }
    }
}
