/*
 * Builds and runs the app's page header, and registers itself with Injector as the
 * IPageEnvironment that pages talk to. applyHeader inflates a left-to-right or right-to-left
 * layout into the stub once. It then picks a header controller from the header's display type,
 * shows either text or image content, sizes the bar for the current orientation and loads the
 * header image. Actions live in an ordered list, and every change rebuilds the ActionsContainer
 * with a display limit set by pane mode, orientation and header type. Page, feed and back-button
 * calls go to the controller, which also listens to the fragment back stack, so applyHeader must
 * run before them.
 */
package com.zalnovio.app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager.OnBackStackChangedListener;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.IAppData.IHeader;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.IPageEnvironment;
import com.zalnovio.app.utils.ImageLoader.ImageLoader;
import com.zalnovio.app.utils.ImageLoader.ImageLoaderCallbackWrapper;
import com.zalnovio.app.views.ActionsContainer;
import com.zalnovio.app.views.PopupUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that is also the page environment: pages add actions, badges, feeds, back handling and
 * custom views through the IPageEnvironment methods below.
 */
public class HeaderFragment extends Fragment implements IPageEnvironment {

    private final static String TAG = "HeaderFragment";

    /**
     * Text size given to the header text when the header type is 0 (text).
     */
    private final static float HEADER_TEXT_SIZE = 18f;

    /**
     * Insertion order is the order handed to ActionsContainer.buildAction; re-adding an equal
     * action moves it to the end instead of duplicating it.
     */
    private final List<IPageEnvironment.Action> mActionBarActions = new LinkedList<IPageEnvironment.Action>();
    /**
     * Reflects the last setEnable call; with the float variant it is true only when the alpha is
     * almost fully opaque.
     */
    private boolean mIsEnable = true;
    private ActionsContainer mActionsLayout;
    /**
     * Stays null until applyHeader inflates the stub; the delegating methods dereference it
     * without a check.
     */
    private IHeaderController mHeaderController;
    /**
     * Read from IAppData in applyHeader; chooses the layout variant, mirrors the back icon and
     * flips gravities and paddings.
     */
    private boolean mIsRtl;

    /**
     * Called when the back area is tapped with an effective back stack count of 0; when null, the
     * navigation page makes the back area unclickable.
     */
    private OnClickListener mHomeClickListener = null;
    /**
     * Besides handling back presses, it adds one to the back count whenever it reports a back
     * action.
     */
    private BackListener mBackListener = null;
    private ViewGroup mCustomLayout = null;
    /**
     * Lets removeCustomView skip its work unless showCustomView ran since the last removal.
     */
    private boolean mCustomLayoutVisible = false;

    public HeaderFragment() {
        // Registration happens before any view exists, so code that obtains IPageEnvironment from
        // Injector can reach this fragment before applyHeader has created the controller.
        Injector.getInstance().registerInjection(IPageEnvironment.class, this);
    }

