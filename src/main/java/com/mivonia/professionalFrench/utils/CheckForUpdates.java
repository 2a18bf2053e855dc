/*
 * Runs two independent checks for the home screen's status card and returns nothing from either;
 * each writes its answer into the shared StorageUtil preferences, so readers see it only after the
 * background work finishes. Both return at once when the application reports no network. The
 * content check goes through a Retrofit callback and the store check through a plain thread.
 * Version orders dotted version strings numerically.
 */
package com.mivonia.professionalFrench.utils;

import android.util.Log;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.model.TopicSync;
import com.mivonia.professionalFrench.services.RetrofitRestClient;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks whether newer content or a newer app is out. The answers are stored, for the home
 * screen's status card, under "contentUpdateStr" ("true" when the server's content is newer than
 * "LastUpdatedDate") and "playStoreAppVersion" (the version on the store page).
 */
public class CheckForUpdates {

    /**
     * Captures the first run of dotted digits after the softwareVersion attribute, allowing spaces
     * around it; for example, itemprop="softwareVersion"> 5.2.1 < gives "5.2.1" in group 1.
     */
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9]+(\\.[0-9]+)*)\\s*<");

    private final ProfessionalApplication mApplication;
    private final StorageUtil mStore;

    public CheckForUpdates(ProfessionalApplication application) {
        mApplication = application;
        mStore = StorageUtil.getInstance(application);
    }

    public void checkUpdateStatus() {
        if (!mApplication.isNetworkAvailable()) {
            return;
        }
        // The request is asynchronous. onResponse stores "true" or "false" on every answer, even
        // an error answer with a null body, because any exception leaves isNewer at "false".
        new RetrofitRestClient().urlInfoRetrofit("https://api.manuals.example/")
                .getTopicSyncResponse("medical-manuals/v1/topicsyncdate", "professional", "fr")
                .enqueue(new Callback<TopicSync>() {
                    @Override
                    public void onResponse(Call<TopicSync> call, Response<TopicSync> response) {
                        String isNewer = "false";
                        try {
                            // "2024-06-03T00:00:00" against the stored "20240603"
                            String date = response.body().getTopicSyncDate();
                            // Keeps the part before "T", parses it as yyyy-MM-dd and reformats it
                            // as yyyyMMdd, so both dates compare as eight-digit integers, for
                            // example 20240603 > 20240520. An unset LastUpdatedDate reads "" and
                            // fails parseInt, which leaves the answer "false".
                            String serverDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(
                                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, date.indexOf("T"))));
                            String lastUpdated = mStore.getString("LastUpdatedDate");
                            if (Integer.parseInt(serverDate) > Integer.parseInt(lastUpdated)) {
                                isNewer = "true";
                            }
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                        mStore.setString("contentUpdateStr", isNewer);
                    }

                    @Override
                    public void onFailure(Call<TopicSync> call, Throwable t) {
                        // A failed request stores nothing, so the previous answer stays in place.
                        Log.w("EXCEPTION", t);
                    }
                });
    }

    /** Reads the version on sale from the app's store page, off the main thread. */
    public void getVersionNum() {
        if (!mApplication.isNetworkAvailable()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network reads must stay off the main thread on Android, hence the thread. The
                // whole page is read into memory as UTF-8 before matching.
                try (InputStream in = new URL(RetrofitRestClient.serverUrl(Configuration.appstoreURL + "&hl=fr")).openStream()) {
                    Matcher matcher = STORE_VERSION.matcher(IOUtils.toString(in, StandardCharsets.UTF_8));
                    // With no match nothing is written, so the last known store version is kept.
                    if (matcher.find()) {
                        mStore.setString("playStoreAppVersion", matcher.group(1));
                    }
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        }).start();
    }

    /** A dotted version number ("1.10.2"), compared part by part as numbers: -1, 0 or 1. */
    public static class Version implements Comparable<Version> {

        private final String version;

        public Version(String version) {
            // Accepts only digits separated by single dots, so compareTo can parse every part
            // without further checks.
            if (version == null || !version.matches("[0-9]+(\\.[0-9]+)*")) {
                throw new IllegalArgumentException("Invalid version format: " + version);
            }
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            String[] these = this.version.split("\\.");
            String[] those = that.version.split("\\.");
            // Missing trailing parts count as 0, so "1.2" equals "1.2.0". The first differing part
            // decides numerically, so "1.10" is greater than "1.9".
            for (int i = 0; i < Math.max(these.length, those.length); i++) {
                int a = i < these.length ? Integer.parseInt(these[i]) : 0;
                int b = i < those.length ? Integer.parseInt(those[i]) : 0;
                if (a != b) {
                    return a < b ? -1 : 1;
                }
            }
            return 0;
        }
    }
}
