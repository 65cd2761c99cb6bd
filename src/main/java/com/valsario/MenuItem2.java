/*
 * Holds one menu entry, made by one of two factories whose results differ by the custom flag: of
 * fills title, subtitle, code and icon, while ofLabel fills only label.
 */
package com.valsario;

public class MenuItem2 {

    private String title;
    private String subtitle;
    private int code;
    private boolean custom;
    private String icon;
    private String label;

    /**
     * Sets custom to true; label stays null.
     */
    public static MenuItem2 of(String title, String subtitle,
                               int code, String icon) {
        MenuItem2 menuItem = new MenuItem2();
        menuItem.title = title;
        menuItem.subtitle = subtitle;
        menuItem.code = code;
        menuItem.custom = true;
        menuItem.icon=icon;
        return menuItem;
    }

    /**
     * The text goes into label, not title, so getTitle, getSubtitle and getIcon return null and
     * getCode returns 0.
     */
    public static MenuItem2 ofLabel(String title) {
        MenuItem2 menuItem = new MenuItem2();
        menuItem.label = title;
        menuItem.custom = false;
        return menuItem;
    }

    public int getCode() {
        return code;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon(){
        return icon;
    }

    public boolean isCustom() {
        return custom;
    }
}
