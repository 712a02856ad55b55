/*
 * Base for sidebar entries: it holds a label name, a title, an icon and a view id that subclasses
 * fill in, and leaves branch display and click handling to them.
 */
package com.telnelio.view;

import android.content.Context;

public abstract class SidebarItem {

    protected int mIcon;

    protected String mName;
    protected int mId;

    protected String mTitle;

    /**
     * Subclasses declare their own static fields with these names, which hide these ones; this
     * class never reads them.
     */
    protected static int DEFAULT_ICON;
    protected static int BRANCH_ICON;

    public SidebarItem(String name, String title) {
        mName = name;
        mTitle = title;
    }

    public String getItemName() {
        return mName;
    }

    public void setItemName(String name) {
        mName = name;
    }

    public String getItemTitle() {
        return mTitle;
    }

    public void setItemTitle(String title) {
        mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getId() {
        return mId;
    }

    public abstract void showAsBranch();
    public abstract void onClick(Context context);
}
