/*
 * Plain data holder for one navigation entry: a title, a handle, normal and active icon values,
 * and a badge count with a visibility flag, all read and changed through getters and setters.
 */
package com.syrirel.vsa.android.model;

public class NavigationItem {
    protected String title;
    protected String handle;
    protected int iconNormal;
    protected int iconActive;
    protected int badge;
    protected boolean isBadgeVisible = false;
    public NavigationItem() {
    }

    /**
     * Leaves handle null, and there is no setter for it, so only the other constructor or a
     * subclass can set a handle.
     */
    public NavigationItem(String title, int iconNormal, int iconActive, int badge, boolean isBadgeVisible) {
        this.title = title;
        this.iconNormal = iconNormal;
        this.iconActive = iconActive;
        this.badge = badge;
        this.isBadgeVisible = isBadgeVisible;
    }

    /**
     * Leaves badge at 0 and the badge hidden.
     */
    public NavigationItem(String title, String handle, int iconNormal, int iconActive) {
        this.title = title;
        this.handle = handle;
        this.iconNormal = iconNormal;
        this.iconActive = iconActive;
    }

    public String getTitle() {
        return title;
    }

    public String getHandle() { return handle; }

    public int getIconNormal() {
        return iconNormal;
    }

    public int getIconActive() {
        return iconActive;
    }

    public int getBadge() {return badge;}

    /**
     * Reports only isBadgeVisible, so a nonzero badge count alone does not make the badge visible.
     */
    public boolean getBadgeVisibility() { return isBadgeVisible; }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconNormal(int iconNormal) {
        this.iconNormal = iconNormal;
    }

    public void setIconActive(int iconActive) {
        this.iconActive = iconActive;
    }

    public void setBadge(int badge) { this.badge = badge;}

    public void  setBadgeVisibility(boolean badgeVisibility) {
        this.isBadgeVisible = badgeVisibility;
    }
}
