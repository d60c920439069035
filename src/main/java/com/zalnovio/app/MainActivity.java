/*
 * Hosts the app's single screen. It reads the bundled JSON data file into an AppData, registers
 * that object and itself in the shared Injector, then adds the header fragment and a list
 * navigation fragment to the layout's two containers. The fragments and LayoutApplier look the
 * data up through the Injector, so registration must come before setContentView and the fragment
 * transaction. Back presses go to the header first, and page clicks from the list open a
 * PageFragment for the clicked index on the back stack.
 */
package com.zalnovio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.INavigationProvider;
import com.zalnovio.app.fragments.HeaderFragment;
import com.zalnovio.app.fragments.nav.ListNavigationFragment;
import com.zalnovio.app.fragments.nav.NavigationListener;
import com.zalnovio.app.pages.PageFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

/**
 * The header above a content area that starts with the list of pages.
 */
public class MainActivity extends FragmentActivity implements INavigationProvider, NavigationListener {

    private final static String DATA_FILE = "app_data.json";

    private HeaderFragment mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The \\A delimiter matches only at the start of input, so next() returns the whole file
        // as one token. The try-with-resources closes the scanner and, with it, the asset stream.
        try (Scanner scanner = new Scanner(getAssets().open(DATA_FILE), "UTF-8")) {
            Injector.getInstance().registerInjection(IAppData.class,
                    new AppData(new JSONObject(scanner.useDelimiter("\\A").next())));
        } catch (IOException | JSONException e) {
            // A missing or malformed data file stops the activity here. Nothing that reads
            // IAppData through the Injector could work without it.
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        // Registering itself lets code that holds no activity reference reach handleBackIcon
        // through the Injector.
        Injector.getInstance().registerInjection(INavigationProvider.class, this);
        setContentView(R.layout.activity_main);

        mHeader = new HeaderFragment();
        // The list fragment gets 0 and this activity as its NavigationListener, so its taps arrive
        // in onPageClicked below.
        getSupportFragmentManager().beginTransaction().add(R.id.header, mHeader)
                .add(R.id.content, ListNavigationFragment.Companion.newInstance(0, this)).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Once, after onStart has created the header's view.
        mHeader.applyHeader();
    }

    @Override
    public void onBackPressed() {
        // The header gets the first chance at a back press. Only when handleBackAction returns
        // false does the default handling pop the fragment back stack or finish the activity.
        if (!mHeader.handleBackAction()) {
            super.onBackPressed();
        }
    }

    @Override
    public void handleBackIcon(ImageView backIcon, int backStackCount) {
        // The icon is visible only while something sits on the back stack. For example, the count
        // is 1 after a page was opened and 0 back on the list.
        backIcon.setVisibility(backStackCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageClicked(int index) {
        // The index goes straight into the data file's page list, so it must lie between 0 and
        // getPages().size() - 1, or get throws.
        IAppData appData = Injector.getInstance().inject(IAppData.class);
        Utils.Navigation.openFragment(this, new PageFragment(appData.getPages().get(index)));
    }
}
