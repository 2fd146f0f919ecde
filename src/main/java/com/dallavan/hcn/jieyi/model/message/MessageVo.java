/*
 * Holds a per-business-type message summary: icon id, business type and name, message count, and
 * the latest notification's full detail.
 */
package com.dallavan.hcn.jieyi.model.message;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class MessageVo extends BaseVo {
    /**
     * 图标
     */
    public int iconId;
    /**
     * 业务类型
     */
    public String businessType;
    /**
     * 业务名称
     */
    public String businessName;
    /**
     * 消息数量
     */
    public int count;
    /**
     * 信息详情
     */
    public MessageDetailVo lastNotification;
}
