/*
 * Builds the booking request for a single conference type: type "8" and code 8, with one
 * sub-conference type "08". The configuration and template for that sub-type are written both as
 * top-level fields and as one-entry arrays.
 */
package com.alvoria.phone.fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 腾讯会议预约
 */
public class TecentBookingFragment extends CMSBookingFragment {


    @Override
    public String[] getSubConferenceTypes() {
        return new String[]{"08"};
    }

    /**
     * Fills and returns the same JSONObject it receives. The two arrays list templates and configs
     * in the order of getSubConferenceTypes, so entry i of each belongs to type i.
     */
    @Override
    protected JSONObject buildRequestBody(JSONObject object) throws JSONException {
        String[] confTypes = getSubConferenceTypes();

        object.put("all_conference_type",getConferenceType());
        object.put("conferenceConfig",getConferenceConfig(confTypes[0]));
        object.put("conferenceConfigTemplate",getConfigTemplateId(confTypes[0]));

        JSONArray confTemplates = new JSONArray();
        for (String s : confTypes) confTemplates.put(getConfigTemplateId(s));
        JSONArray confConfigs = new JSONArray();
        for (String s : confTypes) confConfigs.put(getConferenceConfig(s));
        object.put("subConfConfigTemplateIds",confTemplates);
        object.put("subConfConfigs",confConfigs);
        return object;
    }

    @Override
    public String getConferenceType() {
        return "8";
    }

    @Override
    public int getConferenceTypeCode() {
        return 8;
    }
}
