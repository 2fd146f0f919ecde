package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiMsg extends BaseVo {
    public String messageID;    // 消息ID
    public String title;        // 消息标题
    public String messageBody;  // 消息内容
    public String extra;        // 扩展
    public String contentType;  // 内容类型
    public String action;       // 动作 点击跳转地址
    public String readStatus;    // 消息读取状态 undual -> 未读
    public String businessName; // 业务名称
    public String createDate;   // 创建时间

    /**
     * iconId is a primitive int and reads 0 until it is assigned.
     */
    public int iconId; // 本地资源转 icon
}
