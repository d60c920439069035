/*
 * Lets the host decide the back icon's visibility from the back stack depth.
 */
package com.zalnovio.app.data;

import android.widget.ImageView;

public interface INavigationProvider {
    void handleBackIcon(ImageView backIcon, int backStackCount);
}
