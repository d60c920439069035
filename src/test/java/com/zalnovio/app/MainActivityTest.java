/*
 * Robolectric tests of the main screen: the header above the list of pages, opening a page from a
 * row and returning through the back area, a list started partway through, and the info screen.
 * Each test starts the activity with App.start, acts through App.click, and reads displayed
 * strings with App.text. The list shows four rows, News, Events, Gallery and Contact, and every
 * return path must bring all four back.
 */
package com.zalnovio.app;

import static com.zalnovio.app.App.click;
import static com.zalnovio.app.App.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnovio.app.fragments.HeaderFragment;
import com.zalnovio.app.fragments.nav.ListNavigationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHeaderAboveEveryPageWithDividersBetweenRows() {
        MainActivity activity = App.start();
        assertEquals("Zalnovio", text(activity.findViewById(R.id.header_text)));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        String[] labels = { "News", "Events", "Gallery", "Contact" };
        assertEquals(labels.length, list.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], text(list.getChildAt(i)));
            // Rows are divided by a 1dp space below every row but the last. With four rows, rows 0
            // to 2 get 1dp and row 3 gets 0.
            int dividerSpace = i < labels.length - 1 ? Utils.UI.convertDpToPx(1) : 0;
            assertEquals(dividerSpace, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(i)));
        }
    }

    @Test
    public void rowOpensItsPageAndBackAreaReturns() {
        MainActivity activity = App.start();
        ((HeaderFragment) App.header()).applyHeader();
        // Row 1 is the Events row.
        click(((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(1));
        assertEquals("Events", text(((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_icon).getVisibility());
        // While a page is open, its name shows in the title, and the header text and back icon
        // swap visibility.
        assertEquals(View.GONE, activity.findViewById(R.id.header_text).getVisibility());
        assertEquals("Events", text(activity.findViewById(R.id.title)));

        click(activity.findViewById(R.id.back_area));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.back_icon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void startIndexShowsPagesFromItAndOffsetsTaps() {
        MainActivity activity = App.start();
        final List<Integer> clicked = new ArrayList<Integer>();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ListNavigationFragment.Companion.newInstance(2, clicked::add)).commitNow();
        // Lets the new list lay out its rows before they are counted.
        App.idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Gallery", text(list.getChildAt(0)));
        click(list.getChildAt(0));
        assertEquals(List.of(2), clicked);
    }

    @Test
    public void infoButtonOpensInfoScreenAndBackReturns() {
        MainActivity activity = App.start();
        click(activity.findViewById(R.id.infoButton));
        // The info screen shows the app name and version on two lines.
        assertEquals("Zalnovio\n1.0", text(((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_icon).getVisibility());

        activity.onBackPressed();
        // Runs the pending fragment transaction so the list is back before its rows are counted.
        App.idle();
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());
    }
}