    /**
     * Maps the header display type to a controller: 1 gives the default controller, 2 the sliding
     * one, and any other value (for example 0) the tab controller. Each controller adds itself as
     * a back stack listener in its constructor, so the fragment manager must be available.
     */
    protected IHeaderController getHeaderController(int type) {
        switch (type) {
        case 1:
            // Default action bar
            return new DefaultHeaderController();
        case 2:
            // Sliding navigation
            return new SlidingHeaderController();
        default:
            return new TabHeaderController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the stub and the root container that applyHeader fills in.
        return inflater.inflate(R.layout.header_action, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHeaderController != null) {
            // Removes the listener the controller's constructor added, so it stops getting back
            // stack callbacks once its views are gone.
            getFragmentManager().removeOnBackStackChangedListener(mHeaderController);
        }
    }

    /**
     * Must run after onCreateView, because it works on getView(); if there is no view it does
     * nothing.
     */
    public void applyHeader() {
        IAppData appData = Injector.getInstance().inject(IAppData.class);
        // Read first because it picks the layout resource and is handed to the actions container.
        mIsRtl = appData.isRtl();

        IHeader header = appData.getApplicationHeader();

        // Inflate header layout fragment, according to layout direction
        // (Bidi).

        View root = getRoot(getView());

        if (root != null) {
            // ViewStub removes itself from the hierarchy once inflated, so a second applyHeader on
            // the same view finds no stub and returns early, keeping the working controller.
            ViewStub emptyHeaderStub = root.findViewById(R.id.stub);
            if (emptyHeaderStub != null) {
                // Add LTR/RTL layout according to layout direction
                emptyHeaderStub.setLayoutResource(mIsRtl ? R.layout.header_action_rtl : R.layout.header_action_ltr);
                // Inflating before creating the controller matters: the controller's setLayout
                // looks up views that exist only in the inflated header layout.
                emptyHeaderStub.inflate();
                // Create header fragment controller
                mHeaderController = getHeaderController(header.getDisplay());
            } else {
                return;
            }

            // All lookups are scoped to root, the inner container returned by getRoot.
            AQuery aq = new AQuery(getActivity(), root);
            // Extract header components
            AQuery headerText = aq.find(R.id.header_text);
            AQuery headerImage = aq.find(R.id.header_img);
            mActionsLayout = root.findViewById(R.id.actions_container);
            // Set before any action is built, so actions are laid out in the matching direction.
            mActionsLayout.setIsRtl(mIsRtl);

            // Apply header content according to type (0 = text, 1 = image)
            // and set the content layout.
            View content = null;
            // Any type other than 0 or 1 leaves both views as inflated and content null, and null
            // is what the controller then stores as its title view.
            switch (header.getType()) {
            case 0:
                headerImage.gone();
                headerText.visible().text(header.getContent()).textSize(HEADER_TEXT_SIZE);
                content = headerText.getView();
                break;
            case 1:
                headerText.gone();
                headerImage.visible();
                content = headerImage.getView();
                break;
            }
            // The controller keeps content as its title view and wires the back area and feed
            // selection views from root.
            mHeaderController.setLayout(root, content);
            LayoutApplier.getInstance().applyColors(root);

            // Runs after the controller exists, so the controller's font and feed-area sizing is
            // applied too.
            configureHeaderHeight(root, getResources().getConfiguration());

            ImageView imgView = headerImage.getImageView();
            // The image load is requested whatever the header type, including the text header.
            ImageLoader.getInstance().loadImage(imgView, header.getImageUrl(), new ImageLoaderCallbackWrapper() {

                @Override
                public void success(String url, ImageView view, Bitmap bitmap, int cacheValidity) {
                    // The bitmap is scaled against the portrait action bar height, even when the
                    // device is in landscape.
                    bitmap = Utils.Images.scaleImage(bitmap, -1,
                            view.getResources().getDimensionPixelSize(R.dimen.action_bar_height_portrait), true);
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Returns the inner view with id root when present, otherwise the view passed in; a null input
     * returns null.
     */
    private View getRoot(View root) {
        if (root != null) {
            View newRoot = root.findViewById(R.id.root);
            if (newRoot != null) {
                root = newRoot;
            }
        }
        return root;
    }

    @Override
    public void setHomeClickListener(OnClickListener listener) {
        mHomeClickListener = listener;

    }

    @Override
    public void onNavigationPageDisplaying() {
        // Needs applyHeader to have run, since mHeaderController is assigned there.
        mHeaderController.onNavigationPageDisplaying();
    }

    @Override
    public void onPageChanged(String pageName) {
        mHeaderController.onPageChanged(pageName);
    }

    @Override
    public void setFeedsNavigation(List<String> feedOptions, OnFeedChangeListener callback) {
        mHeaderController.setFeedsNavigation(feedOptions, callback);
    }

    @Override
    public void displayFeed(int index) {
        // The controller reads the feed popup window, so setFeedsNavigation must first have been
        // called with a non-null option list.
        mHeaderController.setCurrentFeed(index);
    }

    @Override
    public void emptyActions() {
        // The list is cleared even before the header is built; the container is emptied only once
        // it exists.
        mActionBarActions.clear();

        if (mActionsLayout != null) {
            mActionsLayout.removeAllViews();
        }
    }

    @Override
    public void addAction(Action action) {
        if (action != null) {
            // indexOf uses equals, so an equal action already present is dropped and the new one
            // appended: with [A, B], adding A gives [B, A].
            int index = mActionBarActions.indexOf(action);

            if (index >= 0) {
                mActionBarActions.remove(index);
            }

            mActionBarActions.add(action);

            // Rebuilt after every single addition so the container always matches the list.
            rebuildActionsLayout();
        }
    }

    @Override
    public void addActions(List<Action> actions) {
        if (actions != null) {
            // Stays false for an empty list, so no rebuild happens; any element, including null,
            // sets it.
            boolean didAddActions = false;

            for (Action action : actions) {
                int index = mActionBarActions.indexOf(action);

                if (index >= 0) {
                    mActionBarActions.remove(index);
                }

                mActionBarActions.add(action);
                didAddActions = true;
            }

            if (didAddActions) {
                rebuildActionsLayout();
            }
        }
    }

    @Override
    public void removeAction(int id) {
        // performOnAction finds the first action with this id, the visitor removes it, and the
        // layout is then rebuilt; an unknown id changes nothing.
        performOnAction(id, new Visitor<IPageEnvironment.Action>() {
            @Override
            public boolean perform(Action action) {
                synchronized (mActionBarActions) {
                    mActionBarActions.remove(action);
                }

                return true;
            }
        });
    }

    /*
     * Perform the visitor's function on the found action
     */
    private boolean performOnAction(int id, Visitor<Action> visitor) {
        Action actionToPerform = null;
        // The search stops at the first match, so among actions sharing an id only the earliest is
        // affected.
        for (Action action : mActionBarActions) {
            if (action.getId() == id) {
                actionToPerform = action;
                break;
            }
        }
        // The visitor runs after the loop has ended, so removing from the list inside it does not
        // disturb the iteration.
        if (actionToPerform != null) {
            if (visitor != null) {
                visitor.perform(actionToPerform);
            }
            // The rebuild happens whenever a match exists, even without a visitor, so badge or
            // list changes show at once.
            rebuildActionsLayout();
            return true;
        }

        return false;

    }

    /**
     * @return the isEnable
     */
    @Override
    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * @param alpha
     *            the alpha of the actions; fully opaque means enabled
     */
    @Override
    public void setEnable(float alpha) {

        // Only an alpha above 0.9999 counts as enabled: 1.0 enables, while 0.5 disables the
        // actions and leaves them half visible.
        boolean enable = alpha > 0.9999;
        mIsEnable = enable;
        // View.setAlpha exists only from Honeycomb on; older devices only get the enabled flag
        // changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Needs mActionsLayout, which applyHeader sets, so this must not run before the header
            // is built.
            mActionsLayout.setAlpha(alpha);
        }
        mActionsLayout.setEnabled(enable);
    }

    @Override
    public void setEnable(boolean isEnable) {
        mIsEnable = isEnable;
        Utils.Log.i(TAG, "isEnable: " + mIsEnable);
        // Unlike the alpha variant, this hides the whole actions container rather than fading and
        // disabling it.
        mActionsLayout.setVisibility(mIsEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addBackButton() {
        // Adds a virtual back record that is counted on top of the fragment back stack, which
        // makes the back icon and title react as if a page were pushed.
        mHeaderController.addBackRecord();
    }

    @Override
    public void removeBackButton() {
        // Clears only the virtual records; real fragment back stack entries and the back listener
        // still count.
        mHeaderController.resetBackStack();
    }

    @Override
    public void setBackHandler(BackListener listener) {
        mBackListener = listener;
    }

    @Override
    public boolean handleBackAction() {
        // With no listener registered, the back press is reported as unhandled.
        return mBackListener != null && mBackListener.handleBackPressed();
    }

    @Override
    public boolean setBadge(int actionId, final String badge) {
        // Returns false when no action has this id; on a match the action's badge is set and the
        // layout rebuilt so the badge is drawn.
        return performOnAction(actionId, new Visitor<IPageEnvironment.Action>() {
            @Override
            public boolean perform(Action action) {
                action.setBadge(badge);

                return true;
            }
        });
    }

    @Override
    public boolean clearBadge(int actionId) {
        // A null badge is how the badge is cleared.
        return setBadge(actionId, null);
    }

    @Override
    public void showCustomView(View view) {
        // Swaps the header contents for the given view: the custom layout is emptied, filled and
        // shown, and every other direct child of root is hidden.
        final View root = getRoot(getView());
        if (root != null) {
            // Assumes root contains a custom_layout view.
            mCustomLayout = root.findViewById(R.id.custom_layout);
            mCustomLayout.removeAllViews();
            mCustomLayout.addView(view);
            mCustomLayout.setVisibility(View.VISIBLE);
            mCustomLayoutVisible = true;

            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (child != mCustomLayout)
                        child.setVisibility(View.GONE);
                }
            }
            // Colors are applied again so the newly added view gets the theme colors.
            LayoutApplier.getInstance().applyColors(root);
        }
    }

    @Override
    public void removeCustomView() {
        // A no-op unless a custom view is showing, so repeated calls are harmless.
        if (mCustomLayoutVisible) {
            final View root = getRoot(getView());
            if (mCustomLayout != null && root != null) {
                mCustomLayout.setVisibility(View.GONE);
                mCustomLayout.removeAllViews();
                if (root instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) root;
                    int childCount = group.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = group.getChildAt(i);
                        // Every other direct child of root is set to VISIBLE, whatever its
                        // visibility was before showCustomView.
                        if (child != mCustomLayout)
                            child.setVisibility(View.VISIBLE);
                    }
                }
                mCustomLayoutVisible = false;

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The action limit depends on orientation, so actions are rebuilt before the height is
        // adjusted.
        rebuildActionsLayout();

        View root = getRoot(getView());

        if (root != null) {
            configureHeaderHeight(root, newConfig);
            // The height is changed on the existing layout params, so the view is invalidated
            // afterwards.
            root.invalidate();
        }
    }

    /**
     * Display limits: multipane shows 5 in landscape and 4 in portrait; single pane shows 3 in
     * landscape and 1 in portrait. A single-pane portrait image header under TabHeaderController
     * drops to 0, so all actions go to whatever overflow ActionsContainer provides.
     */
    private void rebuildActionsLayout() {
        if (mActionsLayout != null) {
            int actionCount;
            Resources resources = getResources();
            boolean isMultipane = resources.getBoolean(R.bool.isMultipane);
            boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == resources.getConfiguration().orientation;

            if (isMultipane) {
                actionCount = isLandscape ? 5 : 4;
            } else {
                actionCount = isLandscape ? 3 : 1;
                // Image header in portrait leaves no room for actions with tabs
                if (actionCount == 1 && Injector.getInstance().inject(IAppData.class).getApplicationHeader().getType() == 1) {
                    actionCount = mHeaderController instanceof TabHeaderController ? 0 : 1;
                }
            }

            mActionsLayout.setActionDisplayLimit(actionCount);
            mActionsLayout.buildAction(mActionBarActions);
        }
    }

    /**
     * Sets root's height to the landscape or portrait action bar dimension, editing the params in
     * place, then lets the controller adjust fonts and the feed area for the same configuration.
     */
    private void configureHeaderHeight(View root, Configuration newConfig) {
        int actionBarHeight = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation ? getResources().getDimensionPixelSize(R.dimen.action_bar_height_landscape) : getResources()
                .getDimensionPixelSize(R.dimen.action_bar_height_portrait);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.height = actionBarHeight;
        if (mHeaderController != null) {
            mHeaderController.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Extends OnBackStackChangedListener so a controller can be registered directly with the
     * fragment manager and removed in onDestroyView.
     */
    private interface IHeaderController extends OnBackStackChangedListener {
        void setLayout(View root, View center);

        void onNavigationPageDisplaying();

        void onPageChanged(String pageName);

        void setFeedsNavigation(List<String> feedOptions, OnFeedChangeListener callback);

        void setCurrentFeed(int index);

        void onConfigurationChanged(Configuration newConfig);

        void addBackRecord();

        void resetBackStack();

        View getCustomView();
    }

    /**
     * Base controller: a back area, a page title that swaps with the header content, and a feed
     * spinner driven by a popup list. Its fields are filled by setLayout, which must run before
     * any other method.
     */
    private class DefaultHeaderController implements IHeaderController {
        protected OnFeedChangeListener mFeedChangeListener;
        protected View mTitleView;
        protected TextView mPageTitle;
        protected ImageView mBackIcon;
        protected TextView mFeedSpinnerTitle;
        protected PopupWindow mFeedWindow;
        /**
         * Virtual back records from addBackRecord, added to the fragment manager's count in
         * getBackStackSize.
         */
        protected int mBackStackSize = 0;
        protected View mFeedSelectionView;
        protected View mBackArea;
        protected ImageView mFeedSpinnerIcon;

        public DefaultHeaderController() {
            getFragmentManager().addOnBackStackChangedListener(this);
        }

        @Override
        public void setLayout(View root, View center) {
            mTitleView = center;
            // The back icon is looked up inside the back area, and the title and feed views inside
            // root.
            mBackArea = root.findViewById(R.id.back_area);
            mPageTitle = root.findViewById(R.id.title);

            //  Apply back icon behaviour.
            mBackIcon = mBackArea.findViewById(R.id.back_icon);
            int color = LayoutApplier.getInstance().getColorForTag("clr_appHeader_hdlTxt", "default");
            // The back icon takes the same color as the header text.
            mBackIcon.setColorFilter(color);

            mBackArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Computed at tap time, so it includes the fragment back stack, the virtual
                    // records and the back listener.
                    final int backStackCount = getBackStackSize();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getActivity().getCurrentFocus();

                    if (focusedView != null) {
                        // Hides the soft keyboard before any navigation.
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    //in order to hide the keyboard first.
                    if (backStackCount > 0) {
                        // A full down/up pair is sent through the activity so the normal back key
                        // handling runs; with no back levels the home listener is called instead.
                        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    } else if (mHomeClickListener != null) {
                        mHomeClickListener.onClick(v);
                    }
                }
            });

            // Initialize the feeds navigation UI components.
            mFeedSpinnerTitle = root.findViewById(R.id.description);
            mFeedSpinnerIcon = root.findViewById(R.id.spinner_icon);
            mFeedSelectionView = root.findViewById(R.id.feed_selection_area);
            mFeedSelectionView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows or hides the feed popup; the area stays unclickable until
                    // setFeedsNavigation receives more than one option, so mFeedWindow is set by
                    // then.
                    PopupUtils.handlePopupWindowDisplaying(mFeedWindow, v, root);
                }
            });
            // The feed area starts inert with the spinner title and icon hidden.
            mFeedSelectionView.setClickable(false);
            mFeedSpinnerTitle.setVisibility(View.GONE);
            mFeedSpinnerIcon.setVisibility(View.GONE);
            // Applies the back icon, paddings and title for the current back count straight away.
            onBackStackChanged();
        }

        /**
         * true shows the header content and hides the page title; false does the opposite. The
         * spinner title and icon are hidden either way until setFeedsNavigation shows them.
         */
        protected void setTitleVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            mTitleView.setVisibility(visibility);
            mPageTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
            mFeedSpinnerTitle.setVisibility(View.GONE);
            mFeedSpinnerIcon.setVisibility(View.GONE);
        }

        @Override
        public void onNavigationPageDisplaying() {
            // The navigation page shows the header content, hides the whole feed row and lets an
            // image header use the full screen width.
            setTitleVisible(true);
            mFeedSelectionView.setClickable(false);
            ((View) mFeedSelectionView.getParent()).setVisibility(View.GONE);
            if (mTitleView instanceof ImageView) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Point screenDimens = Utils.UI.getScreenDimensions(getActivity(), null, metrics);
                ((ImageView) mTitleView).setMaxWidth(screenDimens.x);
            }
            if(mHomeClickListener == null)
                mBackArea.setClickable(false);
        }

        @Override
        public void onPageChanged(String pageName) {

        }

        /**
         * Switches to page-title mode. A null title keeps the previous text, and the old feed
         * listener is dropped. An image header is capped at half the screen width, for example 540
         * px on a 1080 px wide screen.
         */
        protected void setPageTitle(String pageTitle) {
            setTitleVisible(false);
            if (pageTitle != null) {
                mPageTitle.setText(pageTitle);
            }

            mFeedChangeListener = null;
            mFeedSelectionView.setClickable(false);
            ((View) mFeedSelectionView.getParent()).setVisibility(View.VISIBLE);
            mActionsLayout.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) mPageTitle.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT);
            mBackArea.setClickable(true);
            if (mTitleView instanceof ImageView) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Point screenDimens = Utils.UI.getScreenDimensions(getActivity(), null, metrics);
                ((ImageView) mTitleView).setMaxWidth(screenDimens.x / 2);
            }
        }

        @Override
        public void setFeedsNavigation(List<String> feedOptions, OnFeedChangeListener callback) {
            if (feedOptions != null) {
                // A null option list is ignored and leaves any earlier popup and listener in
                // place.
                mFeedChangeListener = callback;

                // A new popup is built on each call. Picking an item passes its position to the
                // listener and shows the item's text as the feed title.
                mFeedWindow = PopupUtils.getPopupWindow(mFeedSelectionView.getContext(), feedOptions, mIsRtl, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Notify the feed change listener of the feed change.
                        mFeedChangeListener.onFeedChanged(position);
                        // Update the feed title
                        Object newFeed = parent.getAdapter().getItem(position);
                        mFeedSpinnerTitle.setText(newFeed.toString());
                    }
                });

                // The spinner appears only with two or more options, and the page title moves to
                // the top so the two lines stack. With a single option the popup is built but
                // cannot be opened.
                if (feedOptions.size() > 1) {
                    mFeedSpinnerTitle.setVisibility(View.VISIBLE);
                    ((LayoutParams) mPageTitle.getLayoutParams()).gravity = Gravity.TOP | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT);
                    mFeedSelectionView.setClickable(true);
                    mFeedSpinnerIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void setCurrentFeed(int index) {
            // Reads the list from the popup's content view; an index outside the adapter range is
            // ignored. Only the title changes; the feed listener is not called.
            ListView list = mFeedWindow.getContentView().findViewById(android.R.id.list);
            Adapter adapter = list.getAdapter();
            if (index >= 0 && index < adapter.getCount()) {
                Object newFeed = adapter.getItem(index);
                mFeedSpinnerTitle.setText(newFeed.toString());
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Fonts and the feed row height come from resources; the feed title is bold only in
            // single-pane landscape.
            Resources resources = getResources();
            int feedSelectionHeight = resources.getDimensionPixelSize(R.dimen.action_bar_feed_selection_height);
            float textSizePage = resources.getDimensionPixelSize(R.dimen.action_bar_page_title_font_size);
            float textSizeDesc = resources.getDimensionPixelSize(R.dimen.action_bar_feed_title_font_size);
            int mode = Typeface.NORMAL;
            boolean isMultiPane = resources.getBoolean(R.bool.isMultipane);
            if (!isMultiPane && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mode = Typeface.BOLD;
            }

            mPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePage);
            mFeedSpinnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDesc);
            mFeedSpinnerTitle.setTypeface(null, mode);
            mFeedSelectionView.getLayoutParams().height = feedSelectionHeight;
        }

        @Override
        public void onBackStackChanged() {
            // Icon is mirrored for the RTL version.

            int paddingBottom = mBackIcon.getPaddingBottom();
            int paddingTop = mBackIcon.getPaddingTop();
            int padding = getResources().getDimensionPixelSize(R.dimen.action_bar_back_icon_padding);
            // The drawable is recreated on each back stack change and mirrored with scaleX -1 in
            // right-to-left layouts.
            mBackIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_back, null));
            if (mIsRtl) {
                mBackIcon.setScaleX(-1);
            }
            int additionalPadding = getAdditionalPadding();

            // setPadding takes left, top, right, bottom, so the extra padding goes on the left in
            // right-to-left layouts and on the right otherwise.
            mBackIcon.setPadding(padding + (mIsRtl ? additionalPadding : 0), paddingTop, padding + (!mIsRtl ? additionalPadding : 0), paddingBottom);

            int backStackCount = getBackStackSize();
            // INavigationProvider decides how the back icon looks for this count.
            Injector.getInstance().inject(INavigationProvider.class).handleBackIcon(mBackIcon, backStackCount);
            handleBackStackChanged(backStackCount);

            // With any back level, the title is taken from the label of the page controller in
            // focus, if it has page data.
            if (backStackCount > 0) {
                IController controller = Injector.getInstance().inject(IAppData.class).getCurrentPageControllerInFocus();
                if (controller != null && controller.getIPageData() != null) {
                    setPageTitle(controller.getIPageData().getLabel());
                }
            }
        }

        protected int getAdditionalPadding() {
            return 0;
        }

        private int getBackStackSize() {
            // Counts fragment back stack entries plus virtual records, plus one when the back
            // listener reports a back action: 2 entries, 1 record and a pending back action give
            // 4.
            int backStackCount = getFragmentManager().getBackStackEntryCount() + mBackStackSize;
            if ((mBackListener != null && mBackListener.hasBackAction())) {
                backStackCount++;
            }
            return backStackCount;
        }

        protected void handleBackStackChanged(int backStackCount) {
            // Only a text header is padded, on its starting side: 5 dp when a back level exists,
            // 28 dp at the root.
            if (mTitleView instanceof TextView) {
                int leftPadding = 0;
                int rightPadding = 0;
                if (mIsRtl) {
                    rightPadding = Utils.UI.convertDpToPx(backStackCount != 0 ? 5 : 28);
                } else {
                    leftPadding = Utils.UI.convertDpToPx(backStackCount != 0 ? 5 : 28);
                }
                mTitleView.setPadding(leftPadding, 0, rightPadding, 0);
            }
        }

        @Override
        public void addBackRecord() {
            // The count changes at once, while the refresh goes through runOnUiThread. That runs
            // it immediately on the UI thread and posts it from any other thread.
            mBackStackSize++;
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onBackStackChanged();
                }
            });
        }

        @Override
        public void resetBackStack() {
            // Skips the refresh when there were no virtual records to clear.
            if (mBackStackSize != 0) {
                mBackStackSize = 0;
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onBackStackChanged();
                    }
                });
            }
        }

        @Override
        public View getCustomView() {
            // Returns null when the fragment has no view.
            View view = getView();
            if (view != null) {
                return view.findViewById(R.id.custom_layout);
            }
            return null;
        }
    }

    /**
     * Tab variant: the page title stays vertically centered even when feeds are shown, and the
     * feed spinner gets extra bottom margin and its slot made visible.
     */
    private class TabHeaderController extends DefaultHeaderController {

        @Override
        public void setLayout(View root, View center) {
            super.setLayout(root, center);
            // The margins are added to the current values, so each setLayout call adds 8 dp more;
            // applyHeader calls it only once because the stub is gone afterwards.
            int smallPadding = Utils.UI.convertDpToPx(8);

            LayoutParams params = (LayoutParams) mFeedSpinnerTitle.getLayoutParams();
            params.bottomMargin += smallPadding;

            // The icon's parent uses RelativeLayout params, while the title uses FrameLayout
            // params.
            android.widget.RelativeLayout.LayoutParams iconParams = (android.widget.RelativeLayout.LayoutParams) mFeedSpinnerIcon.getLayoutParams();
            iconParams.bottomMargin += smallPadding;
        }

        @Override
        protected void setPageTitle(String pageTitle) {
            super.setPageTitle(pageTitle);
            LayoutParams params = (LayoutParams) mPageTitle.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT);
        }

        @Override
        public void setFeedsNavigation(List<String> feedOptions, OnFeedChangeListener callback) {
            super.setFeedsNavigation(feedOptions, callback);
            LayoutParams params = (LayoutParams) mPageTitle.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT);
            View feedSpinnerSlot = (View) mFeedSpinnerIcon.getParent();
            // The spinner slot is made visible whatever the number of options, including when the
            // list is null.
            feedSpinnerSlot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sliding variant: each page change switches the header to page-title mode, with the page name
     * as the title.
     */
    private class SlidingHeaderController extends DefaultHeaderController {

        @Override
        public void onPageChanged(String page) {
            setPageTitle(page);
        }
    }

    /**
     * performOnAction ignores the boolean result; it always rebuilds after a match.
     */
    private interface Visitor<A> {
        boolean perform(A item);
    }
}
