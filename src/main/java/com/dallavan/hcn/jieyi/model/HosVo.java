/*
 * Hospital record that extends the library base directly instead of BaseVo. buideJson ignores its
 * input. toJson writes nine fields and leaves out medicalOrgId, area, classify, latitude and
 * longitude.
 */
package com.dallavan.hcn.jieyi.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class HosVo extends AbsBaseVoSerializ {

	public static final long serialVersionUID = 1L;

	public String orgId = "";
	public String medicalOrgId;
	public String level = "";
	public String fullName;
	public String nature;
	public String area;
    public String avatarField;
	public String contactNo;
	public String regPhone;
	public String distance;
	public String classify;
	public String address;
	public String latitude;
	public String longitude;

	@Override
	public void buideJson(JSONObject json) {

	}

	@Override
	public JSONObject toJson() {
		// With org.json, putting a null value removes that key, so unset fields are omitted. orgId
		// and level default to "", so they appear unless set to null.
		JSONObject json = new JSONObject();
		try {
			json.put("orgId", orgId);
			json.put("fullName",fullName);
			json.put("nature",nature);
			json.put("level",level);
			json.put("avatarField",avatarField);
			json.put("address",address);
			json.put("contactNo",contactNo);
			json.put("regPhone",regPhone);
			json.put("distance",distance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
