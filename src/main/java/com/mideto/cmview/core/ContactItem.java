/*
 * Flattens organizations and users into one row model for a contact list. Organizations become
 * type 0 rows with name, id and leaf flag; users become type 1 rows with name, organization name,
 * call number and a selected flag. The factory methods fill rows in and the getters and setters
 * carry the fields.
 */
package com.mideto.cmview.core;

import android.text.TextUtils;

import api.model.Organization;
import api.model.Terminal;
import api.model.User;

import java.util.ArrayList;
import java.util.List;

public class ContactItem {

    private int type;
    private String name;
    private String callNumber;
    private String id;
    private String orgName;
    private boolean leafNode;
    private boolean selected;

    /**
     * Organization rows get no call number or org name; a null list throws at the loop.
     */
    public static List<ContactItem> fromOrganizations(List<Organization> orgList) {
        List<ContactItem> list = new ArrayList<>();
        for (Organization organization : orgList) {
            ContactItem item = new ContactItem();
            item.setType(0);
            item.setName(organization.getName());
            item.setId(organization.getId());
            item.setLeafNode(organization.getLeafNode());
            list.add(item);
        }
        return list;
    }

    /**
     * orgName prefers the user's own org name, falls back to the linked organization's name, else
     * stays null. Only the first terminal's number is kept. A row is selected when the selected
     * list contains that number: selected ["1001"] marks a user whose first terminal is 1001,
     * while a user with no terminals has a null number and is selected only if the list holds
     * null. A null selected list selects nothing.
     */
    public static List<ContactItem> fromUsers(List<User> userList, List<String> selected) {
        List<ContactItem> list = new ArrayList<>();
        for (User user: userList) {
            ContactItem item = new ContactItem();
            item.setType(1);
            item.setName(user.getName());
            if (!TextUtils.isEmpty(user.getOrgName())) {
                item.setOrgName(user.getOrgName());
            } else if (user.getOrganization() != null) {
                item.setOrgName(user.getOrganization().getName());
            }
            if (user.getTerminals() != null && user.getTerminals().size() > 0) {
                item.setCallNumber(((Terminal) user.getTerminals().get(0)).getCallnumber());
            }
            if (selected != null && selected.contains(item.getCallNumber())) {
                item.setSelected(true);
            }
            list.add(item);
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public String getName2() {
        return name;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getId() {
        return id;
    }

    public String getOrgName() {
        return orgName;
    }

    public boolean isLeafNode() {
        return leafNode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLeafNode(boolean leafNode) {
        this.leafNode = leafNode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
