/*
 * Parses the app's JSON data once, at construction, into the rtl flag, header, named colour sets
 * and page list. The header stays backed by its JSONObject and reads each field on every call,
 * while colour sets and page labels are copied into Java collections. The only mutable state is
 * the page controller in focus, which PageFragment sets on resume and clears on pause.
 */
package com.zalnovio.app.data;

import android.graphics.Color;

import com.zalnovio.app.pages.IController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's data file (assets/app_data.json): rtl, header, colour sets and pages.
 */
public class AppData implements IAppData {

    private final boolean mIsRtl;
    private final IHeader mHeader;
    private final List<IPageData> mPages = new ArrayList<IPageData>();
    private final Map<String, Map<String, Integer>> mColorSets = new HashMap<String, Map<String, Integer>>();
    private IController mControllerInFocus;

    public AppData(JSONObject json) throws JSONException {
        // optBoolean yields false when the key is absent, so isRtl is false unless the file sets
        // it.
        mIsRtl = json.optBoolean("rtl");

        // A missing header object throws JSONException out of the constructor, which MainActivity
        // rethrows as IllegalStateException.
        final JSONObject header = json.getJSONObject("header");
        // The anonymous header reads the captured object on each call. Absent ints read as 0 and
        // absent strings as an empty string.
        mHeader = new IHeader() {
            @Override
            public int getDisplay() {
                return header.optInt("display");
            }

            @Override
            public int getType() {
                return header.optInt("type");
            }

            @Override
            public String getContent() {
                return header.optString("content");
            }

            @Override
            public String getImageUrl() {
                return header.optString("imageUrl");
            }
        };

        JSONObject colorSets = json.getJSONObject("colorSets");
        for (Iterator<String> names = colorSets.keys(); names.hasNext();) {
            String name = names.next();
            JSONObject set = colorSets.getJSONObject(name);
            Map<String, Integer> colors = new HashMap<String, Integer>();
            for (Iterator<String> tags = set.keys(); tags.hasNext();) {
                String tag = tags.next();
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
                // set that is not an object, or a value that is not a string, throws JSONException
                // instead.
                colors.put(tag, Color.parseColor(set.getString(tag)));
            }
            // For example, {"default":{"title":"#FF0000"}} becomes default -> {title ->
            // 0xFFFF0000}.
            mColorSets.put(name, colors);
        }

        JSONArray pages = json.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            // Only the label is kept, and a page without one throws JSONException. The final local
            // is what the anonymous IPageData returns.
            final String label = pages.getJSONObject(i).getString("label");
            mPages.add(new IPageData() {
                @Override
                public String getLabel() {
                    return label;
                }
            });
        }
    }

    @Override
    public boolean isRtl() {
        return mIsRtl;
    }

    @Override
    public IHeader getApplicationHeader() {
        return mHeader;
    }

    @Override
    public List<IPageData> getPages() {
        // Callers share this list rather than a copy, and its order is the file's order, so list
        // indexes match page indexes.
        return mPages;
    }

    @Override
    public Map<String, Integer> getColorSet(String name) {
        // An unknown set name returns null.
        return mColorSets.get(name);
    }

    @Override
    public IController getCurrentPageControllerInFocus() {
        return mControllerInFocus;
    }

    @Override
    public void setCurrentPageControllerInFocus(IController controller) {
        // Holds a single controller; passing null clears it.
        mControllerInFocus = controller;
    }
}
