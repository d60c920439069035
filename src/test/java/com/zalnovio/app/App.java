/*
 * Launches MainActivity under Robolectric and drains the main looper so that posted work has run.
 * The four-argument start creates the activity, then replaces the registered IAppData with one
 * built from the real data file with rtl and header fields changed, before start and postCreate
 * run. Because onPostCreate calls applyHeader, the changed header is used the first time it is
 * applied.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.IAppData;
import com.zalnovio.app.pages.IPageEnvironment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts MainActivity as the host does, or with the data file's rtl and header changed. */
final class App {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static ActivityController<MainActivity> start(boolean rtl, int display, int type, String imageUrl) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Read from the source tree relative to the working directory, so tests must run from the
        // module root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/app_data.json")), "UTF-8"));
        // put returns its object, so the chain sets rtl on the root and then display, type and
        // imageUrl on the header.
        data.put("rtl", rtl).getJSONObject("header").put("display", display).put("type", type).put("imageUrl", imageUrl);
        // onCreate already registered the unchanged data; this replaces it before later lifecycle
        // steps read it.
        Injector.getInstance().registerInjection(IAppData.class, new AppData(data));
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    static IPageEnvironment header() {
        return Injector.getInstance().inject(IPageEnvironment.class);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions or
        // ImageLoader's posted callback.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
