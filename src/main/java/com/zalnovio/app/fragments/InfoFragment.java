/*
 * Shows the app name and the installed version name on two lines. It uses the shared text page
 * layout and colours it from the default colour set.
 */
package com.zalnovio.app.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.R;
import com.zalnovio.app.layout.LayoutApplier;

/**
 * The app's name and version.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // text_page's root must be a TextView for this cast; PageFragment relies on the same
        // layout.
        TextView view = (TextView) inflater.inflate(R.layout.text_page, container, false);
        try {
            // The lookup is for the app's own running package, so the checked exception is only
            // rethrown unchecked.
            String version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            view.setText(getString(R.string.app_name) + "\n" + version);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        LayoutApplier.getInstance().applyColors(view);
        return view;
    }
}
