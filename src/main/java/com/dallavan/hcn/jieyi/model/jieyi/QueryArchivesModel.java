package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of manageCard/archives/query and /create: code "00000" means an archive exists (or was made), "00001" that there is none; msg is the server text.
 */
public class QueryArchivesModel {

    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
