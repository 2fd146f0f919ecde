/*
 * Shares a web page link to a WeChat chat through the WeChat open SDK. The app id is looked up by
 * hospital title in the bundled hospitals.json asset. A message with the launcher icon as
 * thumbnail is then built and sent. When WeChat is not installed, a toast is shown and nothing is
 * sent.
 */
package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 分享网页到微信
 */
public class WxShareUtils {

  /**
   * @param context
   * @param url       网页链接
   * @param title     标题
   * @param content   简介
   * @param hospitalTitle 哪家医院的公众号
   */
  public static void shareWebpage(Context context, String url, String title, String content, String hospitalTitle) {
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    // 微信开放平台申请到的app id
    String wxId = "YOUR_WX_APP_ID";
    String hospitalJson = CommonUtil.readAssetText(context, "hospitals.json");
    List<JieyiHospital> hospitalList = JSON.parseArray(hospitalJson, JieyiHospital.class);
    // The loop does not stop at the first match, so the last hospital with an equal title supplies
    // the id; with no match the initial id is kept.
    for (JieyiHospital jieyiHospital : hospitalList) {
      if (TextUtils.equals(hospitalTitle, jieyiHospital.title)) {
        wxId = jieyiHospital.wxAppId;
      }
    }
    IWXAPI api = WXAPIFactory.createWXAPI(context, wxId);
    if (!api.isWXAppInstalled()) {
      ToastUtils.showToast(context, "您还没有安装微信");
      return;
    }
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = content;
    msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_jieyi_launcher));
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "webpage";
    req.message = msg;
    // WXSceneSession sends to a chat conversation rather than to the timeline.
    req.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);
  }
}
