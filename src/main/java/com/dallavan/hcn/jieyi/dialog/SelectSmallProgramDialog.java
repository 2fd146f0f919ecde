/*
 * Shows a full-screen dialog that explains, for a numeric program type, why an action must be done
 * in a mini program, then sends the user to the WeChat or Alipay mini program for that type. The
 * type passed to the constructor picks the explanation text, the WeChat original id and page path,
 * and the Alipay page and query. For types 2, 3, 5, 6, 7 and 8, the text set through setParams is
 * appended to that path or query, so it should be set before a button is clicked. onCreate sets
 * the layout and then binds the views. Each jump dismisses the dialog only after the request has
 * been sent; if the target app is missing, a toast is shown and the dialog stays open.
 */
package com.dallavan.hcn.jieyi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.util.CommonUtil;
import com.dallavan.hcn.jieyi.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 微信或支付宝小程序选择框
 *
 * @apiNote programType: 1, 电子医保凭证;
 * 2, 当日挂号;
 * 3, 线上建档;
 * 4, 互联网社区;
 * 5, 线上建卡;
 * 6, 支付挂号费;
 * 7, 支付诊间费;
 * 8, 支付撤床费用
 */
public class SelectSmallProgramDialog extends Dialog implements View.OnClickListener {
    public ImageView closeView;
    public TextView wxProgramView;
    public TextView zfbProgramView;
    public TextView explanationView;
    public Context hostContext;
    /**
     * Expected to be 1 to 8 as in the class doc; any other value gets no explanation, the WeChat
     * init page and the plain Alipay URL.
     */
    public int programType;
    /**
     * Inserted as is into the WeChat path but URL-encoded into the Alipay query.
     */
    public String params;

