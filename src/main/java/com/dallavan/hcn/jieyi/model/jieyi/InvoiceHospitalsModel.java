package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * A hospital that issues electronic invoices (invoice/other/getOpenOrg): its org code and name.
 */
public class InvoiceHospitalsModel {

    public String code;
    public String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
