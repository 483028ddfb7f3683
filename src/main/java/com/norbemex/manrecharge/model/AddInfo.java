/*
 * Holds one name and value pair, both starting as empty strings rather than null; AmtInfo reuses
 * the same pair.
 */
package com.norbemex.manrecharge.model;

/**
 * One additional-information row of a fetched bill.
 */
public class AddInfo {

    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
