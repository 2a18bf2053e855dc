/*
 * Drives the app through Robolectric from HomeActivity and SearchActivity, and asserts which
 * screen, text, stored value or started intent each user action leads to. Every test runs on the
 * content installed in setUp, with the default time zone forced to UTC and put back in tearDown.
 * Most tests start the home screen with startHome and act on views or drawer items. They then idle
 * or click the latest dialog before checking current(activity). The rating tests share ratePrompt,
 * which writes the rating counters into StorageUtil before a start and returns the prompt that
 * showed. searchAndOpen, rowTitle and readJson read the search rows and the installed JSON files
 * that the assertions compare against.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.clickLatestDialog;
import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.read;
import static com.mivonia.professionalFrench.ContentTestSupport.shownAlert;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.about.ContributorsWebView;
import com.mivonia.professionalFrench.ui.about.FAQFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoritesFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.home.HomeFragment;
import com.mivonia.professionalFrench.ui.homeFavoriteFragment.HomeFavoriteFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.otherlanuguages.AppListFragement;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.search.AlphabetFragment;
import com.mivonia.professionalFrench.ui.search.SearchActivity;
import com.mivonia.professionalFrench.ui.settings.SettingFragment;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 1-5, 10 and 31, each from the start (HomeActivity) on the stand-in's content. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The Robolectric application, set in setUp before each test and used to read strings and
     * reach the storage.
     */
    private Context context;
    /**
     * Storage shared with the app under test: tests seed lists and counters in it before startHome
     * and read back what the app wrote.
     */
    private StorageUtil store;

    /**
     * Default time zone found in setUp, so tearDown can restore it and the UTC switch does not
     * leak into other test classes.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        // Day counts are taken between local midnights; UTC keeps them whole days.
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        // Installed before StorageUtil is fetched and before any activity starts, so the screens
        // and the readJson helper find the content files.
        ContentTestSupport.installContent(context);
        store = StorageUtil.getInstance(context);
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failing test, so the JVM default zone is put back in every
        // case.
        TimeZone.setDefault(mTimeZone);
    }

    /**
     * A fresh start with nothing stored shows HomeFragment, all three favourite slots offering to
     * add a favourite, an empty toolbar title and the visible sync text.
     */
    @Test
    public void startShowsTheHomeScreen() {
        HomeActivity activity = startHome();
        assertTrue(current(activity) instanceof HomeFragment);
        assertEquals(context.getString(R.string.medical_topics), text(activity, R.id.mTvCmTopics));
        for (int slot : new int[]{R.id.mFavoriteItem1, R.id.mFavoriteItem2, R.id.mFavoriteItem3}) {
            assertEquals(context.getString(R.string.add_favourites), text(activity, slot));
        }
        assertEquals("", text(activity, R.id.toolbartext));
        assertTrue(activity.findViewById(R.id.sync_text).isShown());
        // The drawer menu has more entries than the twelve the next test visits, rate_app among
        // them.
        assertEquals(14, ((NavigationView) activity.findViewById(R.id.nav_view3)).getMenu().size());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // LinkedHashMap keeps insertion order, so the items are visited in exactly this order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_med_topics, SectionFragment.class);
        screens.put(R.id.nav_videos, VideoFragment.class);
        screens.put(R.id.nav_calculators, CalculatorsFragment.class);
        screens.put(R.id.nav_resources, ResourceFragment.class);
        // NewsFragment shows the news page by handing it to the web view screen.
        screens.put(R.id.nav_news, ContributorsWebView.class);
        screens.put(R.id.nav_favorites, FavoritesFragment.class);
        screens.put(R.id.nav_about, AboutHomeFragment.class);
        screens.put(R.id.nav_aboutFAQ, FAQFragment.class);
        screens.put(R.id.nav_sync, SyncNowFragment.class);
        screens.put(R.id.nav_other_languages, AppListFragement.class);
        screens.put(R.id.nav_contentSettings, SettingFragment.class);
        screens.put(R.id.nav_home, HomeFragment.class);
        HomeActivity activity = startHome();
        NavigationView drawer = activity.findViewById(R.id.nav_view3);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // Each item is chosen from whatever screen the previous one left open, so this also
            // checks moving between screens, not only moving from home.
            drawer(activity, screen.getKey());
            assertTrue(screen.getValue().getSimpleName() + " opened, not " + current(activity),
                    screen.getValue().isInstance(current(activity)));
        }

        // The header goes home from any screen; the Facebook link opens the browser after a confirmation.
        drawer(activity, R.id.nav_news);
        // Header view 0 of the drawer is clicked from the news screen and must bring back
        // HomeFragment.
        drawer.getHeaderView(0).findViewById(R.id.headerRL).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof HomeFragment);
        activity.findViewById(R.id.ivAmFacebook).performClick();
        // The link first shows a confirmation dialog; only its positive button leads to the VIEW
        // intent checked next.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("facebook.com"));

        // Rate the app asks first, then opens the store page of this app.
        drawer.getMenu().performIdentifierAction(R.id.rate_app, 0);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Confirming the drawer's rate prompt leaves the count at 4, the value the last case of
        // the later-round test treats as past the limit where the prompt stops showing.
        assertEquals(4, store.getInt("dilog_open_count"));
    }

    @Test
    public void searchFindsATopicAndOpensIt() {
        // The first topic of allchapterstopics.json is the one searched for and opened.
        JsonObject topic = topics().get(0).getAsJsonObject();
        String title = topic.get("title").getAsString();
        HomeActivity home = startHome();
        home.findViewById(R.id.mSearch).performClick();
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        // Tapping search starts SearchActivity rather than opening it in place; this intent is
        // what builds the search activity below.
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        // The query is the first six characters of the title; Math.min keeps a shorter title from
        // throwing, so a four-letter title is searched whole (min(4, 6) = 4).
        Intent result = searchAndOpen(search, title.substring(0, Math.min(title.length(), 6)), title);
        // The result intent names its kind and the topic id, which HomeActivity uses to pick the
        // screen to show.
        assertEquals("topics", result.getStringExtra("SearchActivity"));
        assertEquals(topic.get("topicId").getAsString(), result.getStringExtra("topicId"));
        // Ligatures are matched as their letters.
        searchAndOpen(search, "oedeme", "Œdème des membres inférieurs");

        // Starting home with the result intent must land directly on TopicsFragment, named after
        // the title.
        HomeActivity shown = startHome(result);
        assertTrue(current(shown) instanceof TopicsFragment);
        assertEquals(title, current(shown).getArguments().getString("topicName"));
    }

    @Test
    public void searchOpensACalculatorFromTheContent() {
        // The first calculator of calculators.json; its entries use the keys Title and FileName.
        JsonObject calculator = readJson("calculators.json").get(0).getAsJsonObject();
        String title = calculator.get("Title").getAsString();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The upper-cased title still finds the calculator, so the search matches regardless of
        // case.
        Intent result = searchAndOpen(search, title.toUpperCase(), title);
        assertEquals("calculators", result.getStringExtra("SearchActivity"));
        // The "calculators" result routes HomeActivity straight to the calculator web view, with
        // the title as its TopicName argument.
        HomeActivity shown = startHome(result);
        assertTrue(current(shown) instanceof CalculatorWebViewFragment);
        assertEquals(title, current(shown).getArguments().getString("TopicName"));
    }

    @Test
    public void atozListsEveryTopicInOrderAndOpensOne() {
        JsonArray topics = topics();
        HomeActivity activity = startHome();
        // The A to Z button replaces the home screen with AlphabetFragment in the same activity.
        activity.findViewById(R.id.alphabet_button).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof AlphabetFragment);

        ListView list = activity.findViewById(R.id.alphabet_topics);
        List<String> shown = new ArrayList<>();
        int firstTopicRow = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows with a null adapter item are not topics and are skipped. firstTopicRow keeps
            // the position of the first real topic, so the click below lands on a topic.
            if (list.getAdapter().getItem(i) != null) {
                shown.add(rowTitle(list, i));
                firstTopicRow = firstTopicRow < 0 ? i : firstTopicRow;
            }
        }
        // The list has as many topic rows as the JSON file has topics.
        assertEquals(topics.size(), shown.size());
        List<String> sorted = new ArrayList<>(shown);
        Collator collator = Collator.getInstance(Locale.FRENCH);
        // At PRIMARY strength accents and case are ignored, so "Été" and "ete" compare equal.
        // Because List.sort is stable, the shown order must already be the French order.
        collator.setStrength(Collator.PRIMARY);
        sorted.sort(collator);
        assertEquals(sorted, shown);

        // The row position is passed both as position and as id.
        list.performItemClick(null, firstTopicRow, firstTopicRow);
        idle(activity);
        assertTrue(current(activity) instanceof TopicsFragment);
        // The first topic row carries the first shown title, so the opened topic must have that
        // name.
        assertEquals(shown.get(0), current(activity).getArguments().getString("topicName"));
    }

    @Test
    public void atozFromSearchReturnsToSearchOnSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search_atoz).performClick();
        // The A to Z button of search starts HomeActivity with PopOnSearch set to true.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("PopOnSearch", false));

        HomeActivity atoz = startHome(intent);
        assertTrue(current(atoz) instanceof AlphabetFragment);
        // Advances the main looper by 200 ms, so work the start posts with a delay has run before
        // the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Toolbar toolbar = atoz.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.search1, 0);
        // With PopOnSearch, choosing search finishes this activity instead of starting a new
        // SearchActivity.
        assertTrue(atoz.isFinishing());
        assertNull(shadowOf(atoz).getNextStartedActivity());
    }

    @Test
    public void aHomeSlotIsSetOpenedAndCleared() {
        JsonObject topic = topics().get(0).getAsJsonObject();
        String title = topic.get("title").getAsString();
        // The four favourite lists are parallel: index 0 of each describes the same favourite, so
        // each is seeded with exactly one entry.
        store.putListString("medicalTopicName_fav", new ArrayList<>(Arrays.asList(title)));
        store.putListString("medicalTopicUrl_fav", new ArrayList<>(Arrays.asList(topic.get("topicId").getAsString())));
        store.putListString("medicalSectionName_fav", new ArrayList<>(Arrays.asList("section")));
        store.putListString("medicalChapterName_fav", new ArrayList<>(Arrays.asList("chapter")));

        HomeActivity activity = startHome();
        // Tapping an empty slot opens HomeFavoriteFragment, which lists the stored favourites; the
        // one seeded entry gives one row.
        activity.findViewById(R.id.mFavoriteItem1).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof HomeFavoriteFragment);
        ListView choices = activity.findViewById(R.id.home_favorite_list);
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        idle(activity);

        assertTrue(current(activity) instanceof HomeFragment);
        assertEquals(title, text(activity, R.id.mFavoriteItem1));
        // The choice is persisted under Favorite1, with its type set to the medical topics label.
        Favorite1Items stored = (Favorite1Items) store.getObject("Favorite1", Favorite1Items.class);
        assertEquals(context.getString(R.string.medical_topics), stored.getType());
        // Once filled, the same slot opens the topic instead of the chooser.
        activity.findViewById(R.id.mFavoriteItem1).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof TopicsFragment);
        assertEquals(title, current(activity).getArguments().getString("topicName"));

        // A new start still shows the slot; a long press and yes clear it.
        HomeActivity again = startHome();
        assertEquals(title, text(again, R.id.mFavoriteItem1));
        View delete = again.findViewById(R.id.mIvFavoriteItem1);
        // The delete icon stays hidden until the slot is long-pressed.
        assertFalse(delete.isShown());
        again.findViewById(R.id.mFavoriteItem1).performLongClick();
        assertTrue(delete.isShown());
        delete.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.add_favourites), text(again, R.id.mFavoriteItem1));
        // Clearing keeps a Favorite1 object stored but sets its name to null, so readers must
        // check the name, not only whether the object exists.
        Favorite1Items cleared = (Favorite1Items) store.getObject("Favorite1", Favorite1Items.class);
        assertNull(cleared.getName());
    }

    @Test
    public void aCalculatorShortcutInASlotOpensTheCalculator() {
        JsonObject calculator = readJson("calculators.json").get(0).getAsJsonObject();
        String title = calculator.get("Title").getAsString();
        // Seeds the shortcut lists, not the _fav ones, with a calculator whose url is its FileName
        // and whose section and chapter are the resources and clinical calculators labels.
        store.putListString("medicalTopicName_shortcuts", new ArrayList<>(Arrays.asList(title)));
        store.putListString("medicalTopicUrl_shortcuts", new ArrayList<>(Arrays.asList(calculator.get("FileName").getAsString())));
        store.putListString("medicalSectionName_shortcuts", new ArrayList<>(Arrays.asList(context.getString(R.string.resources))));
        store.putListString("medicalChapterName_shortcuts", new ArrayList<>(Arrays.asList(context.getString(R.string.clinical_calculators))));

        HomeActivity activity = startHome();
        // The second slot's chooser lists the seeded shortcut as row 0.
        activity.findViewById(R.id.mFavoriteItem2).performClick();
        idle(activity);
        ((ListView) activity.findViewById(R.id.home_favorite_list)).performItemClick(null, 0, 0);
        idle(activity);
        // The second tap is on the now filled slot and must open the calculator, with the FileName
        // as its calculatorUrl argument.
        activity.findViewById(R.id.mFavoriteItem2).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof CalculatorWebViewFragment);
        assertEquals(calculator.get("FileName").getAsString(), current(activity).getArguments().getString("calculatorUrl"));
    }

    @Test
    public void ratePromptNeedsTenOpensAndFourteenDays() {
        // Nine recorded opens plus this start make ten, and the stored date is fourteen days back,
        // so the first round prompts. Showing it raises dilog_open_count from 0 to 1.
        assertNotNull(ratePrompt(0, 9, 14, 0));
        assertEquals(1, store.getInt("dilog_open_count"));
    }

    @Test
    public void ratePromptWaitsBeforeFourteenDaysOrTenOpens() {
        // Thirteen days with ten opens stays silent, and so does thirty days with only nine opens
        // counting this one: both conditions are needed.
        assertNull(ratePrompt(0, 9, 13, 0));
        assertNull(ratePrompt(0, 8, 30, 0));
    }

    @Test
    public void ratePromptAfterLaterWaitsTwentyNineDaysAndStopsAfterThreeShowings() {
        // In round 1 the open count is 0 and does not matter: 28 days is too soon and 29 shows the
        // prompt. Round 2 does not show even after 365 days, and a count of 4 stops round 0 with
        // every other condition met.
        assertNull(ratePrompt(1, 0, 28, 0));
        assertNotNull(ratePrompt(1, 0, 29, 0));
        assertNull(ratePrompt(2, 0, 365, 0));
        assertNull(ratePrompt(0, 20, 400, 4));
    }

    @Test
    public void ratePromptLaterStoresTheSecondRound() {
        // Twenty days and ten opens make a first-round prompt appear, so the negative button can
        // be pressed.
        androidx.appcompat.app.AlertDialog prompt = ratePrompt(0, 9, 20, 0);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing later moves to round 1 and adds one to the count (1 for the showing, then 2).
        // It also sets the stored date to today, which starts the 29-day wait.
        assertEquals(1, store.getInt("rate_the_app_flag"));
        assertEquals(2, store.getInt("dilog_open_count"));
        // SimpleDateFormat formats in the default zone, set to UTC by setUp, so today's date
        // string is stable for this run.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), store.getString("app_open_date"));
    }

    @Test
    public void otherLanguagesOpenTheStorePageAfterAConfirmation() {
        HomeActivity activity = startHome();
        drawer(activity, R.id.nav_other_languages);
        RecyclerView languages = activity.findViewById(R.id.other_languages_list);
        RecyclerView related = activity.findViewById(R.id.related_apps_list);
        // Seven language apps and eight related apps are listed.
        assertEquals(7, languages.getAdapter().getItemCount());
        assertEquals(8, related.getAdapter().getItemCount());
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first language starts nothing until the confirmation's positive button is
        // clicked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The VIEW intent opens the store page of the first language app.
        assertTrue(store.getDataString().contains("id=com.mivonia.professional&"));
    }

    /**
     * Starts the app with the rating state given (round, recorded opens before this one, days
     * since the stored date, prompts already counted); returns the rating prompt, or null when
     * none showed.
     */
    private androidx.appcompat.app.AlertDialog ratePrompt(int flag, int opensBefore, int daysAgo, int dialogCount) {
        // Clears dialogs from earlier starts so only this start's prompt can be found, which lets
        // one test call ratePrompt several times.
        ShadowDialog.reset();
        store.setInt("rate_the_app_flag", flag);
        store.setInt("app_open_count", opensBefore);
        store.setInt("dilog_open_count", dialogCount);
        // The date is written as dd/MM/yyyy, the pattern the app itself stores after "later".
        store.setString("app_open_date", ContentTestSupport.daysAgo(daysAgo, "dd/MM/yyyy"));
        startHome();
        // The prompt is found by its title string, so other dialogs shown at start are ignored.
        return shownAlert(context.getString(R.string.title_rate_the_app));
    }

    /** Types the query into the search field and taps the result titled title; returns the intent it starts. */
    private Intent searchAndOpen(SearchActivity search, String query, String title) {
        ((TextView) search.findViewById(R.id.search_text)).setText(query);
        // The results are read right after setText, with no idle step in between.
        ListView results = search.findViewById(R.id.search_results);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Every row is compared by exact title, so a query that matches several rows still
            // opens only the wanted one.
            if (rowTitle(results, i).equals(title)) {
                results.performItemClick(null, i, i);
                return shadowOf(search).getNextStartedActivity();
            }
        }
        // Names both the query and the title, so a failure shows which search found nothing
        // usable.
        throw new AssertionError("no result " + title + " for " + query);
    }

    private static String rowTitle(ListView list, int position) {
        // Builds a fresh row view for the position instead of using a laid-out child, so rows that
        // are not on screen can be read too.
        return text(list.getAdapter().getView(position, null, list), R.id.item_title);
    }

    private static JsonArray topics() {
        return readJson("allchapterstopics.json");
    }

    private static JsonArray readJson(String name) {
        // Content files sit under MSDProfessionalFR/Json in the app's files directory. Each must
        // hold a top-level JSON array, because getAsJsonArray throws on anything else.
        return JsonParser.parseString(read(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/Json/" + name))).getAsJsonArray();
    }
}
