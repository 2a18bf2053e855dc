package com.mivonia.professionalFrench;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server (stubs/server) in this process, the content pack
 * installed the way the app installs it (DownloadActivity), and the steps the job tests take
 * through the app from HomeActivity.
 */
public final class ContentTestSupport {

    private static HttpServer sServer;

    private ContentTestSupport() {
    }

    /** Starts the stand-in once, on a free loopback port, and points msd.server at it. */
    public static synchronized void startServer() {
        if (sServer == null) {
            try {
                sServer = StubServer.start(0, new File("stubs/content"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty(RetrofitRestClient.SERVER_PROPERTY, "http://127.0.0.1:" + sServer.getAddress().getPort());
    }

    /**
     * Downloads and unzips the stand-in's pack into MSDProfessionalFR through DownloadActivity,
     * which stores the flags of an installed pack. It runs as an update (no first-install alert,
     * so no "images on the device" dialog waits on the next HomeActivity).
     */
    public static void installContent(Context context) {
        startServer();
        StorageUtil store = StorageUtil.getInstance(context);
        store.setString("InitialAlert", "InitialNoAlert");
        store.setBoolean("unzipcompleted", false);
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = controller.get();
        waitFor(activity::isFinishing);
        if (!store.getBoolean("unzipcompleted")) {
            throw new IllegalStateException("the content pack was not installed");
        }
        controller.pause().stop().destroy();
        // The download's own return to HomeActivity is not one of the tests' starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts HomeActivity (with the intent, when not null) and lets its first screen settle. */
    public static HomeActivity startHome(Intent intent) {
        HomeActivity activity = (intent == null ? Robolectric.buildActivity(HomeActivity.class)
                : Robolectric.buildActivity(HomeActivity.class, intent)).setup().get();
        idle(activity);
        return activity;
    }

    public static HomeActivity startHome() {
        return startHome(null);
    }

    /** Runs what the main looper holds and the activity's pending fragment transactions. */
    public static void idle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shown in HomeActivity's container. */
    public static Fragment current(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Chooses a drawer item, as a tap on it does. */
    public static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view3)).getMenu().performIdentifierAction(item, 0);
        idle(activity);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a child row of an expandable list, with the view its adapter gives. */
    public static void clickChild(ExpandableListView list, int group, int child) {
        View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(view, flat, child);
    }

    /** The message of the latest dialog. */
    public static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Presses a button of the latest dialog (AppCompat or platform) and runs what it posts. */
    public static void clickLatestDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            throw new AssertionError("no dialog");
        }
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AppCompat alert on screen whose title or message is text; null when none shows. */
    public static androidx.appcompat.app.AlertDialog shownAlert(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int id : new int[]{androidx.appcompat.R.id.alertTitle, android.R.id.message}) {
                TextView view = dialog.findViewById(id);
                if (dialog.isShowing() && view != null && text.contentEquals(view.getText())) {
                    return (androidx.appcompat.app.AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /** The local date days before today, in the format given. */
    public static String daysAgo(int days, String format) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(format).format(date.getTime());
    }

    public static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
