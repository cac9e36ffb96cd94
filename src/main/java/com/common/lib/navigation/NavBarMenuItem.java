package com.common.lib.navigation;

/**
 * One item of a {@link NavBarMenu}: its title after an optional icon, an optional
 * badge text drawn over its corner, and whether it can be tapped.
 */
public class NavBarMenuItem {
    final int itemId;
    /** Drawable resource shown before the title, or -1 (any value <= 0) for none. */
    final int icon;
    final String title;
    final boolean enabled;
    /** Text of the badge, e.g. an unread count; null for none. */
    final String badge;

    NavBarMenuItem(int itemId, int icon, String title, boolean enabled, String badge) {
        this.itemId = itemId;
        this.icon = icon;
        this.title = title;
        this.enabled = enabled;
        this.badge = badge;
    }

    public int getItemId() {
        return itemId;
    }
}
