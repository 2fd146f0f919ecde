/*
 * Feeds the logged-in user's details and a card holder's details into the external nursing module.
 * The module registers callbacks through the setters. They are held in static fields, so every
 * instance, including the one from getInstance, shares them, and a later set replaces an earlier
 * one. notifyPatientInfo and notifyUserInfo convert app models into module beans and answer the
 * matching callback with code 200, or with 401 when no user is logged in; a notify call made
 * before its callback is set does nothing.
 */
package com.dallavan.hcn.jieyi.util.logic;

import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DateUtil;
import com.dallavan.hcn.jieyi.util.IdcardInfoExtractor;
import com.dramevan.hlmodule.c.BSINCPHandleListener;
import com.dramevan.hlmodule.model.BSPatientBean;
import com.dramevan.hlmodule.model.BSUserInfoBean;
import com.dramevan.hlmodule.model.HLCallBackBean;

/**
 * 护联相关逻辑
 */
public class NursingLogic {
  public static NursingLogic instance;
  /** 当前登录账号所有者本人 */
  public static BSINCPHandleListener.IHLCallBack<BSUserInfoBean> primaryUserCallback;
  /** 当前登录账号所有者本人以外的其他家人 */
  public static BSINCPHandleListener.IHLCallBack<BSUserInfoBean> secondaryUserCallback;
  /** 当前登录账号 联系人 info */
  public static BSINCPHandleListener.IHLCallBack<BSPatientBean> patientCallback;

  /**
   * Lazily creates the shared instance; synchronized so concurrent first calls get the same
   * object.
   */
  public static synchronized NursingLogic getInstance() {
    if (instance == null) {
      instance = new NursingLogic();
    }

    return instance;
  }
  /**
   * 设置用户本人信息（获取登录账号所有者本人信息）
   *
   * @param primaryUserCallback
   */
  public void setPrimaryUserCallback(BSINCPHandleListener.IHLCallBack<BSUserInfoBean> primaryUserCallback) {
    NursingLogic.primaryUserCallback = primaryUserCallback;
  }

  /**
   * 设置用户当前账号所有者家人（家人信息：患者信息）
   *
   * @param secondaryUserCallback
   */
  public void setSecondaryUserCallback(BSINCPHandleListener.IHLCallBack<BSUserInfoBean> secondaryUserCallback) {
    NursingLogic.secondaryUserCallback = secondaryUserCallback;
  }

  /**
   * 设置联系人（就诊人身份信息，即绑卡用户信息）
   *
   * @param patientCallback
   */
  public void setPatientCallback(BSINCPHandleListener.IHLCallBack<BSPatientBean> patientCallback) {
    NursingLogic.patientCallback = patientCallback;
  }

  /**
   * @param card
   * @param extractor 就诊卡包含身份证信息时其 validator 不为 null
   */
  public void notifyPatientInfo(JieyiCard card, IdcardInfoExtractor extractor) {
    // Needs a non-null extractor and a logged-in AppApplication.currentUser, since both are
    // dereferenced; the contact fields always come from that current user.
    if (patientCallback != null) {
      BSPatientBean patientBean = new BSPatientBean();
      patientBean.patientName = card.patientName;
      patientBean.patientPhone = card.phone;
      patientBean.userRelation = "8"; // 与用户关系 固定
      patientBean.openUid = AppApplication.currentUser.loginName; // 默认登录用户 openId
      patientBean.cardType = "01"; // 绑卡类型 默认01
      // The card's identifyNo fills cardNo, while the card's cardNo fills patientIDCard.
      patientBean.cardNo = card.identifyNo;  // 卡号
      patientBean.patientIDCard = card.cardNo;// 身份证号
      patientBean.patientIDCardType = card.cardType;// 身份证类型
      patientBean.contactsName = AppApplication.currentUser.realName; // 默认登录用户名
      patientBean.contactsPhone = AppApplication.currentUser.telePhoneNo; // 默认绑定手机;
      patientBean.authStatus = 1; // 默认已认证
      // With a parsed ID number, sex, birth date and age are derived from it; otherwise the card's
      // own gender and yyyy-MM-dd birthday are used, and age is computed from that birthday.
      if (extractor.validator != null) {// 就诊卡包含身份证信息
        patientBean.sex = extractor.getGender(); // 处理身份证号 从身份证中提取男女
        patientBean.dob = DateUtil.formatWithPattern(extractor.getBirthDate(), "yyyy-MM-dd"); // 出生日期 yyyy-MM-dd
        patientBean.age = extractor.getAge();
      } else {
        patientBean.sex = card.gender;
        patientBean.dob = card.birthday; // yyyy-MM-dd
        patientBean.age = DateUtil.getAgeFromString(patientBean.dob, "yyyy-MM-dd");
      }

      HLCallBackBean<BSPatientBean> hlCallBackBean = new HLCallBackBean<>();
      hlCallBackBean.code = "200";
      hlCallBackBean.data = patientBean;
      patientCallback.callBack(hlCallBackBean);
    }
  }

  /**
   * 本人 / 非本人
   *
   * @param user      当前登录用户
   * @param isPrimary 当前登录账号所有者本人 / 当前登录账号所有者本人、家人、患者
   */
  public void notifyUserInfo(JieyiUser user, boolean isPrimary) {
    // Returns without any call when the callback for the requested kind is not set, so the
    // callback calls at the end cannot hit null.
    if (!isPrimary && secondaryUserCallback == null) {
      return;
    }

    if (isPrimary && primaryUserCallback == null) {
      return;
    }

    HLCallBackBean<BSUserInfoBean> hlCallBackBean = new HLCallBackBean<>();

    // A null user falls back to the logged-in user; if that is also null, the callback gets code
    // 401 with a not-logged-in message instead of data.
    if (user == null) {
      user = AppApplication.currentUser;
    }

    if (user != null) {
      // Sex and birth date are extracted from the user's ID number, which also serves as the card
      // number.
      IdcardInfoExtractor extractor = new IdcardInfoExtractor(user.identifyNo);
      BSUserInfoBean userInfoBean = new BSUserInfoBean();
      // 联系人姓名
      userInfoBean.realName = user.realName;
      // 联系电话
      userInfoBean.mobilePhone = user.telePhoneNo;
      // 性别
      userInfoBean.sex = extractor.getGender();
      // 默认正式就诊卡
      userInfoBean.cardType = "01";
      // 默认正式就诊卡号
      userInfoBean.cardNo = user.identifyNo;
      userInfoBean.openUid = user.loginName; // 默认登录用户 openId
      // 默认出生日期
      userInfoBean.dob = DateUtil.formatWithPattern(extractor.getBirthDate(), "yyyy-MM-dd");
      userInfoBean.authStatus = 1;

      hlCallBackBean.code = "200";
      hlCallBackBean.data = userInfoBean;
    } else {
      hlCallBackBean.code = "401";
      hlCallBackBean.msg = "未登录";
    }

    if (isPrimary) {
      primaryUserCallback.callBack(hlCallBackBean);
    } else {
      secondaryUserCallback.callBack(hlCallBackBean);
    }
  }
}
