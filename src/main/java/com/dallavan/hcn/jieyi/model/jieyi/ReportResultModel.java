/*
 * Report list response: an int code, a message and a list of DataDTO entries, each with register
 * and examination dates, an examination number and a report URL. code is an int here, whereas list
 * responses such as NewAddressModel and PurposeModel carry code as a String, so success checks
 * must be written differently for each.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import java.util.List;

public class ReportResultModel  {

    /**
     * code : 0000
     * msg : 成功
     * data : [{"registerDate":"2023-07-28","totalExaminationDate":"2023-07-28","reportUrl":"http://203.0.113.2:8083/No-2023081226","examinationDate":"2023-07-28","examinationNo":"No-2023081226"}]
     */

    public int code;
    public String msg;
    /**
     * data has no default and stays null until assigned; check it before iterating.
     */
    public List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * Static nested class that needs no enclosing ReportResultModel; all its dates are Strings
     * with no parsing here.
     */
    public static class DataDTO {
        /**
         * registerDate : 2023-07-28
         * totalExaminationDate : 2023-07-28
         * reportUrl : http://203.0.113.2:8083/No-2023081226
         * examinationDate : 2023-07-28
         * examinationNo : No-2023081226
         */

        public String registerDate;
        public String totalExaminationDate;
        /**
         * reportUrl is stored as received; nothing here checks its scheme or host.
         */
        public String reportUrl;
        public String examinationDate;
        /**
         * examinationNo is a plain String separate from reportUrl; nothing here derives one from
         * the other.
         */
        public String examinationNo;

        public String getRegisterDate() {
            return registerDate;
        }

        public void setRegisterDate(String registerDate) {
            this.registerDate = registerDate;
        }

        public String getTotalExaminationDate() {
            return totalExaminationDate;
        }

        public void setTotalExaminationDate(String totalExaminationDate) {
            this.totalExaminationDate = totalExaminationDate;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public String getExaminationDate() {
            return examinationDate;
        }

        public void setExaminationDate(String examinationDate) {
            this.examinationDate = examinationDate;
        }

        public String getExaminationNo() {
            return examinationNo;
        }

        public void setExaminationNo(String examinationNo) {
            this.examinationNo = examinationNo;
        }
    }
}
