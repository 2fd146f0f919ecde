package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 线上线下绑卡

public class JieyiO2O extends BaseVo {
    public String action;       // action
    /**
     * body is nested and null unless supplied. Check it before reading card fields.
     */
    public JieyiO2OCard body;   // card 的信息
    public String status;       // 状态 FINISH 完成 UNDO 未操作
    public String o2oID;        // 绑标记 默认D103
}
