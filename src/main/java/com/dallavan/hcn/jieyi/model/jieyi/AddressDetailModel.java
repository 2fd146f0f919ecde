/*
 * Carries a single address record in a code/msg/result envelope: the outer object holds the status
 * fields, ResultBean holds one receiver's address and contact data, and RegionBean nests the
 * province, city and district breakdown. Fields are public and also have getters and setters, so
 * either route reads or writes the same value with no checks, copying or defaults. Unlike
 * AddressModel, the result here is one object rather than a list, and none of these classes
 * extends BaseVo.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class AddressDetailModel {

    /**
     * Status code kept as a string; nothing here parses or compares it, so callers decide what
     * counts as success.
     */
    public String code;
    public String msg;
    /**
     * Null until set; callers must check it before reading nested fields, since a null result
     * makes getResult().getRegion() throw.
     */
    public ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested, so it holds no reference to the envelope and can be built or reused on its
     * own.
     */
    public static class ResultBean {

        public String addressDetail;
        /**
         * A string, not a boolean; any test for the default address must match whatever text the
         * source sends.
         */
        public String defaultAddress;
        public String deliverAddressId;
        public String mobilePhone;
        public String receiverName;
        /**
         * Both this object and the regionCode field below carry a region code; nothing keeps them
         * in step.
         */
        public RegionBean region;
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

        public static class RegionBean {

            public String city;
            public String district;
            /**
             * The only numeric field in this model; it defaults to 0 when unset, so 0 cannot be
             * told apart from a missing id.
             */
            public int id;
            public String level;
            /**
             * A plain string rather than another RegionBean, so no parent region object is
             * reachable from here.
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
