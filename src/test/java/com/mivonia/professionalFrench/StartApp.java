/*
 * Installs the content pack, finds the launcher activity the manifest declares for this package,
 * starts it under Robolectric and prints the toolbar title, the shown texts and the drawer menu
 * titles, then asserts the home screen's entries are present. The texts come from collectTexts,
 * which walks the window's view tree depth first.
 */
package com.mivonia.professionalFrench;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see the README): starts the stand-in server, installs the content pack,
 * starts the app's launcher activity from the manifest and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentTestSupport.installContent(context);

        // The query is limited to this app's own package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        assertTrue("the manifest names a launcher activity", !launchers.isEmpty());
        // The first match is taken, and its class name is set on the same intent so the activity
        // is built from the manifest entry; asSubclass throws a ClassCastException if that class
        // is not an Activity.
        String activityName = launchers.get(0).activityInfo.name;
        launch.setClassName(context, activityName);
        Class<? extends Activity> activityClass = Class.forName(activityName).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        ContentTestSupport.idle(activity);

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        TextView title = activity.findViewById(R.id.toolbartext);
        NavigationView drawer = activity.findViewById(R.id.nav_view3);
        assertNotNull(drawer);
        List<String> menu = new ArrayList<>();
        Menu drawerMenu = drawer.getMenu();
        // Menu.size and getItem cover only top-level items, so entries inside a submenu are not
        // listed.
        for (int i = 0; i < drawerMenu.size(); i++) {
            menu.add(String.valueOf(drawerMenu.getItem(i).getTitle()));
        }

        StringBuilder out = new StringBuilder("\n=== " + activityClass.getSimpleName() + " started ===\n");
        out.append("Toolbar title: ").append(title.getText().length() == 0 ? "(the home logo)" : title.getText()).append('\n');
        out.append("Screen texts:\n");
        for (String text : texts) {
            out.append("  ").append(text).append('\n');
        }
        out.append("Drawer menu:\n");
        for (String item : menu) {
            out.append("  ").append(item).append('\n');
        }
        System.out.println(out);

        // Each of the seven home entries must appear among the collected texts, and the drawer
        // must offer the sync entry.
        String[] expected = {
                context.getString(R.string.medical_topics), context.getString(R.string.videos),
                context.getString(R.string.clinical_calculators), context.getString(R.string.resources),
                context.getString(R.string.favourites), context.getString(R.string.add_favourites),
                context.getString(R.string.atoz)};
        for (String text : expected) {
            assertTrue("the home screen shows " + text, texts.contains(text));
        }
        assertTrue(menu.contains(context.getString(R.string.sync_now)));
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are dropped and kept ones are trimmed, so the expected strings
            // can match exactly.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Children are visited in index order, which yields depth-first layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
