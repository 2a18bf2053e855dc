/*
 * Drives the videos feature under Robolectric, starting each path from HomeActivity: the list's
 * grouping and type filter, playback of a downloaded file or of a catalogue source,
 * DownloadManager requests, deletion, and VideoTopicActivity opened from a topic page's video:
 * link. setUp installs the content, clears VideoPlayFragment's static player and hooks
 * ShadowMediaPlayer, so that each data source asked about is recorded in played and each created
 * player is recorded in players. Catalogue and key look-ups finish after the triggering call
 * returns, so tests poll with ContentTestSupport.waitFor. They then read results back from the
 * shared StorageUtil, the shadow DownloadManager, toasts and dialogs.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.clickLatestDialog;
import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.dialogMessage;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.read;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.ui.video.VideoTopicActivity;
import com.mivonia.professionalFrench.ui.video.adapter.CustomExpandableListAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 23 (videos), from the start (HomeActivity) on the stand-in's content and catalogue. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    // From the stand-in's content (stubs/content: MSDProfessionalFR/Json/video.json, api/videos).
    private static final String CARDIO = "Auscultation cardiaque";          // 6100000000001, Exam, 2 MP4 sources
    private static final String PLEURAL = "Ponction pleurale";              // Procedure
    private static final String JUGULAR = "Mesure de la pression veineuse jugulaire"; // Exam, two sections
    private static final String REHAB = "Réadaptation respiratoire";        // Rehab

    private Context context;
    private StorageUtil store;
    /**
     * Folder the app checks for videos on the device; download() writes files here to mark a video
     * as downloaded.
     */
    private File downloads;
    /**
     * Data sources the media info provider was asked about, in order; if it stays empty, nothing
     * reached a player.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Players in creation order, so tests on VideoTopicActivity can reach its player without
     * VideoPlayFragment's static field.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Read by the create listener when each player is built, so a test must change it before the
     * activity creates its player.
     */
    private ShadowMediaPlayer.InvalidStateBehavior invalidState = ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContentTestSupport.installContent(context);
        store = StorageUtil.getInstance(context);
        // The static player outlives a test, and clearing it keeps the waitFor conditions from
        // matching a player left by an earlier test.
        VideoPlayFragment.mediaPlayer = null;
        downloads = new File(ProfessionalApplication.getFilesDirectory(), "downloadvideos");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 60000 ms duration and a zero preparation delay, so prepare
            // finishes at once.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // A call in a wrong state throws or fails as on a device (VideoPlayFragment.onResume's
        // prepare() before the source is set), instead of being taken as valid.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(invalidState);
            players.add(player);
        });
    }

    @Test
    public void listGroupsBySectionAndFiltersByType() {
        VideoFragment fragment = openVideos();
        CustomExpandableListAdapter adapter = adapter(fragment);
        // By section: a child is listed under each section its Tags name, so the two-section
        // video is under both.
        assertEquals(Arrays.asList("Troubles cardiovasculaires", "Troubles pulmonaires"), groups(adapter));
        // Children are flattened group by group, so JUGULAR appears twice: once under each of its
        // two sections.
        assertEquals(Arrays.asList(CARDIO, JUGULAR, PLEURAL, JUGULAR, REHAB), names(adapter));

        fragment.getView().findViewById(R.id.ivNlFilter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking Exam in the popup closes it and rebuilds the adapter, so the adapter is fetched
        // again below.
        popup.getContentView().findViewById(R.id.tvvideosExam).performClick();
        idle(fragment.getActivity());
        assertFalse(popup.isShowing());
        // Only Exam videos remain, still one row per section, so JUGULAR is still counted twice.
        assertEquals(Arrays.asList(CARDIO, JUGULAR, JUGULAR), names(adapter(fragment)));

        // Grouping by name keeps the filter; each distinct Tags string is a group.
        ((Spinner) fragment.getView().findViewById(R.id.tvTitle)).setSelection(1);
        idle(fragment.getActivity());
        assertEquals(Arrays.asList("Troubles cardiovasculaires", "Troubles cardiovasculaires|Troubles pulmonaires"),
                groups(adapter(fragment)));
        // Under name grouping, the two-section video's joined Tags string forms its own group, so
        // each video is listed once.
        assertEquals(Arrays.asList(CARDIO, JUGULAR), names(adapter(fragment)));

        // While an update is pending, the filter asks to sync instead.
        store.setBoolean("UpdateLater", true);
        // With UpdateLater set, the tap opens a dialog with video_filter_content instead of the
        // popup.
        fragment.getView().findViewById(R.id.ivNlFilter).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.video_filter_content), dialogMessage());
    }

    @Test
    public void playsADownloadedVideoFromTheDevice() throws Exception {
        // A file in the downloads folder makes the app play from the device; the bytes are never
        // decoded, because the shadow player only records the source.
        File file = download(PLEURAL);
        VideoFragment fragment = openVideos();
        row(fragment, PLEURAL).performClick();
        idle(fragment.getActivity());
        assertTrue(current(fragment.getActivity()) instanceof VideoPlayFragment);
        // The player may come into being after the click returns, so the test polls until the
        // static player exists and is playing.
        ContentTestSupport.waitFor(() -> VideoPlayFragment.mediaPlayer != null && VideoPlayFragment.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(VideoPlayFragment.mediaPlayer).getDataSource());
        assertEquals(PLEURAL, text(fragment.getActivity(), R.id.mTvTitle));
    }

    @Test
    public void playsTheSmallestCatalogueSourceOverHttps() {
        VideoFragment fragment = openVideos();
        row(fragment, CARDIO).performClick();
        idle(fragment.getActivity());
        ContentTestSupport.waitFor(() -> VideoPlayFragment.mediaPlayer != null && VideoPlayFragment.mediaPlayer.isPlaying());
        // CARDIO has two MP4 sources: the smaller one is played, and its URL is asked for over
        // https.
        assertEquals(https("/videos/6100000000001.mp4"), shadowOf(VideoPlayFragment.mediaPlayer).getDataSource());
        // The videokey API's pair is kept for the next look-ups.
        assertEquals("1000000000001", store.getString("videoAccId"));
        assertEquals("BCpk-stand-in-policy-key", store.getString("videoPolicyKey"));
    }

    @Test
    public void staleCatalogueKeysAreDroppedAndFetchedAgain() {
        // The catalogue rejects this stored pair, so the app must drop it, get a new pair from the
        // videokey API and retry, which ends with the fresh account id in the store.
        store.setString("videoAccId", "1000000000009");
        store.setString("videoPolicyKey", "BCpk-expired");
        VideoFragment fragment = openVideos();
        row(fragment, PLEURAL).performClick();
        idle(fragment.getActivity());
        ContentTestSupport.waitFor(() -> VideoPlayFragment.mediaPlayer != null && VideoPlayFragment.mediaPlayer.isPlaying());
        assertEquals(https("/videos/6100000000002.mp4"), shadowOf(VideoPlayFragment.mediaPlayer).getDataSource());
        assertEquals("1000000000001", store.getString("videoAccId"));
    }

    @Test
    public void aVideoTheCatalogueDoesNotHaveIsReportedAndLeft() throws Exception {
        // The added entry's VideoId is unknown to the catalogue, so its look-up fails.
        addVideoTheCatalogueDoesNotHave();
        VideoFragment fragment = openVideos();
        Activity activity = fragment.getActivity();
        row(fragment, "Vidéo retirée").performClick();
        ContentTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The app stays on the list, and no source ever reaches a player.
        assertTrue(current(activity) instanceof VideoFragment);
        assertTrue(played.isEmpty());
        // The message is videoTxt, the video's name and notAvailableInServer, joined by single
        // spaces.
        assertEquals(context.getString(R.string.videoTxt) + " Vidéo retirée " + context.getString(R.string.notAvailableInServer),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsTheSmallestCatalogueSourceToTheStagingFolder() {
        VideoFragment fragment = openVideos();
        // The list asks the videokey API for the pair that a row's download uses.
        ContentTestSupport.waitFor(() -> !store.getString("videoPolicyKey").isEmpty());
        row(fragment, CARDIO).findViewById(R.id.mIvDownload).performClick();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued after the key check, so the test polls the shadow manager's count.
        ContentTestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        // The _id column of the first queued row identifies the request to inspect.
        DownloadManager.Request request = shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex("_id")));
        assertEquals(Uri.parse(server("https") + "/videos/6100000000001.mp4"), shadowOf(request).getUri());
        assertEquals(CARDIO, shadowOf(request).getTitle().toString());
        // The download is staged under MSDProfessionalFR/Videos in the external files folder,
        // named after the video with its space kept, unlike the stripped names in the internal
        // downloads folder.
        assertEquals(Uri.fromFile(new File(ProfessionalApplication.getExternalFileDirectory(),
                "MSDProfessionalFR/Videos/" + CARDIO + ".mp4")), shadowOf(request).getDestination());

        // A stale pair is dropped and a fresh one fetched, with which the next tap downloads.
        store.setString("videoAccId", "1000000000009");
        store.setString("videoPolicyKey", "BCpk-expired");
        // A tap with a stale pair only refreshes the keys; the second tap uses the fresh pair and
        // brings the count to two.
        row(fragment, PLEURAL).findViewById(R.id.mIvDownload).performClick();
        ContentTestSupport.waitFor(() -> store.getString("videoPolicyKey").equals("BCpk-stand-in-policy-key"));
        row(fragment, PLEURAL).findViewById(R.id.mIvDownload).performClick();
        ContentTestSupport.waitFor(() -> shadowOf(manager).getRequestCount() == 2);
    }

    @Test
    public void deletesADownloadedVideo() throws Exception {
        File file = download(PLEURAL);
        // The thumbnail is named with the unstripped video name and must be removed along with the
        // video.
        File thumbnail = new File(ProfessionalApplication.getFilesDirectory(), "imagethumbnails/" + PLEURAL + ".jpg");
        thumbnail.getParentFile().mkdirs();
        Files.write(thumbnail.toPath(), new byte[]{1});
        VideoFragment fragment = openVideos();
        VideoResponse video = child(adapter(fragment), PLEURAL);
        // A file on the device marks the video as not online.
        assertFalse(video.isOnline());

        // On a downloaded video the download button asks whether to delete it instead of
        // downloading.
        row(fragment, PLEURAL).findViewById(R.id.mIvDownload).performClick();
        assertEquals(context.getString(R.string.wouldYouLikeToDelete), dialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        idle(fragment.getActivity());
        assertFalse(file.exists());
        assertFalse(thumbnail.exists());
        // The test holds the adapter's own VideoResponse, so this shows deletion updates the
        // object the list binds.
        assertTrue(video.isOnline());
        assertEquals(context.getString(R.string.videoDeleted), ShadowToast.getTextOfLatestToast());
        // No download is left, so the topic pages' list of downloaded videos is removed.
        assertFalse(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/customscript/videodetail.js").exists());
    }

    @Test
    public void aTopicsVideoLinkPlaysTheDownloadedVideoFullScreen() throws Exception {
        File file = download(CARDIO);
        // The intent comes from a real tap path through a topic page.
        Intent link = videoLink(CARDIO);
        // onResume seeks and starts while preparing: a device reports an error and still starts
        // once prepared; the shadow player does so only when it takes such calls as valid.
        invalidState = ShadowMediaPlayer.InvalidStateBehavior.SILENT;
        ActivityController<VideoTopicActivity> controller = Robolectric.buildActivity(VideoTopicActivity.class, link).setup();
        VideoTopicActivity activity = controller.get();
        // The test waits for the progress view to be hidden before checking the player.
        ContentTestSupport.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The activity does not use VideoPlayFragment's static field, so its player is taken from
        // players.
        assertTrue(players.get(0).isPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertEquals(CARDIO, text(activity, R.id.txt_title));

        // A touch shows the controls; full screen hides the panes; Back first leaves full screen.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.vcFullscreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.desc_layout).getVisibility());
        // The first Back only leaves full screen and brings desc_layout back; the activity
        // finishes only on the second one.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.desc_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTopicsVideoLinkStreamsAnOnlineVideoFromTheCatalogue() {
        // Created first and resumed once the source is set: onResume's seekTo/start on the fresh
        // player put the shadow player in its error state, where a device ignores them.
        ActivityController<VideoTopicActivity> controller = Robolectric.buildActivity(VideoTopicActivity.class, videoLink(JUGULAR)).create();
        // A recorded source means the catalogue look-up has finished and the source is set; only
        // then may onResume's seek and start run.
        ContentTestSupport.waitFor(() -> !played.isEmpty());
        controller.start().resume().visible();
        ContentTestSupport.waitFor(() -> controller.get().findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(players.get(0).isPlaying());
        // From a topic link the online source is asked for over http, unlike the list, which asks
        // for https.
        assertEquals(DataSource.toDataSource(context, Uri.parse(server("http") + "/videos/6100000000003.mp4")),
                shadowOf(players.get(0)).getDataSource());
        // The videokey API's pair is kept, and not shown.
        assertEquals("1000000000001", store.getString("videoAccId"));
        // No toast at all was shown during the look-up.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicsVideoLinkToAVideoTheCatalogueDoesNotHaveIsReported() throws Exception {
        addVideoTheCatalogueDoesNotHave();
        VideoTopicActivity activity = Robolectric.buildActivity(VideoTopicActivity.class, videoLink("Vidéo retirée")).create().get();
        ContentTestSupport.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(played.isEmpty());
        assertEquals(context.getString(R.string.videoTxt) + " Vidéo retirée " + context.getString(R.string.notAvailableInServer),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds an entry to the installed video.json by placing it before the last ']': "[{...}]"
     * becomes "[{...},{...}]". This relies on the file being a single JSON array.
     */
    private void addVideoTheCatalogueDoesNotHave() throws Exception {
        File json = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/Json/video.json");
        String list = read(json).trim();
        list = list.substring(0, list.lastIndexOf(']'))
                + ",{\"Name\":\"Vidéo retirée\",\"VideoId\":\"6199999999999\",\"Tags\":\"Troubles pulmonaires\",\"ContentType\":\"Exam\"}]";
        Files.write(json.toPath(), list.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The drawer's videos entry must leave a VideoFragment as the current fragment, or the cast
     * fails.
     */
    private VideoFragment openVideos() {
        HomeActivity activity = startHome();
        drawer(activity, R.id.nav_videos);
        return (VideoFragment) current(activity);
    }

    /** The screen that a video link of the heart failure page (t120101) starts, from the start. */
    private Intent videoLink(String name) {
        HomeActivity activity = startHome();
        TopicsFragment topic = new TopicsFragment();
        Bundle args = new Bundle();
        args.putString("topicId", "t120101");
        topic.setArguments(args);
        // The fragment is added through the platform FragmentManager, then the activity is idled,
        // so the fragment's view and web view exist before they are used.
        activity.getFragmentManager().beginTransaction().add(R.id.container_fragment, topic).commit();
        idle(activity);
        WebView page = topic.mTopicsWebView;
        // The page's WebViewClient must take the video: URL (name URL-encoded) itself, returning
        // true, and start VideoTopicActivity; that intent is handed back for the test to build the
        // activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "video:" + Uri.encode(name)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTopicActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private File download(String name) throws Exception {
        downloads.mkdirs();
        // Each character outside [A-Za-z0-9_] and whitespace is removed; \w covers only ASCII
        // here, so "Réadaptation respiratoire" would become "Radaptation respiratoire". Four bytes
        // do, since the shadow player never reads the file.
        File file = new File(downloads, name.replaceAll("[^\\w\\s]", "") + ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        return file;
    }

    private static CustomExpandableListAdapter adapter(VideoFragment fragment) {
        return (CustomExpandableListAdapter) list(fragment).getExpandableListAdapter();
    }

    private static ExpandableListView list(VideoFragment fragment) {
        return fragment.getView().findViewById(R.id.mIVlListView);
    }

    /**
     * Group labels in adapter order, for comparing with an expected list.
     */
    private static List<String> groups(CustomExpandableListAdapter adapter) {
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add((String) adapter.getGroup(g));
        }
        return groups;
    }

    /**
     * Child names, group by group, so a video under two groups appears twice.
     */
    private static List<String> names(CustomExpandableListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((VideoResponse) adapter.getChild(g, c)).getName());
            }
        }
        return names;
    }

    private static VideoResponse child(CustomExpandableListAdapter adapter, String name) {
        return (VideoResponse) adapter.getChild(position(adapter, name)[0], position(adapter, name)[1]);
    }

    /**
     * Returns the first match as {group, child}, in group order, and throws AssertionError so that
     * a missing video fails the test.
     */
    private static int[] position(CustomExpandableListAdapter adapter, String name) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((VideoResponse) adapter.getChild(g, c)).getName())) {
                    return new int[]{g, c};
                }
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The row the list binds for the named video, with the adapter's own listeners. */
    private static View row(VideoFragment fragment, String name) {
        CustomExpandableListAdapter adapter = adapter(fragment);
        int[] at = position(adapter, name);
        // A null convertView makes the adapter build and bind a fresh row that is not attached to
        // the list.
        return adapter.getChildView(at[0], at[1], false, null, list(fragment));
    }

    private static String server(String scheme) {
        return System.getProperty("msd.server").replaceFirst("^http", scheme);
    }

    /**
     * Builds the DataSource the same way the player was given a URI, so equality checks compare
     * like with like.
     */
    private DataSource https(String path) {
        return DataSource.toDataSource(context, Uri.parse(server("https") + path));
    }
}
