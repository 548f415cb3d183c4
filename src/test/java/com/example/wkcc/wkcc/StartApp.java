/*
 * Runs the manifest's launcher activity under Robolectric and prints an outline of its first
 * screen. The outline starts with the activity's simple name and the server base URL, followed by
 * one line for each visible text view with its resource name, text and hint, in depth-first order
 * through the window's view tree.
 */
package com.example.wkcc.wkcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start, not one of the tests: Robolectric, the app's host here, launches the
 * manifest's launcher activity (the server address comes from -Dwkcc.base.url) and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is resolved by name from the package manager's launch intent, so no
        // activity class is hard-coded here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(launcher.getSimpleName() + " (server: " + Urls.BASE_URL + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Views with no positive id print an empty name instead of looking one up.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": \"" + text.getText()
                    + (text.getHint() != null ? "\" hint \"" + text.getHint() : "") + "\"");
        }
        // The loop runs only for view groups and recurses into children in index order, so lines
        // follow the layout's order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
