package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiNew extends BaseVo {
    /**
     * The capitalized names are kept as they are, because renaming them changes the serialized
     * names.
     */
    public String Title;    // 标题
    public String TypeId;   // 类型id
    public String Img;      // 图片
    public String Url;      // 外网链接地址
    public String Date;     // 时间
    public String NewsId;   // 新闻id
    public String Source;   // 文章来源
    public String content;  // 文章内容
}
