/*
 * Colours views from the data file's colour sets by matching each view's tag to a colour name.
 * applyColors walks the view tree depth-first with the default set, choosing text colour, colour
 * filter or background by view type. getColorForTag reads one colour from any named set. The sets
 * come from IAppData through the Injector on every call, so it must be registered first.
 */
package com.zalnovio.app.layout;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;

import java.util.Map;

/**
 * Colours views by their tag, which names a colour of the data file's colour sets.
 */
public class LayoutApplier {

    private final static String DEFAULT_COLOR_SET = "default";
    private final static LayoutApplier INSTANCE = new LayoutApplier();

    public static LayoutApplier getInstance() {
        return INSTANCE;
    }

    /**
     * Colours the view and its descendants from the "default" set: the text colour of a TextView,
     * the colour filter of an ImageView, the background of any other view.
     */
    public void applyColors(View view) {
        // The "default" set must exist in the data file, since an unknown set comes back as null.
        applyColors(view, getColorSet(DEFAULT_COLOR_SET));
    }

    private void applyColors(View view, Map<String, Integer> colors) {
        // A view with no tag or an unmatched tag gets no colour, but its children are still
        // visited.
        Integer color = colors.get(view.getTag());
        if (color != null) {
            // TextView is tested first, so a TextView subclass such as Button gets a text colour,
            // not a background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            } else {
                view.setBackgroundColor(color);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColors(group.getChildAt(i), colors);
            }
        }
    }

    /**
     * @return the tag's colour in the set, transparent when the set has none
     */
    public int getColorForTag(String tag, String colorSet) {
        // The set name must be known, because getColorSet returns null for an unknown set. An
        // unknown tag in a known set gives transparent.
        Integer color = getColorSet(colorSet).get(tag);
        return color != null ? color : Color.TRANSPARENT;
    }

    private Map<String, Integer> getColorSet(String name) {
        return Injector.getInstance().inject(IAppData.class).getColorSet(name);
    }
}
