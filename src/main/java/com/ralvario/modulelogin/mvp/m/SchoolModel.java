/*
 * Plain mutable holder for one selectable entry, pairing a name and id with an int resource
 * reference and a selection flag.
 */
package com.ralvario.modulelogin.mvp.m;

/**
 * One language (school) offered on the register tab; url is a mipmap id.
 */
public class SchoolModel {
    private String name;
    private int id;
    private int url;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
