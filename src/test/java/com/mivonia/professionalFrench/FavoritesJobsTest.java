/*
 * Robolectric tests of the favourites hub, driven through a HomeActivity started fresh for each
 * test after the content pack is installed. Each test either taps the favourite icon on a detail
 * fragment or writes the parallel favourite lists straight into StorageUtil. It then opens the hub
 * from the drawer and checks counters, list rows, back-stack entry names and the stored lists. The
 * helpers at the end add fragments under named back-stack entries, lay out the current
 * RecyclerView so its view holders exist, and drive swipes through SimpleItemTouchHelperCallback
 * and the confirmation dialog it shows. Static state in the fragments, such as
 * FavNewsFragment.getBundle and FavoritesFragment.getNextBundle, is read back after navigation.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavCalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavNewsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.favorites.FavVideosFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoriteMedicalWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoritesFragment;
import com.mivonia.professionalFrench.ui.helper.ItemTouchHelperAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.news.NewsDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceLabTestDetailFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Favourites (job 24), shortcuts (job 25) and news favourites (job 26), from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

    /**
     * The article the news tests favourite; the shortcut test appends "a", "b" and "c" to it to
     * get three distinct URLs.
     */
    private static final String NEWS_URL = "https://www.medref.example/fr/professional/news/article-1";
    private static final String NEWS_NAME = "Une actualité";

    /**
     * Set again in setUp for each test, so no view or fragment carries over from another test.
     */
    private HomeActivity activity;
    private StorageUtil store;

    /**
     * The order matters: content must be installed before HomeActivity starts, and the store is
     * taken from the started activity.
     */
    @Before
    public void setUp() {
        // Robolectric's MediaPlayer stands in for playback; calls in a wrong state fail as on a device.
        VideoPlayFragment.mediaPlayer = null;
        // Every media source reports a 60000 ms duration and no preparation delay, so playback can
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Installs the pack through DownloadActivity, as the app does, so HomeActivity finds the
        // flags of an installed pack.
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        activity = startHome();
        store = StorageUtil.getInstance(activity);
    }

    @Test
    public void calculatorFavouriteShowsInHubOpensAndIsDeletedBySwipe() {
        // The back-stack name "calculator" is what the calculator fragment is opened under here;
        // opening it from the favourites list later pushes "favoriteCalculatorFragment" instead.
        open(new CalculatorWebViewFragment(), args("calculatorUrl", "imc.html", "TopicName", "Indice de masse corporelle (IMC)"), "calculator");
        current(activity).getView().findViewById(R.id.mIvLcFavorite).performClick();

        openHub();
        assertEquals("1", text(activity, R.id.mCalculatorscounter));
        click(R.id.mRlCalculators);
        assertTrue(current(activity) instanceof FavCalculatorsFragment);

        row(0).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof CalculatorWebViewFragment);
        assertEquals("Indice de masse corporelle (IMC)", current(activity).getArguments().getString("TopicName"));
        assertEquals("favoriteCalculatorFragment", topEntry());

        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof FavCalculatorsFragment);
        // Cancelling the swipe dialog keeps the favourite; only the positive button clears both
        // the name and the URL lists and brings the count to 0.
        swipe(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, store.getListString("calculatorsTopicName_fav").size());
        swipe(0, DialogInterface.BUTTON_POSITIVE);
        assertTrue(store.getListString("calculatorsTopicName_fav").isEmpty());
        assertTrue(store.getListString("calculatorsTopicUrl_fav").isEmpty());
        assertEquals(0, HomeActivity.getCountValue());
    }

    @Test
    public void newsFavouriteIsListedOpensAndLeavesWhenRemovedOnTheArticle() {
        // NewsDetail loads the URL given as "mediaResponse" into its WebView, which the next
        // assertion reads back.
        open(new NewsDetail(), args("mediaResponse", NEWS_URL, "mediaName", NEWS_NAME), "homeFavoriteFragment");
        assertEquals(NEWS_URL, shadowOf((WebView) current(activity).getView().findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
        current(activity).getView().findViewById(R.id.mIvLcFavorite).performClick();
        // A favourite made on the article is stored under the news commentary category name.
        assertEquals(Arrays.asList(activity.getString(R.string.news_commentary)), store.getListString("newsCategoryName_fav"));

        openHub();
        assertEquals("1", text(activity, R.id.mNewsCounter));
        click(R.id.mRlnews);
        row(0).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof NewsDetail);
        assertEquals(NEWS_URL, shadowOf((WebView) current(activity).getView().findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
        // Opening a row leaves FavNewsFragment holding a bundle; after the favourite is removed
        // and the user goes back, that bundle is null.
        assertNotNull(FavNewsFragment.getBundle());

        // Removed on the article, the favourite is gone from the list it came from, and Next
        // no longer points at it.
        current(activity).getView().findViewById(R.id.mIvLcFavorite).performClick();
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof FavNewsFragment);
        assertNull(FavNewsFragment.getBundle());
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.mLFavList).getVisibility());
    }

    @Test
    public void labTestFavouriteOpensInTheFavouritePageAndNextReopensIt() {
        // A lab-test favourite reopens in FavoriteMedicalWebViewFragment, which loads the page
        // from the app's assets rather than the resource screen it was made on.
        open(new ResourceLabTestDetailFragment(), args("calculatorUrl", "Sodium.html", "TopicName", "Sodium"), "resourceFragment");
        current(activity).getView().findViewById(R.id.mIvLcFavorite).performClick();

        openHub();
        assertEquals("1", text(activity, R.id.mResourceCounter));
        click(R.id.mRlresources);
        row(0).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof FavoriteMedicalWebViewFragment);
        assertEquals("file:///android_asset/Sodium.html", shadowOf((WebView) current(activity).getView().findViewById(R.id.favorite_webview)).getLastLoadedUrl());

        // Previous returns to the resources list, and Next reopens the same page under the
        // "favoriteResourceFragment" entry.
        click(R.id.mIvBmbPrevious);
        assertTrue(current(activity) instanceof FavResourcesFragment);
        click(R.id.mIvBmbNext);
        assertTrue(current(activity) instanceof FavoriteMedicalWebViewFragment);
        assertEquals("favoriteResourceFragment", topEntry());
    }

    @Test
    public void shortcutsArePinnedMovedAndDeleted() {
        // Three news favourites are seeded directly; the category, name and URL lists are matched
        // by index.
        store.putListString("newsCategoryName_fav", Arrays.asList(activity.getString(R.string.news_commentary), activity.getString(R.string.news_commentary), activity.getString(R.string.news_commentary)));
        store.putListString("newsTopicName_fav", Arrays.asList("A", "B", "C"));
        store.putListString("newsTopicUrl_fav", Arrays.asList(NEWS_URL + "a", NEWS_URL + "b", NEWS_URL + "c"));
        openHub();
        click(R.id.mRlnews);
        // Tapping the star on each row adds it to the shortcuts in tap order, giving A, B, C.
        for (int i = 0; i < 3; i++) {
            row(i).findViewById(R.id.mFavorite_icon).performClick();
        }
        assertEquals(Arrays.asList("A", "B", "C"), store.getListString("medicalTopicName_shortcuts"));

        openHub();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content).getVisibility());
        // Pinning moves a shortcut to the top; only pinned shortcuts move when dragged.
        row(2).findViewById(R.id.mpin).performClick();
        row(2).findViewById(R.id.mpin).performClick();
        assertEquals(2, store.getInt("pinnedCount"));
        assertEquals(Arrays.asList("B", "C", "A"), store.getListString("medicalTopicName_shortcuts"));
        RecyclerView list = activity.findViewById(R.id.content);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter());
        // Both rows are pinned, so the move swaps them; the second move, from pinned B onto
        // unpinned A, leaves the order as it was.
        callback.onMove(list, holder(0), holder(1));
        assertEquals(Arrays.asList("C", "B", "A"), store.getListString("medicalTopicName_shortcuts"));
        callback.onMove(list, holder(1), holder(2));
        assertEquals(Arrays.asList("C", "B", "A"), store.getListString("medicalTopicName_shortcuts"));
        // The URL list is reordered together with the names.
        assertEquals(Arrays.asList(NEWS_URL + "c", NEWS_URL + "b", NEWS_URL + "a"), store.getListString("medicalTopicUrl_shortcuts"));

        // A home slot holding the swiped shortcut is cleared, whichever row was tapped last.
        Favorite1Items slot = new Favorite1Items();
        slot.setName("C");
        store.putObject("Favorite1", slot);
        swipe(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("B", "A"), store.getListString("medicalTopicName_shortcuts"));
        assertEquals(1, store.getInt("pinnedCount"));
        assertNull(store.getObject("Favorite1", Favorite1Items.class).getName());

        // A shortcut opens its page and is the one Next reopens.
        row(1).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof NewsDetail);
        assertEquals(NEWS_URL + "a", current(activity).getArguments().getString("mediaResponse"));
        assertEquals(activity.getString(R.string.news_commentary), FavoritesFragment.getNextBundle().getString("fragmentName"));

        // Pinning the top row of three unpinned shortcuts keeps the two below it.
        openHub();
        click(R.id.mRlnews);
        // The news favourites list is still A, B, C, so row 2 adds C to the shortcuts beside B and
        // A.
        row(2).findViewById(R.id.mFavorite_icon).performClick();
        openHub();
        // B is the one pinned shortcut; after the two taps on row 0 one shortcut is pinned and the
        // order is A, C, B.
        row(0).findViewById(R.id.mpin).performClick();
        row(0).findViewById(R.id.mpin).performClick();
        assertEquals(1, store.getInt("pinnedCount"));
        assertEquals(Arrays.asList("A", "C", "B"), store.getListString("medicalTopicName_shortcuts"));
    }

    @Test
    public void theHubsNextReopensTheCalculatorShortcutLastOpened() {
        open(new CalculatorWebViewFragment(), args("calculatorUrl", "imc.html", "TopicName", "Indice de masse corporelle (IMC)"), "calculator");
        current(activity).getView().findViewById(R.id.mIvLcFavorite).performClick();
        openHub();
        click(R.id.mRlCalculators);
        // Starring the calculator favourite makes it the hub's single shortcut, row 0 on the next
        // hub screen.
        row(0).findViewById(R.id.mFavorite_icon).performClick();

        openHub();
        row(0).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof CalculatorWebViewFragment);
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof FavoritesFragment);
        // Next on the hub reopens the shortcut opened last, with the same calculatorUrl argument.
        click(R.id.mIvBmbNext);
        assertTrue(current(activity) instanceof CalculatorWebViewFragment);
        assertEquals("imc.html", current(activity).getArguments().getString("calculatorUrl"));
    }

    @Test
    public void videoFavouriteNextReturnsThroughTheVideoFavouritesBackStackEntry() {
        // One video favourite is seeded directly so no player screen is needed to make it.
        store.putListString("videosCategoryName_fav", Arrays.asList(activity.getString(R.string.videos)));
        store.putListString("videosTopicName_fav", Arrays.asList("Auscultation cardiaque"));
        store.putListString("videosTopicUrl_fav", Arrays.asList("6100000000001"));
        openHub();
        click(R.id.mRlVideos);
        row(0).findViewById(R.id.mLlTopic).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof VideoPlayFragment);
        activity.onBackPressed();
        idle(activity);
        Fragment list = current(activity);
        assertTrue(list instanceof FavVideosFragment);

        // Next from the video list reopens the video under the "favoriteVideoFragment" entry.
        click(R.id.mIvBmbNext);
        assertTrue(current(activity) instanceof VideoPlayFragment);
        assertEquals("favoriteVideoFragment", topEntry());
        // Emptying the names list before going back makes the back step build a new
        // FavVideosFragment, with its bundle cleared and "favorites" on top of the stack.
        store.putListString("videosTopicName_fav", new ArrayList<String>());
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof FavVideosFragment);
        assertNotSame(list, current(activity));
        assertNull(FavVideosFragment.getBundle());
        assertEquals("favorites", topEntry());
    }

    /**
     * Chooses the favourites drawer item and checks the hub is the screen shown.
     */
    private void openHub() {
        drawer(activity, R.id.nav_favorites);
        assertTrue(current(activity) instanceof FavoritesFragment);
    }

    /**
     * The fragment is added, not replaced, so the screen below stays in the container, and
     * backStackName is what topEntry later reads.
     */
    private void open(Fragment fragment, Bundle bundle, String backStackName) {
        fragment.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).addToBackStack(backStackName).commit();
        idle(activity);
    }

    /**
     * Takes key and value pairs in order; an odd count fails on the last key with an index out of
     * range.
     */
    private static Bundle args(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * The callback is called directly with START, as a swipe would; the adapter is expected to
     * show a platform AlertDialog, whose button is then pressed and whose posts are run.
     */
    private void swipe(int position, int button) {
        RecyclerView list = recycler();
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter()).onSwiped(holder(position), ItemTouchHelper.START);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(activity);
    }

    /**
     * Favourite lists use listview; the hub's shortcut list uses content.
     */
    private RecyclerView recycler() {
        View view = current(activity).getView();
        RecyclerView list = view.findViewById(R.id.listview);
        return list != null ? list : (RecyclerView) view.findViewById(R.id.content);
    }

    /**
     * Without a measure and layout the RecyclerView binds no rows, so no holder would be found; a
     * fixed 1080 by 1920 size binds the rows that fit, and a row beyond that returns null.
     */
    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView list = recycler();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private View row(int position) {
        return holder(position).itemView;
    }

    private void click(int id) {
        current(activity).getView().findViewById(id).performClick();
        idle(activity);
    }

    /**
     * Name of the newest back-stack entry; with an empty stack getBackStackEntryAt(-1) fails.
     */
    private String topEntry() {
        int count = activity.getFragmentManager().getBackStackEntryCount();
        return activity.getFragmentManager().getBackStackEntryAt(count - 1).getName();
    }
}
