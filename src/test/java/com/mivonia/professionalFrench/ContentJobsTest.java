/*
 * Runs the content lifecycle against StubServer: the first download, the online image mode, a
 * failure and its retry, full and partial sync, the sync prompt's timing, the update cards and the
 * pearl of the day. setUp fixes the time zone to UTC and starts the server. tearDown restores the
 * zone and clears the server's release, so no test sees a release left over by another. Results
 * that come from background work are awaited with waitFor. syncPrompt sets the stored dates
 * relative to today before starting home.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.clickLatestDialog;
import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.daysAgo;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.installContent;
import static com.mivonia.professionalFrench.ContentTestSupport.read;
import static com.mivonia.professionalFrench.ContentTestSupport.shownAlert;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static com.mivonia.professionalFrench.ContentTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.gcm.NotificationActivity;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.home.Pearl;
import com.mivonia.professionalFrench.utils.CheckForUpdates;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;

/** Jobs 6-9: the content download, sync now (full and partial), the update status, the pearl of the day. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Application context for preferences, strings and system services.
     */
    private Context mContext;
    private StorageUtil mStore;
    private File mMsd;
    /**
     * The zone in force before the test, restored in tearDown because the default zone is global
     * to the JVM.
     */
    private TimeZone mTimeZone;
    /**
     * The home activity started by the last syncPrompt call, used after it returns.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        // Day counts are taken between local midnights; UTC keeps them whole days.
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ContentTestSupport.startServer();
        mContext = RuntimeEnvironment.getApplication();
        mStore = StorageUtil.getInstance(mContext);
        // The content root that every file check is resolved against.
        mMsd = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
        // With no release, the server reports nothing newer, so the next test sees no pending
        // update.
        StubServer.setRelease(null, false);
    }

    /**
     * With no content installed, home starts DownloadActivity at once. Confirming the first dialog
     * starts the download, and the activity finishes once the pack is unpacked.
     */
    @Test
    public void newInstallDownloadsThePackIntoMsdAndReturnsHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), start.getComponent().getClassName());

        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(download::isFinishing);

        assertTrue(new File(mMsd, "Json/sections.json").isFile());
        assertTrue(new File(mMsd, "t120101.html").isFile());
        assertTrue(new File(mMsd, "~/media/manual/professional/images/radio-pneumonie.png").isFile());
        // The update date is stored as yyyyMMdd text, the format syncPrompt writes too.
        assertEquals("20240603", mStore.getString("LastUpdatedDate"));
        assertTrue(mStore.getBoolean("unzipcompleted"));
        assertEquals("ImagesOnDevice", mStore.getString("ImageDefault"));
        assertTrue(mStore.getBoolean("store_images_offline_diloag"));
        // appdetail.js records the pack kind: "Full" here with images kept, "Min" in the online
        // image mode of the next test.
        assertTrue(read(new File(mMsd, "customscript/appdetail.js")).contains("\"Full\""));
        // When it finishes, the download screen hands control back to home.
        assertEquals(HomeActivity.class.getName(), shadowOf(download).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineImageModeLeavesTheImagesOut() {
        // With InitialNoAlert no confirmation is clicked, and the download runs straight from
        // setup.
        mStore.setString("InitialAlert", "InitialNoAlert");
        mStore.setString("ImageDefault", "ImagesOnline");
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(download::isFinishing);

        // Figures are still fetched; only the images folder is left out.
        assertTrue(new File(mMsd, "~/media/manual/professional/figures/nephron.png").isFile());
        assertFalse(new File(mMsd, "~/media/manual/professional/images").exists());
        assertEquals("ImagesOnline", mStore.getString("ImageDefault"));
        assertFalse(mStore.getBoolean("store_images_offline_diloag"));
        assertTrue(read(new File(mMsd, "customscript/appdetail.js")).contains("\"Min\""));
    }

    @Test
    public void aFailedDownloadKeepsTheScreenAndRetries() {
        mStore.setString("InitialAlert", "InitialNoAlert");
        String server = System.getProperty(RetrofitRestClient.SERVER_PROPERTY);
        // The added path leads nowhere on the server, so the download fails and the retry button
        // appears.
        System.setProperty(RetrofitRestClient.SERVER_PROPERTY, server + "/nowhere");
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        View retry = download.findViewById(R.id.btnDownloadRetry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The server is restored before the retry, so the retry succeeds.
        System.setProperty(RetrofitRestClient.SERVER_PROPERTY, server);
        assertEquals(download.getString(R.string.download_failed), text(download.findViewById(android.R.id.content), R.id.txtDownloadStatus));
        assertFalse(mStore.getBoolean("unzipcompleted"));

        retry.performClick();
        waitFor(download::isFinishing);
        assertTrue(mStore.getBoolean("unzipcompleted"));
    }

    /**
     * The stored date is older than the release, and the release is flagged full. Proceeding marks
     * a full update and starts the download screen, with a Later button; once that screen
     * finishes, the flag is cleared.
     */
    @Test
    public void fullSyncDownloadsTheWholePackAgain() {
        installContent(mContext);
        mStore.setString("LastUpdatedDate", "20240101");
        StubServer.setRelease("2024-07-01T00:00:00", true);
        HomeActivity home = startHome();
        View sync = openSyncNow(home);
        waitFor(() -> sync.findViewById(R.id.txtProceed).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.content_updated_sync_now), text(sync, R.id.txtTitle));

        sync.findViewById(R.id.txtProceed).performClick();
        assertTrue(mStore.getBoolean("syncfullupdate"));
        // The date moves to the release day at the moment of Proceed, before the download runs,
        // and keeps it afterwards.
        assertEquals("20240701", mStore.getString("LastUpdatedDate"));
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, start).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btnDownloadLater).getVisibility());
        waitFor(controller.get()::isFinishing);
        assertFalse(mStore.getBoolean("syncfullupdate"));
        assertEquals("20240701", mStore.getString("LastUpdatedDate"));
    }

    /**
     * One topic file is deleted and the release is not full. Proceed then starts
     * NotificationActivity, which fetches the missing topic, moves the date and posts exactly one
     * notification.
     */
    @Test
    public void partialSyncFetchesTheMissingTopicsAndNotifies() {
        installContent(mContext);
        assertTrue(new File(mMsd, "t120102.html").delete());
        mStore.setString("LastUpdatedDate", "20240101");
        StubServer.setRelease("2024-07-01T00:00:00", false);
        HomeActivity home = startHome();
        View sync = openSyncNow(home);
        waitFor(() -> sync.findViewById(R.id.txtProceed).getVisibility() == View.VISIBLE);

        sync.findViewById(R.id.txtProceed).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("FromSyncNow", false));

        NotificationActivity partial = Robolectric.buildActivity(NotificationActivity.class, start).setup().get();
        waitFor(partial::isFinishing);
        assertTrue(new File(mMsd, "t120102.html").isFile());
        assertEquals("20240701", mStore.getString("LastUpdatedDate"));
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which
        // reopens home with From set to notifyFrag.
        Intent opens = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("notifyFrag", opens.getStringExtra("From"));

        HomeActivity reopened = startHome(opens);
        View screen = current(reopened).getView();
        // Home reopened from the notification lands on the screen whose title says the content is
        // up to date.
        waitFor(() -> text(screen, R.id.txtTitle).equals(reopened.getString(R.string.your_contents_are_up_to_date)));
    }

    /**
     * The stored date comes from the installed pack, so no release is newer, yet a missing topic
     * still brings up Proceed; the intent it starts then carries isMissingTopicAvailable.
     */
    @Test
    public void upToDateContentWithAMissingTopicOffersTheMissingTopics() {
        installContent(mContext);
        assertTrue(new File(mMsd, "t130101.html").delete());
        HomeActivity home = startHome();
        View sync = openSyncNow(home);
        waitFor(() -> sync.findViewById(R.id.txtProceed).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.content_updated_sync_now), text(sync, R.id.txtTitle));

        sync.findViewById(R.id.txtProceed).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isMissingTopicAvailable", false));
    }

    /**
     * An empty stored date can't be compared, so the check ends on the error page with the
     * progress hidden.
     */
    @Test
    public void aStoredDateThatCannotBeComparedEndsTheCheckOnTheErrorPage() {
        installContent(mContext);
        mStore.setString("LastUpdatedDate", "");
        HomeActivity home = startHome();
        View sync = openSyncNow(home);
        waitFor(() -> sync.findViewById(R.id.mErrorPage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, sync.findViewById(R.id.pBarLayout).getVisibility());
        assertEquals(home.getString(R.string.weCantProcessRequest), text(sync, R.id.errtextview2));
    }

    @Test
    public void homeCardTellsNewContentThenUpToDate() {
        installContent(mContext);
        CheckForUpdates updates = new CheckForUpdates((ProfessionalApplication) mContext);
        StubServer.setRelease("2024-07-01T00:00:00", false);
        updates.checkUpdateStatus();
        updates.getVersionNum();
        // Both calls answer in the background, so the wait covers both stored strings before home
        // is built.
        waitFor(() -> mStore.getString("contentUpdateStr").equals("true") && mStore.getString("playStoreAppVersion").equals("1.0"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(mContext.getString(R.string.new_content_available), text(controller.get().findViewById(R.id.container_fragment), R.id.sync_text));

        StubServer.setRelease(null, false);
        updates.checkUpdateStatus();
        waitFor(() -> mStore.getString("contentUpdateStr").equals("false"));
        // Pause and resume make home read the stored status again after the release is cleared.
        controller.pause().resume();
        assertEquals(mContext.getString(R.string.online_app_status), text(controller.get().findViewById(R.id.container_fragment), R.id.sync_text));
        // Compared as text, 1.10 would sort before 1.9. The expected 1 means parts are compared as
        // numbers: 1 equals 1, then 10 beats 9.
        assertEquals(1, new CheckForUpdates.Version("1.10").compareTo(new CheckForUpdates.Version("1.9")));
    }

    /**
     * No prompt at 179 days, and none after "isSecondTime" even at 400 days. After "isFirstTime"
     * there is none 6 days after the cancel but one at 7, even on a fresh update. At 180 days with
     * no cancel it shows, and its positive button opens sync now.
     */
    @Test
    public void syncPromptAfter180DaysOrAWeekAfterOneCancel_andProceedOpensSyncNow() {
        installContent(mContext);
        assertNull(syncPrompt(179, "", 0));
        assertNull(syncPrompt(400, "isSecondTime", 400));
        assertNull(syncPrompt(400, "isFirstTime", 6));
        assertNotNull(syncPrompt(0, "isFirstTime", 7));
        syncPrompt(180, "", 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(mHome);
        assertTrue(current(mHome) instanceof SyncNowFragment);
        // Proceeding records no cancel, so app_cancel stays empty.
        assertEquals("", mStore.getString("app_cancel"));
    }

    @Test
    public void aNewerAppInTheStoreShowsOnTheHomeCard_andUpdateOpensTheStorePage() {
        installContent(mContext);
        // The stand-in's store page sells 1.0 (stubs/content/api/store.json); the app here is older.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).versionName = "0.9";
        new CheckForUpdates((ProfessionalApplication) mContext).getVersionNum();
        waitFor(() -> mStore.getString("playStoreAppVersion").equals("1.0"));
        HomeActivity home = startHome();
        View card = current(home).getView();
        assertEquals(mContext.getString(R.string.app_update_available), text(card, R.id.app_text));
        assertEquals(mContext.getString(R.string.update), text(card, R.id.app_update_txt));

        card.findViewById(R.id.app_update_txt).performClick();
        // The store page opens only once the dialog is confirmed.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Configuration.appstoreURL, store.getDataString());
    }

    @Test
    public void todaysPearlShowsAndLearnMoreOpensItsTopic() {
        installContent(mContext);
        mStore.setBoolean("show_pearl_of_the_day", true);
        List<Pearl> pearls = new Gson().fromJson(read(new File(mMsd, "Json/Pearls.json")), new TypeToken<List<Pearl>>() {
        }.getType());
        // Today is taken as month and day in the UTC zone set up above.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        Pearl expected = null;
        for (Pearl pearl : pearls) {
            // For a date written as four digits, dash, two, dash, two, characters 5 to 9 are
            // month, dash and day. The last pearl that matches wins.
            if (pearl.getDate().substring(5, 10).equals(today)) {
                expected = pearl;
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait is for the pearl's own layout, not just any dialog that appears first.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content_text) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expected.getText(), ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());

        // Here the negative button is the one that opens the pearl's topic.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.getId(), home.getFragmentManager().findFragmentByTag("TopicFragment").getArguments().getString("topicId"));
    }

    /**
     * Starts the app days after the last content update, with the prompt's cancel state and its
     * date days ago (mHome); returns the sync prompt, or null when none shows.
     */
    private AlertDialog syncPrompt(int daysSinceUpdate, String cancel, int daysSinceCancel) {
        // Earlier dialogs are forgotten, so a prompt from a previous start is never returned.
        ShadowDialog.reset();
        // Dates are set before startHome because home checks them as it starts. The update date is
        // yyyyMMdd; the cancel date below is dd/MM/yyyy.
        mStore.setString("LastUpdatedDate", daysAgo(daysSinceUpdate, "yyyyMMdd"));
        mStore.setString("app_cancel", cancel);
        mStore.setString("app_cancel_date", daysAgo(daysSinceCancel, "dd/MM/yyyy"));
        mHome = startHome();
        return shownAlert(mContext.getString(R.string.syncnow_popup_dialog));
    }

    /** The drawer's "Sync now". */
    private View openSyncNow(HomeActivity home) {
        drawer(home, R.id.nav_sync);
        // The sync screen is found by its SyncNow tag once the drawer has opened it.
        return home.getFragmentManager().findFragmentByTag("SyncNow").getView();
    }
}
