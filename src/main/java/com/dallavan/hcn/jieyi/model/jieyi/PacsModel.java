package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of pacs/queryExamReportUrl: with code "200", result.url is the image viewer page of the
 * exam.
 */
public class PacsModel {

    public String code;
    public ResultDTO result;

    public String getCode() {
        return code;
    }

    public ResultDTO getResult() {
        return result;
    }

    public static class ResultDTO {

        public String url;

        public String getUrl() {
            return url;
        }
    }
}
