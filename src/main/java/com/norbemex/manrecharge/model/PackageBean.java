/*
 * Holds a package as an id and a name, both strings that start as "" and that setters store
 * without checks.
 */
package com.norbemex.manrecharge.model;

/**
 * A package the user can be given.
 */
public class PackageBean {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
