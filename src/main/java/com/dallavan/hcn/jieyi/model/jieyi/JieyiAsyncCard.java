package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 上海以外就诊卡异步校验结果
 */
public class JieyiAsyncCard extends BaseVo {
    public String uuid;         //注册唯一索引ID
    public String cardNo;       //卡号
    public String patientName;  //姓名
    /**
     * status is an Integer, so null is possible as well as 0, 1 and 2.
     */
    public Integer status;      //校验状态 0：已处理，1：发送短信，2：待处理
    public String msg;          //异常信息
}
