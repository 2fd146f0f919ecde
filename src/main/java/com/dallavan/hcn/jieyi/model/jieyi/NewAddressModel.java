/*
 * Region list response: a code string and a body of BodyBean regions, each with a regionCode,
 * name, parentCode, level and pyCode. Every field is public and also has a plain getter and setter
 * that read or write it directly with no checks, so direct field access and the accessors always
 * see the same value.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class NewAddressModel extends BaseVo {

    /**
     * code : 0000
     * body : [{"regionCode":"110101","regionName":"东城区","parentCode":"1101","level":"3","pyCode":"dcq"},{"regionCode":"110102","regionName":"西城区","parentCode":"1101","level":"3","pyCode":"xcq"},{"regionCode":"110105","regionName":"朝阳区","parentCode":"1101","level":"3","pyCode":"cyq"},{"regionCode":"110106","regionName":"丰台区","parentCode":"1101","level":"3","pyCode":"ftq"},{"regionCode":"110107","regionName":"石景山区","parentCode":"1101","level":"3","pyCode":"sjsq"},{"regionCode":"110108","regionName":"海淀区","parentCode":"1101","level":"3","pyCode":"hdq"},{"regionCode":"110109","regionName":"门头沟区","parentCode":"1101","level":"3","pyCode":"mtgq"},{"regionCode":"110111","regionName":"房山区","parentCode":"1101","level":"3","pyCode":"fsq"},{"regionCode":"110112","regionName":"通州区","parentCode":"1101","level":"3","pyCode":"tzq"},{"regionCode":"110113","regionName":"顺义区","parentCode":"1101","level":"3","pyCode":"syq"},{"regionCode":"110114","regionName":"昌平区","parentCode":"1101","level":"3","pyCode":"cpq"},{"regionCode":"110115","regionName":"大兴区","parentCode":"1101","level":"3","pyCode":"dxq"},{"regionCode":"110116","regionName":"怀柔区","parentCode":"1101","level":"3","pyCode":"hrq"},{"regionCode":"110117","regionName":"平谷区","parentCode":"1101","level":"3","pyCode":"pgq"}]
     */

    public String code;
    /**
     * body has no default, so it stays null until assigned; iterating it unchecked throws.
     */
    public List<BodyBean> body;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    /**
     * Static nested class, so instances need no enclosing NewAddressModel.
     */
    public static class BodyBean {
        /**
         * regionCode : 110101
         * regionName : 东城区
         * parentCode : 1101
         * level : 3
         * pyCode : dcq
         */

        public String regionCode;
        public String regionName;
        /**
         * parentCode is a plain string; nothing here links it to another BodyBean, so any tree of
         * regions must be built elsewhere.
         */
        public String parentCode;
        /**
         * level is a String, not a number, so sorting or comparing by level needs parsing.
         */
        public String level;
        public String pyCode;

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public String getParentCode() {
            return parentCode;
        }

        public void setParentCode(String parentCode) {
            this.parentCode = parentCode;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getPyCode() {
            return pyCode;
        }

        public void setPyCode(String pyCode) {
            this.pyCode = pyCode;
        }
    }
}
