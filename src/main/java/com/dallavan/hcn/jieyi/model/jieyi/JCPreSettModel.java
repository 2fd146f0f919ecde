/*
 * Holds a reply with an integer code and a nested result carrying ecToken, jssqxh and three double
 * amounts: ybzf, zfje and zjje. The getters and setters copy values unchanged.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class JCPreSettModel {

    public int code;
    /**
     * Null until set, so check it before reading the nested fields.
     */
    public ResultDTO result;

    public int getCode() {
        return code;
    }

    public ResultDTO getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultDTO result) {
        this.result = result;
    }

    public static class ResultDTO {

        public String ecToken;
        public String jssqxh;
        /**
         * All three amounts are primitive doubles, so a missing value reads as 0.0 and cannot be
         * told apart from zero.
         */
        public double ybzf;
        public double zfje;
        public double zjje;

        public String getEcToken() {
            return ecToken;
        }

        public String getJssqxh() {
            return jssqxh;
        }

        public double getYbzf() {
            return ybzf;
        }

        public double getZfje() {
            return zfje;
        }

        public double getZjje() {
            return zjje;
        }

        public void setEcToken(String ecToken) {
            this.ecToken = ecToken;
        }

        public void setJssqxh(String jssqxh) {
            this.jssqxh = jssqxh;
        }

        public void setYbzf(double ybzf) {
            this.ybzf = ybzf;
        }

        public void setZfje(double zfje) {
            this.zfje = zfje;
        }

        public void setZjje(double zjje) {
            this.zjje = zjje;
        }
    }
}
