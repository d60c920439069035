/*
 * Groups small static helpers used across the app: bitmap scaling, a logging pass-through, screen
 * size and density conversion, and fragment navigation. Navigation replaces whatever fills
 * R.id.content and pushes the change on the back stack. That is what lets MainActivity's back icon
 * and back press return to the previous screen.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalnovio.app.fragments.InfoFragment;

public final class Utils {

    public static final class Images {
        /**
         * A side of -1 keeps the bitmap's aspect ratio.
         */
        public static Bitmap scaleImage(Bitmap bitmap, int width, int height, boolean filter) {
            if (width == -1) {
                // The float cast keeps the division from truncating before rounding. For example,
                // a 400x200 bitmap asked for height 100 gets width round(400*100/200) = 200.
                width = Math.round((float) bitmap.getWidth() * height / bitmap.getHeight());
            } else if (height == -1) {
                // For example, width 300 on a 600x900 bitmap gives height round(900*300/600) =
                // 450.
                height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }
    }

    public static final class Log {
        public static void i(String tag, String message) {
            android.util.Log.i(tag, message);
        }
    }

    public static final class UI {
        /**
         * @return the display size in px, in point when it is given; metrics is left as it is
         */
        public static Point getScreenDimensions(Activity activity, Point point, DisplayMetrics metrics) {
            // A point passed in is filled in place and returned, so a caller can reuse one Point
            // across calls.
            Point size = point != null ? point : new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            return size;
        }

        public static int convertDpToPx(float dp) {
            // Uses the system display metrics, so no context is needed. For example, 12 dp at
            // density 2.0 gives 24 px, and 1.5 dp at density 1.5 rounds 2.25 down to 2.
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    public static final class Navigation {
        /**
         * Shows the fragment in the main content area, on the back stack.
         */
        public static void openFragment(FragmentActivity activity, Fragment fragment) {
            // A null name still records a back stack entry, so a back press pops it and restores
            // the fragment that was replaced.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null)
                    .commit();
        }

        public static void openInfoFragment(FragmentActivity activity) {
            openFragment(activity, new InfoFragment());
        }
    }
}
