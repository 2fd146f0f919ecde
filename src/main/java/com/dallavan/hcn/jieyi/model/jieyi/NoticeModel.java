package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of app/notice/query: when status is true, the notice page at url is shown on start.
 */
public class NoticeModel {

    public boolean status;
    public String url;

    public boolean isStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
