/*
 * Holds a list of address records in a code/msg/result envelope, with each ResultBean describing
 * one receiver and its nested RegionBean the province, city and district. The outer class and both
 * nested classes extend BaseVo, and every field is public with a matching getter and setter that
 * read or assign it directly, with no validation or copying. Field names and nesting mirror
 * AddressDetailModel, but the two sets of nested classes are separate types, so a record from one
 * cannot be assigned to the other without copying each field.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class AddressModel extends BaseVo {

    public String code;
    public String msg;
    /**
     * Null until set and possibly empty; check both before iterating. getResult and setResult pass
     * the same list reference, so changes made through either are seen by this holder.
     */
    public List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * Static nested class: each list element is a standalone object with no link back to the
     * envelope that holds it.
     */
    public static class ResultBean extends BaseVo {

        public String addressDetail;
        /**
         * A string, so which value marks the default address is decided by the data source, not by
         * this class.
         */
        public String defaultAddress;
        public String deliverAddressId;
        public String mobilePhone;
        public String receiverName;
        public RegionBean region;
        /**
         * Repeats the code also found inside region; the two are stored independently and can
         * disagree.
         */
        public String regionCode;
        public String userId;

        public String getAddressDetail() {
            return addressDetail;
        }

        public String getDefaultAddress() {
            return defaultAddress;
        }

        public String getDeliverAddressId() {
            return deliverAddressId;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public RegionBean getRegion() {
            return region;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public String getUserId() {
            return userId;
        }

        public void setAddressDetail(String addressDetail) {
            this.addressDetail = addressDetail;
        }

        public void setDefaultAddress(String defaultAddress) {
            this.defaultAddress = defaultAddress;
        }

        public void setDeliverAddressId(String deliverAddressId) {
            this.deliverAddressId = deliverAddressId;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public void setRegion(RegionBean region) {
            this.region = region;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public static class RegionBean extends BaseVo {

            public String city;
            public String district;
            /**
             * Primitive int, so an absent id reads as 0 rather than null.
             */
            public int id;
            public String level;
            /**
             * Kept as a string, not a RegionBean, so the parent region is not reachable as an
             * object from here.
             */
            public String parent;
            public String province;
            public String pyCode;
            public String regionCode;

            public String getCity() {
                return city;
            }

            public String getDistrict() {
                return district;
            }

            public int getId() {
                return id;
            }

            public String getLevel() {
                return level;
            }

            public String getParent() {
                return parent;
            }

            public String getProvince() {
                return province;
            }

            public String getPyCode() {
                return pyCode;
            }

            public String getRegionCode() {
                return regionCode;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public void setParent(String parent) {
                this.parent = parent;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setPyCode(String pyCode) {
                this.pyCode = pyCode;
            }

            public void setRegionCode(String regionCode) {
                this.regionCode = regionCode;
            }
        }
    }
}
