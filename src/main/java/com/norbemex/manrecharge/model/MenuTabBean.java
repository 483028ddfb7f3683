package com.norbemex.manrecharge.model;

/**
 * A tile of a home-screen grid: its id, icon and name, and a flag the tile is shown with.
 */
public class MenuTabBean {

    private final int id;
    private final int icon;
    private final String name;
    private final String flag;

    public MenuTabBean(int id, int icon, String name, String flag) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.flag = flag;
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

    public String getFlag() {
        return flag;
    }
}
