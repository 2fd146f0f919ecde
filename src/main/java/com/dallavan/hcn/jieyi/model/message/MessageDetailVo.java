package com.dallavan.hcn.jieyi.model.message;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 消息通知内容实体类
 */
public class MessageDetailVo extends BaseVo {

    /**
     * 消息id
     */
    public String notificationId;

    /**
     * 消息标题
     */
    public String title;

    /**
     * 消息内容
     */
    public String content;

    /**
     * 是否已读
     */
    public String readFlag;

    /**
     * 通知类型
     */
    public String notificationType;

    /**
     * 扩展字段
     */
    public String extras;

    /**
     * 用户id
     */
    public String userId;

    /**
     * 发送时间
     */
    public String sendTime;

    /**
     * 业务类型
     */
    public String businessType;

    /**
     * 用户角色
     */
    public String roleId;
}
