package com.dallavan.hcn.jieyi.model.app.report;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.ArrayList;

/**
 * A microbiology lab report (hcn.labReport getLabReport): header fields, the cultured germs
 * (plantDetails) and the drug sensitivity results (bioDetails).
 */
public class ReportVo extends BaseVo {

    public String labName;
    public String orgName;
    public String rpOrgName;
    public String createDt;
    public String reportDt;
    public String comment;
    public ArrayList<PlantDetail> plantDetails;
    public ArrayList<BioDetail> bioDetails;

    /**
     * A cultured germ and its result (e.g. colony count).
     */
    public static class PlantDetail extends BaseVo {
        public String germName;
        public String result;
    }

    /**
     * A drug tested against the germ: its name, the measured value and the sensitivity (S / I / R).
     */
    public static class BioDetail extends BaseVo {
        public String antiName;
        public String result;
        public String sensitivity;
    }
}
