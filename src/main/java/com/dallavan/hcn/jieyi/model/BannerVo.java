/*
 * Banner record with link fields; getMallId pulls a numeric "id" query parameter out of
 * linkAddress.
 */
package com.dallavan.hcn.jieyi.model;

import java.util.Map;

import xlibs.utils.StringUtils;

public class BannerVo extends BaseVo {
    public int id;
    public int fileId = 0;
    public String linkType = "";
    public String linkAddress = "";
    public String linkText = "";
    public String name="";

    public BannerVo() {

    }

    /**
     * Takes the text after the last '?', or the whole address when there is none, since -1 + 1 is
     * 0. It then parses that text as a query and reads "id". For example, "page?id=42&x=1" gives
     * 42. A missing or non-numeric id throws inside the try, which prints the stack trace and
     * returns 0.
     */
    public Long getMallId() {
        Long mall_id = 0L;
        try {
            String edit = linkAddress.substring(linkAddress.lastIndexOf("?") + 1);
            Map<String, String> map = StringUtils.parseQuery(edit);
            mall_id = Long.parseLong(map.get("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mall_id;
    }
}
