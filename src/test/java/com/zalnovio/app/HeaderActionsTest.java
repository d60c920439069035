/*
 * Drives the header's action row, overflow popup, enablement, feed selection and custom view
 * through IPageEnvironment and checks the resulting views. Actions are labelled A1, A2 and so on
 * by id, and each click appends its label to mRan, so tests can check both what shows and what
 * ran, in order.
 */
package com.zalnovio.app;

import static com.zalnovio.app.App.click;
import static com.zalnovio.app.App.header;
import static com.zalnovio.app.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.app.pages.IPageEnvironment.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderActionsTest {

    private final List<String> mRan = new ArrayList<String>();
    private ViewGroup mActions;

    /**
     * Icon 0 makes each item show its label text, which shown() reads.
     */
    private void start(ActivityController<MainActivity> controller, int actionCount) {
        mActions = controller.get().findViewById(R.id.actions_container);
        List<Action> actions = new ArrayList<Action>();
        for (int id = 1; id <= actionCount; id++) {
            final String label = "A" + id;
            actions.add(new Action(id, label, 0, v -> mRan.add(label)));
        }
        header().addActions(actions);
    }

    private List<String> shown() {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < mActions.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) mActions.getChildAt(i);
            // An item's first child is its label and an optional second child its badge, reported
            // as label+badge, such as A2+7.
            labels.add(text(item.getChildAt(0)) + (item.getChildCount() > 1 ? "+" + text(item.getChildAt(1)) : ""));
        }
        return labels;
    }

    private static ListView popupList() {
        // The latest popup is the one just opened, whether for overflow or for feed choice.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(android.R.id.list);
    }

    @Test
    public void phoneShowsOneActionThenThreeInLandscapeRestInOverflow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        start(controller, 5);
        // On a default phone in portrait, one action shows and A2 to A5 go behind More.
        assertEquals(List.of("A1", "More"), shown());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Landscape raises the limit to three, so the row is rebuilt as A1 to A3 plus More.
        assertEquals(List.of("A1", "A2", "A3", "More"), shown());

        click(mActions.getChildAt(3));
        // Child 3 is More, and its popup lists A4 and A5 in order.
        assertEquals(List.of("A4", "A5"), List.of(popupList().getItemAtPosition(0), popupList().getItemAtPosition(1)));
        // Position 1 picks A5, then a tap on the row's A1 runs it, so mRan holds A5 before A1.
        popupList().performItemClick(null, 1, 1);
        click(mActions.getChildAt(0));
        assertEquals(List.of("A5", "A1"), mRan);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void multiPaneShowsFourThenFiveInLandscape() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        start(controller, 6);
        // On sw600dp in portrait, four actions plus More make five children.
        assertEquals(5, mActions.getChildCount());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(List.of("A1", "A2", "A3", "A4", "A5", "More"), shown());
    }

    @Test
    public void tabsWithImageHeaderInPortraitShowAllInOverflow() throws Exception {
        // Display 3 means tabs and type 1 an image header; in portrait this leaves no room, so the
        // single action sits behind More.
        start(App.start(false, 3, 1, ""), 1);
        assertEquals(List.of("More"), shown());
    }

    @Test
    @Config(qualifiers = "land")
    public void reAddingMovesToEndAndBadgesNeedAKnownId() {
        start(Robolectric.buildActivity(MainActivity.class).setup(), 2);
        // The new action shares A1's id, so it counts as equal and moves A1 to the end.
        header().addAction(new Action(1, "A1", 0, null));
        assertEquals(List.of("A2", "A1"), shown());
        assertEquals(true, header().setBadge(2, "7"));
        assertEquals(List.of("A2+7", "A1"), shown());
        assertEquals(true, header().clearBadge(2));
        // No action has id 9, so setBadge and clearBadge both return false.
        assertFalse(header().setBadge(9, "7"));
        assertFalse(header().clearBadge(9));
        header().removeAction(1);
        assertEquals(List.of("A2"), shown());
        header().emptyActions();
        assertEquals(0, mActions.getChildCount());
    }

    @Test
    public void enableDimsAndDisablesOrHidesActions() {
        start(Robolectric.buildActivity(MainActivity.class).setup(), 1);
        // Half alpha dims the row and the next tap runs nothing. Full alpha lets the second tap
        // through, so mRan holds a single A1.
        header().setEnable(0.5f);
        assertEquals(0.5f, mActions.getAlpha(), 0f);
        click(mActions.getChildAt(0));
        header().setEnable(1f);
        click(mActions.getChildAt(0));
        assertEquals(List.of("A1"), mRan);
        // The boolean form hides the row entirely rather than dimming it.
        header().setEnable(false);
        assertEquals(View.GONE, mActions.getVisibility());
        header().setEnable(true);
        assertEquals(View.VISIBLE, mActions.getVisibility());
    }

    @Test
    public void feedsShowTheChosenOption() {
        MainActivity activity = App.start();
        // Tapping the first list row opens its page, so the feed calls run with a page showing.
        click(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0));
        TextView feedTitle = activity.findViewById(R.id.description);
        List<Integer> chosen = new ArrayList<Integer>();
        header().setFeedsNavigation(List.of("Only"), chosen::add);
        // A single option hides the feed title.
        assertEquals(View.GONE, feedTitle.getVisibility());

        header().setFeedsNavigation(List.of("Latest", "Popular"), chosen::add);
        // Two options show the title and the spinner icon, and tapping the selection area opens
        // the option popup.
        assertEquals(View.VISIBLE, feedTitle.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner_icon).getVisibility());
        click(activity.findViewById(R.id.feed_selection_area));
        popupList().performItemClick(null, 1, 1);
        // Choosing position 1 reports index 1 to the callback and shows Popular as the title.
        assertEquals(List.of(1), chosen);
        assertEquals("Popular", text(feedTitle));
        header().displayFeed(0);
        // displayFeed(0) shows Latest, and the out-of-range index 2 leaves the title unchanged.
        header().displayFeed(2);
        assertEquals("Latest", text(feedTitle));
    }

    @Test
    public void customViewHidesTheRestUntilRemoved() {
        MainActivity activity = App.start();
        ViewGroup root = activity.findViewById(R.id.root);
        View custom = new View(activity);
        header().showCustomView(custom);
        assertEquals(custom, ((ViewGroup) activity.findViewById(R.id.custom_layout)).getChildAt(0));
        // The custom view hides the root's first child until removeCustomView shows it again and
        // hides custom_layout.
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        header().removeCustomView();
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.custom_layout).getVisibility());
    }
}
