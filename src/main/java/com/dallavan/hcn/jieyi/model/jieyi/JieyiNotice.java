package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 公告

public class JieyiNotice extends BaseVo {
    public String noticeId;        // 公告id
    public String title;           // 标题
    public String content;         // 内容 html格式
    public String url;             // 外连接
    public String updateDate;      // 更新时间
    public String img;             // 图片地址
    /**
     * noticeReadNum is a count held as a String and must be parsed before arithmetic.
     */
    public String noticeReadNum;  // 通告访问次数
    public String type;

}
