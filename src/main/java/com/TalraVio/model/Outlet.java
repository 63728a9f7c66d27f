package com.TalraVio.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * One outlet of the menu: an expandable group titled with the outlet name, whose items are its
 * sub-outlets (Setting: key = sub-outlet name, value = sub-outlet id).
 */
public class Outlet extends ExpandableGroup<Setting> {

    private String iconPath;
    private String outletId;

    public Outlet(String title, List<Setting> items, String iconPath, String outletId) {
        super(title, items);
        this.iconPath = iconPath;
        this.outletId = outletId;
    }

    public List<Setting> getSettings() {
        return getItems();
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getOutletId() {
        return outletId;
    }
}
