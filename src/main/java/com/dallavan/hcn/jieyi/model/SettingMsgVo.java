package com.dallavan.hcn.jieyi.model;

/**
 * The user's message settings (hcn.userPreference): each switch is "1" on or "0" off.
 */
public class SettingMsgVo extends BaseVo {

    public String globalSwitch;
    public String systemSwitch;
    public String medicalSwitch;
    public String servicePatientSwitch;
    public String soundSwitch;
    public String vibrateSwitch;
}
