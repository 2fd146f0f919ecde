/*
 * Merchant record with id, codes, URL and status. The constructor fills only id, name and
 * merchantCode, leaving the other fields null or zero.
 */
package com.dramevan.hlmodule.model;

public class MerchantBean {
    public long id;
    public String name;
    public String merchantCode;
    public String shortName;
    public String url;
    public int merchantType;
    public String createAt;
    public String createAdminUserId;
    public int status;
    public String remark;

    public MerchantBean(long localId, String localMerchantName, String localMerchantCode) {
        this.id = localId;
        this.name = localMerchantName;
        this.merchantCode = localMerchantCode;
    }
}
