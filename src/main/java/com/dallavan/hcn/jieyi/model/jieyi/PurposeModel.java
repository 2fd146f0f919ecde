/*
 * Lists visit purposes: a code string and a body of BodyBean entries, each with an int purposeId,
 * a name and a key string. JieyiScheduleRecord keeps a list of these BodyBean entries as its
 * purpose field.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.io.Serializable;
import java.util.List;

public class PurposeModel extends BaseVo {

    /**
     * code : 0000
     * body : [{"purposeId":1,"purposeName":"发热呼吸道症状","key":"aef65e0986ca5aab7d9dfedc3c52a78d"},{"purposeId":2,"purposeName":"胸痛/咯血","key":"6f019e85b1eeefe65df736b2297da851"},{"purposeId":3,"purposeName":"皮疹（原因不明）","key":"7fc575b87a0dfab52cdfe37e21717098"},{"purposeId":4,"purposeName":"过敏反应","key":"cb5a0f71410ef66aae389a5abaf08eb1"},{"purposeId":5,"purposeName":"身体不适","key":"d1b6283402f71b40209536c02454bc3c"},{"purposeId":6,"purposeName":"身体筛查","key":"63f7f932507c9de0860709be7906bdd9"},{"purposeId":7,"purposeName":"非处方开药","key":"6d27cab8f8c81d1e792a40cb511c7f49"},{"purposeId":8,"purposeName":"其他","key":"29ec8bde5e4ad568d072f013b8db29e7"}]
     */

    public String code;
    public List<BodyBean> body;

    /**
     * body has no default and stays null until assigned.
     */
    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Serializable lets these entries pass through Java serialization, such as an Android Bundle
     * or Intent extra; the outer PurposeModel does not declare it here.
     */
    public static class BodyBean implements Serializable {

        /**
         * purposeId : 1
         * purposeName : 发热呼吸道症状
         * key : aef65e0986ca5aab7d9dfedc3c52a78d
         */

        public int purposeId;
        public String purposeName;
        /**
         * key is stored as given; nothing here checks or derives it.
         */
        public String key;

        /**
         * purposeId is a primitive int, so an absent value reads as 0, not null.
         */
        public int getPurposeId() {
            return purposeId;
        }

        public void setPurposeId(int purposeId) {
            this.purposeId = purposeId;
        }

        public String getPurposeName() {
            return purposeName;
        }

        public void setPurposeName(String purposeName) {
            this.purposeName = purposeName;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
