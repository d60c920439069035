/*
 * Builds and toggles the dropdown popups used for overflow actions and feed choices.
 * getPopupWindow wraps a plain ListView of strings in a focusable PopupWindow that dismisses
 * itself on selection. handlePopupWindowDisplaying shows it under an anchor, or hides it when it
 * is already showing.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

public final class PopupUtils {

    /**
     * @return a popup listing the options (a ListView with id android.R.id.list); choosing one
     *         dismisses it, then tells the listener
     */
    public static PopupWindow getPopupWindow(Context context, List<String> options, boolean isRtl,
            final OnItemClickListener listener) {
        ListView list = new ListView(context);
        // The fixed id lets callers find the list inside the popup's content view, as
        // HeaderActionsTest does.
        list.setId(android.R.id.list);
        // Direction follows the rtl flag, so list text aligns to the matching side.
        list.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options));
        // The final true makes the window focusable, so it takes input while open.
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the popup an opaque white fill behind the list.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so a listener that opens another screen or
                // popup finds this one closed.
                window.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        return window;
    }

    /**
     * Shows the popup under the anchor, half as wide as root, or dismisses it when it shows.
     */
    public static void handlePopupWindowDisplaying(PopupWindow window, View anchor, View root) {
        if (window.isShowing()) {
            window.dismiss();
        } else {
            // Width is recomputed on each show, so after rotation it follows the root's current
            // width; for example, a 1080 px root gives 540.
            window.setWidth(root.getWidth() / 2);
            window.showAsDropDown(anchor);
        }
    }
}
