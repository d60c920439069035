/*
 * Base for the home navigation screens. Subclasses supply the layout, while the base caches the
 * page list at construction and sets up the header each time it resumes. On resume it fetches the
 * header as IPageEnvironment, switches it to its navigation state, and by default adds an info
 * action that opens InfoFragment. IAppData must already be registered when a subclass is
 * constructed, and IPageEnvironment by the time it resumes.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.IPageData;
import com.zalnovio.app.pages.IPageEnvironment;

import java.util.List;

/**
 * The home navigation: the app's pages. Each time it shows, it puts the header in its navigation
 * page state.
 */
public abstract class HomePageNavigationFragment extends Fragment {

    protected final List<IPageData> mPages;

    public HomePageNavigationFragment(NavigationListener navigationListener) {
        // Read once at construction, so the fragment keeps the list IAppData held then.
        mPages = Injector.getInstance().inject(IAppData.class).getPages();
    }

    /**
     * Usable before the fragment is attached.
     */
    protected boolean isRtl() {
        return Injector.getInstance().inject(IAppData.class).isRtl();
    }

    protected abstract int getLayoutResId();

    /**
     * @return whether the header gets an info action while this page shows
     */
    protected boolean shouldHaveInfoButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // inject returns null if nothing is registered for IPageEnvironment, and the next call
        // would then throw.
        IPageEnvironment header = Injector.getInstance().inject(IPageEnvironment.class);
        // Runs on every resume, including the return from a page popped off the back stack, so the
        // header is reset each time this screen shows again.
        header.onNavigationPageDisplaying();
        if (shouldHaveInfoButton()) {
            // Actions compare by id, so each resume adds an action equal to the earlier one.
            // HeaderActionsTest shows an equal action being moved to the end rather than
            // duplicated.
            header.addAction(new IPageEnvironment.Action(R.id.infoButton, getString(R.string.info), R.drawable.ic_info,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.Navigation.openInfoFragment(getActivity());
                        }
                    }));
        }
    }
}
