/*
 * Declares the operations the host app supplies to the module through BSINCPManager.init and that
 * module code can reach later via getHandleListener. Each operation reports its outcome through an
 * IHLCallBack carrying an HLCallBackBean.
 */
package com.dramevan.hlmodule.c;

import android.app.Activity;

import com.dramevan.hlmodule.model.BSAppointmentInfoBean;
import com.dramevan.hlmodule.model.BSPatientBean;
import com.dramevan.hlmodule.model.BSUserInfoBean;
import com.dramevan.hlmodule.model.HLCallBackBean;

public interface BSINCPHandleListener {
    /**
     * T is the payload type placed in HLCallBackBean.data, for example BSUserInfoBean for login
     * and getUserInfo or Integer for goAuth.
     */
    interface IHLCallBack<T> {
        void callBack(HLCallBackBean<T> resultCode);
    }

    /**
     * 登录
     */
    void login(Activity act, IHLCallBack<BSUserInfoBean> callBack, boolean isSave);

    /**
     * 获取用户信息
     */
    void getUserInfo(Activity act, IHLCallBack<BSUserInfoBean> callBack, boolean isAuth);

    boolean selectResident(Activity act, IHLCallBack<BSPatientBean> callBack);


    void goAuth(Activity act, String cardName, String idCard, String type, String orderId, IHLCallBack<Integer> callBack);

    //跳转预约处理
    void toAppointment(Activity act, BSAppointmentInfoBean appointmentInfo, BSPatientBean info, IHLCallBack<Void> result);
}
