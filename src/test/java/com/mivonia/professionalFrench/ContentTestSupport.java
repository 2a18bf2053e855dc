package com.mivonia.professionalFrench;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server (stubs/server) in this process, and the content pack
 * installed the way the app installs it (DownloadActivity).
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
