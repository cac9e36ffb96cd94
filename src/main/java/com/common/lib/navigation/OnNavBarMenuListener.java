package com.common.lib.navigation;

/**
 * Builds and handles the menu on the right of a {@link NavBarLayout}. The bar asks for the menu
 * once when the listener is set: onCreateOptionsMenu, then onPrepareOptionsMenu, and calls
 * onOptionsItemSelected when an item is tapped.
 */
public interface OnNavBarMenuListener {

    NavBarMenu onCreateOptionsMenu();

    void onPrepareOptionsMenu(NavBarMenu menu);

    /**
     * @return true when the tap was handled
     */
    boolean onOptionsItemSelected(NavBarMenuItem item);
}