    public SelectSmallProgramDialog(@NonNull Context context, int programType) {
        super(context, R.style.dialog_fullscreen);
        this.hostContext = context;
        this.programType = programType;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Works only after onCreate has bound explanationView. It changes the text only: programType
     * is untouched, so the jump targets still follow the constructor value.
     */
    public void updateExplanation(int type) {
        showExplanation(type);
    }

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set.
     */
    public final void initViews() {
        closeView = findViewById(R.id.iv_pop_close);
        wxProgramView = findViewById(R.id.tv_wx_program);
        zfbProgramView = findViewById(R.id.tv_zfb_program);

        closeView.setOnClickListener(this);
        wxProgramView.setOnClickListener(this);
        zfbProgramView.setOnClickListener(this);

        explanationView = findViewById(R.id.tv_explanation);
        showExplanation(programType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pop_close:
                dismiss();
                break;
            case R.id.tv_wx_program:
                openWechatMiniProgram();
                break;
            case R.id.tv_zfb_program:
                // Type 4 has no Alipay target, so the click stops here with a toast and the dialog
                // stays open.
                if (programType == 4) {
                    ToastUtils.showToast(hostContext, "暂不支持跳转支付宝小程序！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
                    return;
                }
                openAlipay();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_small_program);

        // Order matters: initViews looks views up in the layout just set.
        initViews();
    }

    /**
     * The parameter shadows the field. A value outside 1 to 8 leaves the current text unchanged.
     */
    public final void showExplanation(int programType) {
        if (programType == 4) {
            explanationView.setText("说明:App不支持互联网社区功能，您可以去小程序进行操作。");
        } else if (programType == 5) {
            explanationView.setText("说明:App不支持医保卡/社保卡线上建卡，您可以去小程序进行操作。");
        } else if (programType == 1) {
            explanationView.setText("说明:App不支持打开电子医保凭证，请在小程序首页点击“电子医保卡申领入口”获取。。");
        } else if (programType == 3) {
            explanationView.setText("说明:App不支持医保卡/社保卡线上建档，您可以去小程序进行操作。");
        } else if (programType == 2) {
            explanationView.setText("说明:App不支持医保卡/社保卡当日挂号，您可以去小程序进行操作。");
        } else if (programType == 6) {
            explanationView.setText("说明:App不支持医保卡/社保卡支付挂号费，您可以去小程序进行操作。");
        } else if (programType == 7) {
            explanationView.setText("说明:App不支持医保卡/社保卡支付诊间费，您可以去小程序进行操作。");
        } else if (programType == 8) {
            explanationView.setText("说明:App不支持医保卡/社保卡支付撤床费用，您可以去小程序进行操作。");
        }
    }

    public final void openWechatMiniProgram() {
        if (CommonUtil.isWeixinInstalled(hostContext)) {
            // Type 4 uses the community mini program id; every other type uses the main one.
            String originId = programType == 4 ? "YOUR_COMMUNITY_MINI_PROGRAM_ID"
                    : "YOUR_MINI_PROGRAM_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // 填小程序原始id
            req.userName = originId;
            // Types 2, 6, 7 and 8 share the payment path. For example, type 6 with params "abc"
            // gives "pack_patient_elder/pages/payment/payment?type=ybWechatPay&params=abc".
            if (programType == 1) { //电子医保凭证
                req.path = "pages/init/init";
            } else if (programType == 4) { //互联网社区
                req.path = "pages/main/home/home";
            } else if (programType == 6) { //挂号费
                req.path = "pack_patient_elder/pages/payment/payment?type=ybWechatPay&params=" + params;
            } else if (programType == 2) { //当日挂号
                req.path = "pack_patient_elder/pages/payment/payment?type=ybWechatPay&params=" + params;
            } else if (programType == 7) { //诊间费
                req.path = "pack_patient_elder/pages/payment/payment?type=ybWechatPay&params=" + params;
            } else if (programType == 8) { //撤床费
                req.path = "pack_patient_elder/pages/payment/payment?type=ybWechatPay&params=" + params;
            } else if (programType == 3) { //线上建档
                // For types 3 and 5, params is the whole query after the question mark, not a
                // single value.
                req.path = "pack_patient_medical_card/pages/nav_create_record/nav_create_record?" + params;
            } else if (programType == 5) { //线上建卡
                req.path = "pack_patient_medical_card/pages/nav_create_record/nav_create_record?" + params;
            } else {
                req.path = "pages/init/init";
            }
            // 可选打开 开发版，体验版和正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            api.sendReq(req);
            // Closed only after the request is handed to the WeChat API; the not-installed branch
            // leaves the dialog open.
            this.dismiss();
        } else {
            ToastUtils.showToast(hostContext, "未安装微信，无法完成跳转！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
        }
    }

    public final void openAlipay() {
        if (CommonUtil.isAlipayInstalled(hostContext)) {
            // Opens the mini program without a page; this is kept for type 1 and any type not
            // matched below.
            String AlipayUrl = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID"; //电子医保凭证及其他
            if (programType == 6 || programType == 2 || programType == 7 || programType == 8) { //挂号费、当日挂号、诊间费、撤床费
                try {
                    // The inner query is encoded so its & and = are not read as parameters of the
                    // outer URL. For example, "type=ybAliPay&params=a b" becomes
                    // "type%3DybAliPay%26params%3Da+b". Java always supports UTF-8, so the catch
                    // is not reached in practice.
                    AlipayUrl = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pack_patient_elder/pages/payment/payment&query="
                            + URLEncoder.encode("type=ybAliPay&params=" + params, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    AlipayUrl = "";
                }
            } else if (programType == 3 || programType == 5) { //线上建档 //线上开卡
                try {
                    AlipayUrl = "alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pack_patient_medical_card/pages/nav_create_record/nav_create_record&query="
                            + URLEncoder.encode(params, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    AlipayUrl = "";
                }
            }
            // 跳转到支付宝小程序
            Uri uri = Uri.parse(AlipayUrl);
            // The alipays scheme is resolved by Android to the Alipay app, whose presence was
            // checked above.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            hostContext.startActivity(intent);
            this.dismiss();
        } else {
            ToastUtils.showToast(hostContext, "未安装支付宝，无法完成跳转！", Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
        }
    }
}
