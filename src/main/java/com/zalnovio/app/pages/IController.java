/*
 * Marks a page fragment that can report the page data it shows.
 */
package com.zalnovio.app.pages;

import com.zalnovio.app.data.IPageData;

public interface IController {
    IPageData getIPageData();
}
