/*
 * Holds a list of named places, each DataBean carrying a name, an address, a longitude and a
 * dimension value, alongside top-level check and from strings. Fields are public with direct
 * getters and setters and no checks.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class FreeAddressModel extends BaseVo {

    public String check;
    /**
     * May be null or empty; getData returns the stored list itself.
     */
    public List<DataBean> data;
    public String from;

    public String getCheck() {
        return check;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public static class DataBean {

        public String address;
        /**
         * Kept as a string beside longitude; converting either to a number is left to the caller,
         * and a malformed value is not caught here.
         */
        public String dimension;
        public String longitude;
        public String name;

        public String getAddress() {
            return address;
        }

        public String getDimension() {
            return dimension;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDimension(String dimension) {
            this.dimension = dimension;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
