/*
 * Lays out the header's actions as a horizontal row. buildAction clears the row, adds one item per
 * action up to the display limit, and puts the rest behind a More item that opens a popup list.
 * Each item is a FrameLayout holding a TextView that shows the icon or the label, plus an optional
 * badge. setIsRtl and setActionDisplayLimit should come before buildAction, since the limit starts
 * at 0, which sends every action to the overflow.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IPageEnvironment.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * The header's actions: up to the display limit in a row, the rest behind an overflow view.
 * A tap runs an action only while the container is enabled.
 */
public class ActionsContainer extends LinearLayout {

    /**
     * Labels and badges both carry this tag, so LayoutApplier's default set colours their text.
     */
    private final static String TEXT_COLOR_TAG = "clr_appHeader_hdlTxt";

    private boolean mIsRtl;
    private int mActionDisplayLimit;

    public ActionsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsRtl(boolean isRtl) {
        mIsRtl = isRtl;
    }

    public void setActionDisplayLimit(int actionDisplayLimit) {
        mActionDisplayLimit = actionDisplayLimit;
    }

    public void buildAction(List<Action> actions) {
        removeAllViews();
        // For example, limit 3 with 5 actions shows A1 to A3 and puts A4 and A5 in the overflow. A
        // limit at or above the list size shows all of them with no More item.
        int shown = Math.min(mActionDisplayLimit, actions.size());
        for (int i = 0; i < shown; i++) {
            Action action = actions.get(i);
            addActionView(action.getIcon(), action.getLabel(), action.getBadge(), action.getClickListener());
        }
        if (shown < actions.size()) {
            // A copy of this build's overflow actions. labels is built from it in the same order,
            // so a popup position indexes straight into it.
            final List<Action> overflow = new ArrayList<Action>(actions.subList(shown, actions.size()));
            final List<String> labels = new ArrayList<String>();
            for (Action action : overflow) {
                labels.add(action.getLabel());
            }
            // Icon 0 makes the More item show its text, and it has no badge.
            addActionView(0, getContext().getString(R.string.more), null, new OnClickListener() {
                // Created on the first tap and reused, so later taps toggle the same popup open
                // and closed.
                private PopupWindow mWindow;

                @Override
                public void onClick(View v) {
                    if (mWindow == null) {
                        mWindow = PopupUtils.getPopupWindow(getContext(), labels, mIsRtl, new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                overflow.get(position).getClickListener().onClick(view);
                            }
                        });
                    }
                    PopupUtils.handlePopupWindowDisplaying(mWindow, v, ActionsContainer.this);
                }
            });
        }
        // Runs after all items exist so that the new tagged TextViews get their colour.
        LayoutApplier.getInstance().applyColors(this);
    }

    private void addActionView(int icon, String label, String badge, final OnClickListener listener) {
        FrameLayout item = new FrameLayout(getContext());
        TextView labelView = new TextView(getContext());
        labelView.setTag(TEXT_COLOR_TAG);
        labelView.setGravity(Gravity.CENTER);
        // The same padding goes on each side; for example, 12 dp is 24 px at density 2.
        int padding = Utils.UI.convertDpToPx(12);
        labelView.setPadding(padding, 0, padding, 0);
        // Keeps the label available to accessibility when only the icon shows.
        labelView.setContentDescription(label);
        if (icon != 0) {
            // A relative start drawable, so the icon sits on the left in LTR layouts and on the
            // right in RTL ones.
            labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            labelView.setText(label);
        }
        item.addView(labelView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (badge != null) {
            TextView badgeView = new TextView(getContext());
            badgeView.setTag(TEXT_COLOR_TAG);
            badgeView.setTextSize(10);
            badgeView.setText(badge);
            // The badge overlaps the item's top end corner.
            item.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so enabling or disabling the container needs no rebuild.
                if (isEnabled()) {
                    listener.onClick(v);
                }
            }
        });
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
}
