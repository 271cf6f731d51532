/*
 * Holds one city's numeric code, name and province, with plain accessors and no checks.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * A city of the city list.
 */
public class City {
    /**
     * An int, so leading zeros of a code written as text are lost; an absent code reads as 0.
     */
    private int cityCode;
    private String name;
    private String province;

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
