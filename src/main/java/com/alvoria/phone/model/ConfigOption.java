/*
 * Holds one configuration option record with metadata, a value type, option values, a default and
 * a sort key, and makes it Parcelable and sortable. Every field except valuetype is a String,
 * flags and sort key included. compareTo orders options by the numeric value of sort, parsed
 * through NumberUtils, so a list of options can be sorted on that key. The Parcel constructor and
 * writeToParcel must keep the same nineteen-field order.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvoria.phone.utils.NumberUtils;

public class ConfigOption implements Parcelable , Comparable<ConfigOption>{
    /**
     * Reads in writeToParcel's order; valuetype is the one readInt among the strings, so moving it
     * on one side alone shifts every later field.
     */
    protected ConfigOption(Parcel in) {
        createuserid = in.readString();
        createtime = in.readString();
        updateuserid = in.readString();
        updatetime = in.readString();
        isactive = in.readString();
        isdel = in.readString();
        tenant_id = in.readString();
        iscloud = in.readString();
        switchIsactive = in.readString();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        remarks = in.readString();
        typecode = in.readString();
        valuetype = in.readInt();
        valueoption = in.readString();
        defaultvalue = in.readString();
        sort = in.readString();
        isShow = in.readString();
    }

    private String createuserid;
    private String createtime;
    private String updateuserid;
    private String updatetime;
    /**
     * isactive and isdel are strings, not booleans; nothing here interprets their content.
     */
    private String isactive;
    private String isdel;
    private String tenant_id;
    private String iscloud;
    /**
     * A separate string from isactive; neither setter affects the other.
     */
    private String switchIsactive ;
    private String id;
    private String name;
    private String description;
    private String remarks;
    private String typecode;
    /**
     * The only int field; it reads 0 when unset.
     */
    private int valuetype;
    private String valueoption;
    private String defaultvalue;
    /**
     * The sort key is kept as text; compareTo converts it to a number on every comparison.
     */
    private String sort;
    /**
     * Also a string flag; the getter returns it unparsed, null when the parcel or setter gave
     * null.
     */
    private String isShow;

    public String getCreatetime() {
        return createtime;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public String getDefaultvalue() {
        return defaultvalue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The id is a string; callers matching options by id must use equals, since compareTo looks
     * only at sort.
     */
    public String getId() {
        return id;
    }

    public String getIsShow() {
        return isShow;
    }

    public String getIsactive() {
        return isactive;
    }

    public String getIscloud() {
        return iscloud;
    }

    public String getIsdel() {
        return isdel;
    }

    public String getName() {
        return name;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSort() {
        return sort;
    }

    public String getSwitchIsactive() {
        return switchIsactive;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getTypecode() {
        return typecode;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public String getValueoption() {
        return valueoption;
    }

    public int getValuetype() {
        return valuetype;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }

    public void setIscloud(String iscloud) {
        this.iscloud = iscloud;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSwitchIsactive(String switchIsactive) {
        this.switchIsactive = switchIsactive;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }

    public void setValueoption(String valueoption) {
        this.valueoption = valueoption;
    }

    public void setValuetype(int valuetype) {
        this.valuetype = valuetype;
    }

    /**
     * The field order here must match the Parcel constructor exactly; a new field goes at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createuserid);
        parcel.writeString(createtime);
        parcel.writeString(updateuserid);
        parcel.writeString(updatetime);
        parcel.writeString(isactive);
        parcel.writeString(isdel);
        parcel.writeString(tenant_id);
        parcel.writeString(iscloud);
        parcel.writeString(switchIsactive);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(remarks);
        parcel.writeString(typecode);
        parcel.writeInt(valuetype);
        parcel.writeString(valueoption);
        parcel.writeString(defaultvalue);
        parcel.writeString(sort);
        parcel.writeString(isShow);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Rebuilds each option through the Parcel constructor; newArray only allocates, leaving its
     * slots null.
     */
    public static final Creator<ConfigOption> CREATOR = new Creator<ConfigOption>() {
        @Override
        public ConfigOption createFromParcel(Parcel in) {
            return new ConfigOption(in);
        }

        @Override
        public ConfigOption[] newArray(int size) {
            return new ConfigOption[size];
        }
    };



    @Override
    public int compareTo(ConfigOption o) {

        // Subtracts the two parsed sort values: sort "3" against "10" gives 3 - 10 = -7, so 3
        // comes first, unlike string order where "10" precedes "3". How sort strings that are not
        // numbers are ordered depends on NumberUtils.parseInt.
        return NumberUtils.parseInt(getSort()) - NumberUtils.parseInt(o.getSort());
    }





}
