package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

// 问题反馈

public class JieyiFeedback extends BaseVo {
    public String id;                   // 反馈id
    /**
     * The values are inverted: "0" means handled. Do not read this field as a boolean flag.
     * archives may also be null.
     */
    public String feedbackStatus;       // 是否处理 1-> 未处理 0 -> 已处理
    public String username;             // 账号
    public String body;                 // 内容
    public String reply;                // 回复
    public String createDate;           // 创建时间
    public List<String> archives;       // 图片数据列表
}
