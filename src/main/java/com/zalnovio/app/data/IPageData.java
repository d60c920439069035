/*
 * One page's data; AppData fills in only the label.
 */
package com.zalnovio.app.data;

public interface IPageData {
    String getLabel();
}
