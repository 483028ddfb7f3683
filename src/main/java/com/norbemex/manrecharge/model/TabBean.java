package com.norbemex.manrecharge.model;

/**
 * An entry of a home-screen chooser dialog: its id, icon, name, description and background colour.
 */
public class TabBean {

    private final int id;
    private final int icon;
    private final String name;
    private final String desc;
    private final String color;

    public TabBean(int id, int icon, String name, String desc, String color) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.desc = desc;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getColor() {
        return color;
    }
}
