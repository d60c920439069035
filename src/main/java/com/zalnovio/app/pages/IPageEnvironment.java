/*
 * Defines what pages may ask of the header: actions with badges, a back button and back handler,
 * feed selection, enablement, and a custom view that can take the header's place. Action is the
 * value those calls pass around, identified only by its id.
 */
package com.zalnovio.app.pages;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.List;

/**
 * The calls that pages make on the header.
 */
public interface IPageEnvironment {

    void setHomeClickListener(OnClickListener listener);

    void onNavigationPageDisplaying();

    void onPageChanged(String pageName);

    void setFeedsNavigation(List<String> feedOptions, OnFeedChangeListener callback);

    void displayFeed(int index);

    void emptyActions();

    void addAction(Action action);

    void addActions(List<Action> actions);

    void removeAction(int id);

    boolean isEnable();

    /**
     * In HeaderActionsTest, an alpha of 0.5 dims the actions and blocks their taps, and 1 restores
     * them. The boolean form hides or shows the actions instead.
     */
    void setEnable(float alpha);

    void setEnable(boolean isEnable);

    void addBackButton();

    void removeBackButton();

    void setBackHandler(BackListener listener);

    /**
     * Returns whether the header consumed the back press; MainActivity falls back to its default
     * handling on false.
     */
    boolean handleBackAction();

    /**
     * Returns false when no action has that id, as HeaderActionsTest checks for setBadge and
     * clearBadge.
     */
    boolean setBadge(int actionId, String badge);

    boolean clearBadge(int actionId);

    void showCustomView(View view);

    void removeCustomView();

    interface OnFeedChangeListener {
        void onFeedChanged(int index);
    }

    interface BackListener {
        boolean handleBackPressed();

        boolean hasBackAction();
    }

    /**
     * A header action. Actions are equal when their ids are.
     */
    class Action {
        private final int mId;
        private final String mLabel;
        private final int mIcon;
        private final OnClickListener mClickListener;
        /**
         * The only mutable field; ActionsContainer adds a badge view only when it is not null.
         */
        private String mBadge;

        /**
         * @param icon a drawable resource, or 0 to show the label
         */
        public Action(int id, String label, int icon, OnClickListener clickListener) {
            mId = id;
            mLabel = label;
            mIcon = icon;
            mClickListener = clickListener;
        }

        public int getId() {
            return mId;
        }

        public String getLabel() {
            return mLabel;
        }

        public int getIcon() {
            return mIcon;
        }

        public OnClickListener getClickListener() {
            return mClickListener;
        }

        public String getBadge() {
            return mBadge;
        }

        public void setBadge(String badge) {
            mBadge = badge;
        }

        @Override
        public boolean equals(Object other) {
            // Equality ignores label, icon and listener, so two actions with one id are
            // interchangeable. hashCode returns the id to match.
            return other instanceof Action && ((Action) other).mId == mId;
        }

        @Override
        public int hashCode() {
            return mId;
        }
    }
}
