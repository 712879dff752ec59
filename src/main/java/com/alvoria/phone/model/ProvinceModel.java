package com.alvoria.phone.model;

import java.util.List;

/**
 * A region of the province list (province, city or district) with its code, name and the regions
 * below it. children is null or empty at the lowest level.
 */
public class ProvinceModel {
    private String code;
    private String name;
    private List<ProvinceModel> children;

    public ProvinceModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<ProvinceModel> getChildren() {
        return children;
    }
}
