/*
 * Holds a user as a username and a name, both strings that start as "" and that setters store
 * without checks.
 */
package com.norbemex.manrecharge.model;

/**
 * A downline user.
 */
public class UserListBean {

    private String username = "";
    private String name = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
