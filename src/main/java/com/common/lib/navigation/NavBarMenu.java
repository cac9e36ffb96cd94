package com.common.lib.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown on the right of a {@link NavBarLayout}, in the order they are added.
 */
public class NavBarMenu {
    final List<NavBarMenuItem> items = new ArrayList<NavBarMenuItem>();

    /**
     * Adds an item that shows its title, after its icon unless icon is -1.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, boolean enabled) {
        return add(new NavBarMenuItem(itemId, icon, title, enabled, null));
    }

    /**
     * Adds an item with a badge text (e.g. the unread count) over its corner.
     *
     * @param badgeType style of the badge; 0, a number, is the only one drawn here
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, boolean enabled,
            int badgeType, String badge) {
        return add(new NavBarMenuItem(itemId, icon, title, enabled, badge));
    }

    /**
     * Adds an item; with icon -1 it shows its title alone.
     *
     * @param showType 1 = shown in the bar, the only place this bar has
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, int showType,
            boolean enabled) {
        return add(new NavBarMenuItem(itemId, icon, title, enabled, null));
    }

    private NavBarMenuItem add(NavBarMenuItem item) {
        items.add(item);
        return item;
    }
}
