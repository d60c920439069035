/*
 * Shows one page's label in the shared text layout and, while resumed, registers itself in
 * IAppData as the page controller in focus. onPause clears that slot only if it still points here,
 * so a page clears its own registration and never another's.
 */
package com.zalnovio.app.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.R;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.data.IPageData;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * A page of the data file, showing its label. It is the page in focus while it is resumed.
 */
public class PageFragment extends Fragment implements IController {

    private final IPageData mPageData;

    /**
     * The page data is held only in this instance, passed in through the constructor.
     */
    public PageFragment(IPageData pageData) {
        mPageData = pageData;
    }

    @Override
    public IPageData getIPageData() {
        return mPageData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.text_page, container, false);
        view.setText(mPageData.getLabel());
        LayoutApplier.getInstance().applyColors(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, including after returning from a screen above it on the back stack.
        Injector.getInstance().inject(IAppData.class).setCurrentPageControllerInFocus(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A later screen that is no page must not show this page's label.
        IAppData appData = Injector.getInstance().inject(IAppData.class);
        if (appData.getCurrentPageControllerInFocus() == this) {
            appData.setCurrentPageControllerInFocus(null);
        }
    }
}
