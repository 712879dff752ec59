package com.alvoria.phone.model;

/**
 * One entry of the user's portal menu permissions: the permission key, its display name, its sort
 * position (a number as text) and whether it is granted.
 */
public class MenuPermission {
    private String permission;
    private String name;
    private String sort;
    private boolean checked;

    public String getPermission() {
        return permission;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public boolean isChecked() {
        return checked;
    }
}
