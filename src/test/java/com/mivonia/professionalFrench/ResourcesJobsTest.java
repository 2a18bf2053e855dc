/*
 * Opens each resource screen from the resources hub, reached through the drawer, and asserts the
 * detail fragment, loaded page, started intent or stored favourite that a tap leads to. setUp
 * installs the content, starts HomeActivity and opens the hub, so every test begins on
 * ResourceFragment held in mActivity. The helpers chain taps with idle. openFromMenu taps a view
 * of the current fragment, clickChild expands the first non-empty group of an expandable list and
 * taps its first child, and back pops screens. leaveBeforeTheAnswer leaves a screen while its
 * request is still pending. Web pages are checked through the WebView shadow's last loaded URL,
 * and assertAsset confirms that an asset page exists and returns its text.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceLabTestDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceQuizFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The resources jobs (images, figures, audio, abbreviations, lab values, tables, lab tests,
 * calculators, 3D models, quizzes, the conversion table), each from HomeActivity on the stand-in's
 * content.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobsTest {

    /**
     * The HomeActivity the tests act on; current(mActivity) is whichever fragment it shows at that
     * moment.
     */
    private HomeActivity mActivity;

    @Before
    public void setUp() {
        // Content must be in place before the activity starts, because the hub and its lists read
        // it.
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        mActivity = startHome();
        // Every test starts on the resources hub, so openFromMenu can tap its entries directly.
        drawer(mActivity, R.id.nav_resources);
    }

    @Test
    public void imageFigureAudioAndTableListsOpenTheirDetail_andAnImageZooms() {
        openFromMenu(R.id.mTvFrImages);
        clickChild(R.id.mIrlListView);
        ResourceImageDetail image = (ResourceImageDetail) current(mActivity);
        TouchImageView picture = image.getView().findViewById(R.id.ivRidImage);
        assertNotNull(picture.getDrawable());
        // An image opens fitted. The first double tap must widen the drawn picture, and the second
        // must bring it back to within 0.01 px of the fitted width.
        float fitted = shownWidth(picture);
        doubleTap(picture);
        assertTrue(shownWidth(picture) > fitted);
        doubleTap(picture);
        assertEquals(fitted, shownWidth(picture), 0.01f);

        // Two backs leave the detail and its list, returning to the hub for the next entry.
        back(2);
        openFromMenu(R.id.mTvFrFigures);
        clickChild(R.id.mIflListView);
        assertTrue(current(mActivity) instanceof ResourceImageDetail);

        back(2);
        openFromMenu(R.id.mTvFrAudio);
        clickChild(R.id.mIalListView);
        assertTrue(current(mActivity) instanceof ResourceAudioDetailFragment);

        back(2);
        openFromMenu(R.id.mTvFrTables);
        clickChild(R.id.ElRtlTables);
        assertTrue(current(mActivity) instanceof ResourceTableDetail);
        String page = shadowOf((WebView) current(mActivity).getView().findViewById(R.id.wvFcwWebVw)).getLastLoadedUrl();
        // The table page must be a file under MSDProfessionalFR whose name starts with t, with
        // ?src=tables and a #tab- anchor.
        assertTrue(page, page.contains("MSDProfessionalFR/t") && page.contains("?src=tables#tab-"));
        // Equal first and last indexes mean ?src= appears only once, which rules out a doubled
        // query.
        assertEquals(page, page.indexOf("?src="), page.lastIndexOf("?src="));
    }

    @Test
    public void anAudioIsPlayedByAViewerThatTheFileProviderHandsItTo() {
        openFromMenu(R.id.mTvFrAudio);
        clickChild(R.id.mIalListView);
        // The detail's audioPath argument names the file that the provider must describe.
        File audio = new File(current(mActivity).getArguments().getString("audioPath"));
        current(mActivity).getView().findViewById(R.id.ivRidAudio).performClick();
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The viewer can read the content URI only through this read grant.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", play.getData().getScheme());
        // The URI must use the app's provider authority, not a file path.
        assertEquals("com.mivonia.professionalFrench.provider", play.getData().getAuthority());
        // The manifest's provider answers for it with the file's name and size.
        try (Cursor file = mActivity.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider's name and size must match the real file's name and length in bytes.
            assertEquals(audio.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(audio.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /**
     * Printing draws the page into a bitmap and hands it to the PrintManager through PrintHelper.
     * The test host has no print service (no shadow of it in Robolectric 4.18.1), so the
     * PrintManager only logs that printing is not available; no print job can be seen.
     */
    @Test
    public void printingAnImageDrawsThePageAndReachesThePrintManager() {
        openFromMenu(R.id.mTvFrImages);
        clickChild(R.id.mIrlListView);
        View page = current(mActivity).getView();
        // Tapping the print button starts the draw-and-print sequence described above.
        page.findViewById(R.id.mIvLcPrint).performClick();
        idle(mActivity);
        // The location list is shown again only once the page was drawn and compressed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mLLLocation).getVisibility());
        // Only the first log entry under the PrintManager tag is checked.
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void labValueAndLabTestListsOpenTheirPages() {
        openFromMenu(R.id.mTvFrNormalLabValues);
        ListView values = current(mActivity).getView().findViewById(R.id.mInvlListView);
        assertTrue(values.getAdapter().getCount() > 0);
        // Opens the first lab value, which must load an .html page under MSDProfessionalFR.
        values.performItemClick(null, 0, 0);
        idle(mActivity);
        String page = shadowOf((WebView) ((LabValuesDetailFragment) current(mActivity)).getView().findViewById(R.id.lab_detail_page)).getLastLoadedUrl();
        assertTrue(page, page.endsWith(".html") && page.contains("MSDProfessionalFR/"));

        back(2);
        openFromMenu(R.id.mTvFrLabtest);
        clickChild(R.id.calculators_list);
        WebView test = ((ResourceLabTestDetailFragment) current(mActivity)).getView().findViewById(R.id.calculator_page);
        // The lab test page must be an existing app asset, not a content file.
        assertAsset(shadowOf(test).getLastLoadedUrl());
        // Links between pages are rewritten to their "-en.html" form, which must be there too.
        shadowOf(test).getWebViewClient().shouldOverrideUrlLoading(test, "file:///android_asset/unites.html");
        // The rewritten link must also name an existing asset.
        assertAsset(shadowOf(test).getLastLoadedUrl());
    }

    @Test
    public void aCalculatorPageLoadsItsComputingAsset() {
        openFromMenu(R.id.mTvFrCalculator);
        clickChild(R.id.calculators_list);
        WebView calculator = ((CalculatorWebViewFragment) current(mActivity)).getView().findViewById(R.id.calculator_page);
        // The page's own script does the computing, so JavaScript must be enabled.
        assertTrue(calculator.getSettings().getJavaScriptEnabled());
        String url = shadowOf(calculator).getLastLoadedUrl();
        // assertAsset fails if the page is not among the app assets and returns its html for the
        // checks below.
        String html = assertAsset(url);
        // The page's button calls a function of the page that writes the result.
        Matcher call = Pattern.compile("onclick=\"(\\w+)\\(\\)\"").matcher(html);
        assertTrue(call.find());
        // With DOTALL, .*? crosses lines, and the lazy match stops at the first newline followed
        // by }, the closing brace at column 0. For "function calc() {\n  x();\n}", group 1 is the
        // body "\n  x();".
        Matcher body = Pattern.compile("function " + call.group(1) + "\\(\\)\\s*\\{(.*?)\\n\\}", Pattern.DOTALL).matcher(html);
        assertTrue(body.find());
        // The body must both find the resultat element and set its textContent.
        assertTrue(body.group(1).contains("getElementById('resultat')") && body.group(1).contains("textContent"));
        // Its topic locations come from calculators.json.
        RecyclerView locations = current(mActivity).getView().findViewById(R.id.location_listview);
        assertTrue(locations.getAdapter().getItemCount() > 0);

        // The disclaimer and units links must also resolve to existing assets.
        shadowOf(calculator).getWebViewClient().shouldOverrideUrlLoading(calculator, "file:///android_asset/disclaimer.html");
        assertAsset(shadowOf(calculator).getLastLoadedUrl());
        shadowOf(calculator).getWebViewClient().shouldOverrideUrlLoading(calculator, "file:///android_asset/unites.html");
        assertAsset(shadowOf(calculator).getLastLoadedUrl());
    }

    @Test
    public void nextAfterACalculatorOpensTheCalculatorAgain() {
        openFromMenu(R.id.mTvFrCalculator);
        clickChild(R.id.calculators_list);
        // Records the calculator's URL so the page opened by next can be compared with it.
        String url = shadowOf((WebView) current(mActivity).getView().findViewById(R.id.calculator_page)).getLastLoadedUrl();
        // One back returns to the calculators list, whose next button must reopen the same
        // calculator page.
        back(1);
        openFromMenu(R.id.mIvBmbNext);
        assertTrue(current(mActivity) instanceof CalculatorWebViewFragment);
        assertEquals(url, shadowOf((WebView) current(mActivity).getView().findViewById(R.id.calculator_page)).getLastLoadedUrl());
    }

    @Test
    public void abbreviationsOpen_andAFavouriteAddedThereShowsAmongTheFavourites() {
        openFromMenu(R.id.mTvFrAbbreviations);
        CommonWebView page = (CommonWebView) current(mActivity);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.wvCommonWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("MSDProfessionalFR/abbreviations.html"));
        // The abbreviations page hides its share button.
        assertEquals(View.GONE, page.getView().findViewById(R.id.mIvBmbShare).getVisibility());
        // Adds the abbreviations page to the resource favourites.
        page.getView().findViewById(R.id.mIvBmbFavorite).performClick();
        String title = mActivity.getString(R.string.abbreviations);

        drawer(mActivity, R.id.nav_favorites);
        // The resources entry of the favourites screen opens FavResourcesFragment.
        current(mActivity).getView().findViewById(R.id.mRlresources).performClick();
        idle(mActivity);
        assertTrue(current(mActivity) instanceof FavResourcesFragment);
        RecyclerView list = current(mActivity).getView().findViewById(R.id.listview);
        // Exactly one resource favourite exists, stored with the abbreviations label as both its
        // topic name and its category name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(title, StorageUtil.getInstance(mActivity).getListString("resourceTopicName_fav").get(0));
        assertEquals(title, StorageUtil.getInstance(mActivity).getListString("resourceCategoryName_fav").get(0));
    }

    @Test
    public void theAbbreviationsLinkOpensTheConversionTable_whoseFavouriteReopensFromTheHubAndAHomeSlot() {
        openFromMenu(R.id.mTvFrAbbreviations);
        WebView abbreviations = current(mActivity).getView().findViewById(R.id.wvCommonWebView);
        String page = shadowOf(abbreviations).getLastLoadedUrl();
        // Reads the loaded file itself to prove that the abbreviations page links to ctable.html
        // by a relative address.
        assertTrue(ContentTestSupport.read(new File(Uri.parse(page).getPath())).contains("<a href=\"ctable.html\">"));
        // The client must claim the ctable link (return true) and open the conversion table inside
        // the app.
        assertTrue(shadowOf(abbreviations).getWebViewClient().shouldOverrideUrlLoading(abbreviations, page.replace("abbreviations.html", "ctable.html")));
        idle(mActivity);
        assertConversionTable(mActivity);
        current(mActivity).getView().findViewById(R.id.mIvBmbFavorite).performClick();

        drawer(mActivity, R.id.nav_favorites);
        openFromMenu(R.id.mRlresources);
        RecyclerView list = current(mActivity).getView().findViewById(R.id.listview);
        // Measuring and laying out at 1080×1920 makes the RecyclerView bind its rows; without a
        // layout, findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mLlTopic).performClick();
        idle(mActivity);
        assertConversionTable(mActivity);

        // A new home start lets the stored favourite be put into slot 1 through the chooser;
        // tapping the filled slot must then open the same table.
        HomeActivity home = startHome();
        home.findViewById(R.id.mFavoriteItem1).performClick();
        idle(home);
        ((ListView) home.findViewById(R.id.home_favorite_list)).performItemClick(null, 0, 0);
        idle(home);
        home.findViewById(R.id.mFavoriteItem1).performClick();
        idle(home);
        assertConversionTable(home);
    }

    @Test
    public void aQuizOpensItsPage_andAnOutsideLinkOpensItsTopic() throws InterruptedException {
        // Leaving the quiz list before its answer comes back is safe.
        current(mActivity).getView().findViewById(R.id.mTvFrQuizzes).performClick();
        // executePendingTransactions on the framework FragmentManager commits the quiz screen at
        // once, without running the looper.
        mActivity.getFragmentManager().executePendingTransactions();
        assertTrue(current(mActivity) instanceof ResourceQuizFragment);
        leaveBeforeTheAnswer();
        assertTrue(current(mActivity) instanceof ResourceFragment);

        openFromMenu(R.id.mTvFrQuizzes);
        // Polls until the quiz list has an adapter; only then can clickChild read its groups.
        ContentTestSupport.waitFor(() -> ((ExpandableListView) current(mActivity).getView().findViewById(R.id.mIRqlListView)).getExpandableListAdapter() != null);
        idle(mActivity);
        clickChild(R.id.mIRqlListView);
        QuizzesQuestionFragment quiz = (QuizzesQuestionFragment) current(mActivity);
        WebView page = quiz.getView().findViewById(R.id.mWvRqlWView);
        // A quiz page is loaded from the network address rather than from a local file.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://quiz-"));

        // A manual link whose page the lookup knows must open TopicsFragment for topic t120101.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.manuels.example/fr/professional/insuffisance-cardiaque.html");
        ContentTestSupport.waitFor(() -> current(mActivity) instanceof TopicsFragment);
        assertEquals("t120101", current(mActivity).getArguments().getString("topicId"));

        // A link the lookup doesn't know is offered outside the app: the link that was tapped.
        String unknown = "https://www.manuels.example/fr/professional/inconnu.html";
        // Keeps the current latest dialog, so the wait below ends only when a new one has been
        // shown.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unknown);
        ContentTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The new dialog must ask to proceed outside the app.
        assertEquals(mActivity.getString(R.string.proceed_outside_app), ContentTestSupport.dialogMessage());
        ContentTestSupport.clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(unknown, shadowOf(mActivity).getNextStartedActivity().getDataString());

        // So is leaving a quiz page before its link's look-up answers.
        back(1);
        assertTrue(current(mActivity) instanceof QuizzesQuestionFragment);
        // The unknown link is tapped again and the page is left before its lookup answers.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unknown);
        leaveBeforeTheAnswer();
        assertTrue(current(mActivity) instanceof ResourceQuizFragment);
    }

    @Test
    public void nextAfterA3DModelOpensTheModelAgain() {
        openFromMenu(R.id.mTvFr3DModel);
        clickChild(R.id.mIRqlListView);
        assertTrue(current(mActivity) instanceof Resource3DModelDetail);
        // Back to the 3D model list, whose next button must reopen a 3d-models page.
        back(1);
        current(mActivity).getView().findViewById(R.id.mIvBmbNext).performClick();
        idle(mActivity);
        Resource3DModelDetail detail = (Resource3DModelDetail) current(mActivity);
        assertTrue(shadowOf((WebView) detail.getView().findViewById(R.id.lab_detail_page)).getLastLoadedUrl().contains("3d-models"));
    }

    // ---- helpers ----

    private void openFromMenu(int entry) {
        // Taps the view with this id inside the current fragment, then idles so the transaction
        // and any posted work finish before the next step.
        current(mActivity).getView().findViewById(entry).performClick();
        idle(mActivity);
    }

    /**
     * Each back press is idled on its own, so every pop is completed before the next one.
     */
    private void back(int times) {
        for (int i = 0; i < times; i++) {
            mActivity.onBackPressed();
            idle(mActivity);
        }
    }

    /** Leaves the screen at once, then runs the answer that its pending request posts. */
    private void leaveBeforeTheAnswer() throws InterruptedException {
        // Back plus executePendingTransactions removes the screen at once, before any background
        // answer can arrive.
        mActivity.onBackPressed();
        mActivity.getFragmentManager().executePendingTransactions();
        // Sleeps in 10 ms steps while the main looper stays idle, that is until the pending
        // request posts its answer. The 20 s bound keeps an answer that never comes from hanging
        // the test.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Runs the posted answer against a screen that has already been left.
        idle(mActivity);
    }

    /** Taps the first item of the first group that has one. */
    private void clickChild(int listId) {
        ExpandableListView list = current(mActivity).getView().findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Skips leading empty groups: with group 0 empty and group 1 holding three items, group
        // ends at 1 and the first of those items is tapped.
        int group = 0;
        while (adapter.getChildrenCount(group) == 0) {
            group++;
        }
        // The group is expanded first so that its child rows exist in the list.
        list.expandGroup(group);
        idle(mActivity);
        ContentTestSupport.clickChild(list, group, 0);
        idle(mActivity);
    }

    private void doubleTap(View view) {
        // Two down-up pairs at the same point (40, 40), 150 ms apart, are close enough in time and
        // place to count as a double tap under the platform's default double-tap timeout.
        long t = SystemClock.uptimeMillis();
        float x = 40, y = 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The width the picture is drawn at. */
    private static float shownWidth(TouchImageView view) {
        // Maps the drawable's own bounds through the current image matrix. A matrix scaling by 2
        // turns a drawable 100 px wide into 200 px, so the width grows with zoom.
        RectF bounds = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(bounds);
        return bounds.width();
    }

    private static void assertConversionTable(HomeActivity activity) {
        CommonWebView table = (CommonWebView) current(activity);
        // The conversion table is recognised by its parent argument and by the ctable.html file it
        // loaded.
        assertEquals(activity.getString(R.string.conversion), table.getArguments().getString("parent"));
        String url = shadowOf((WebView) table.getView().findViewById(R.id.wvCommonWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("MSDProfessionalFR/ctable.html"));
    }

    /** Reads the app asset a file:///android_asset/ address names; fails if it is not there. */
    private String assertAsset(String url) {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = mActivity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any failure to open or read the asset becomes an AssertionError that names the URL,
            // including an empty file, for which Scanner.next throws.
            throw new AssertionError("missing asset " + url, e);
        }
    }
}
