/*
 * Value object for one main-screen tab, filled either all at once through the full constructor or
 * field by field through setters; ordering depends on sort alone.
 */
package com.alvoria.phone.model;

/**
 * One tab of the main screen: its name, label, icons and sort position. Lists of tabs sort by
 * sort, smallest first.
 */
public class MenuViewModel implements Comparable<MenuViewModel> {
    private String name;
    private String label;
    private int selectedIcon;
    private int normalIcon;
    private int sort;

    /**
     * Leaves sort at 0, so a tab built this way without setSort orders before any tab with a
     * positive sort.
     */
    public MenuViewModel() {
    }

    public MenuViewModel(String name, String label, int selectedIcon, int normalIcon, int sort) {
        this.name = name;
        this.label = label;
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Integer.compare avoids the overflow that subtracting could cause. For example, sort 2
     * against 5 gives a negative result, so the tab with 2 comes first, and equal sorts give 0.
     */
    @Override
    public int compareTo(MenuViewModel o) {
        return Integer.compare(sort, o.sort);
    }
}
