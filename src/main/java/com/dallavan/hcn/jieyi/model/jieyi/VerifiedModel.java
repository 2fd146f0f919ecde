/*
 * Verification response: code, msg, an int verify value, loosely typed error fields, a bizNo and a
 * boolean success. ifSuccess and isSuccess are independent: the first checks code and the second
 * returns the success field, so they can disagree.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class VerifiedModel extends BaseVo {
    public String code;
    public String msg;
    public int verify;

    /**
     * Typed as Object, so any value can be stored; check its type before casting.
     */
    public Object error_message;
    public Object error_code;
    public String bizNo;
    public boolean success;

    /**
     * TextUtils.equals is null-safe: a null code gives false, and "0000" also gives false because
     * only the exact string "0" passes.
     */
    public boolean ifSuccess(){
        return TextUtils.equals(code, "0");
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public Object getError_message() {
        return error_message;
    }

    public void setError_message(Object error_message) {
        this.error_message = error_message;
    }

    public Object getError_code() {
        return error_code;
    }

    public void setError_code(Object error_code) {
        this.error_code = error_code;
    }
}
