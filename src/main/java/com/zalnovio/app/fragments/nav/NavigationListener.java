/*
 * Receives taps on the page list, identified by index into the data file's pages.
 */
package com.zalnovio.app.fragments.nav;

public interface NavigationListener {
    /**
     * @param index the page's index in the data file
     */
    void onPageClicked(int index);
}
