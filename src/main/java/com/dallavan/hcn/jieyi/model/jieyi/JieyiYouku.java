/*
 * One video entry: id, title, synopsis, duration, link and video id, all kept as Strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiYouku extends BaseVo {
    public String rId;
    public String title;
    public String synopsis;
    public String duration;
    public String urlLink;
    public String videoId;
}
