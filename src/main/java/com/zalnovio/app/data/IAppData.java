/*
 * Declares the read side of the app's data file, plus one writable slot for the page controller in
 * focus. IHeader is the header part of that data, with display and type chosen by small integer
 * codes.
 */
package com.zalnovio.app.data;

import com.zalnovio.app.pages.IController;

import java.util.List;
import java.util.Map;

public interface IAppData {
    boolean isRtl();

    IHeader getApplicationHeader();

    List<IPageData> getPages();

    /**
     * @return the colours of the named set by view tag, or null for an unknown set
     */
    Map<String, Integer> getColorSet(String name);

    IController getCurrentPageControllerInFocus();

    void setCurrentPageControllerInFocus(IController controller);

    interface IHeader {
        /** 1 default, 2 sliding, anything else tabs */
        int getDisplay();

        /** 0 text, 1 image */
        int getType();

        String getContent();

        String getImageUrl();
    }
}
