/*
 * Response with an int code, a String data payload and a message; it does not extend BaseVo.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class MedicalReportResultModel  {

    public int code;
    public String data;
    public String msg;
}
