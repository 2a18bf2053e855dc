/*
 * Robolectric tests that walk the medical topics, a topic page's table of contents, the symptoms
 * list, the favourites toggle and video links from HomeActivity, checking the URL each web view
 * last loaded, the toolbar text and the stored data. setUp installs the content pack before every
 * test. openTopic drives the sections list, the chapters list and a topic or chapter click,
 * returning the TopicsFragment on top. clickGroup and clickChild click expandable rows by index,
 * and url reads the shadow WebView's last loaded URL, so anchor jumps show up as a changed URL.
 * Tests call idle after clicks that open another screen.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.clickChild;
import static com.mivonia.professionalFrench.ContentTestSupport.clickLatestDialog;
import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static com.mivonia.professionalFrench.ContentTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.ChaptersFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.SymptomsFragment;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.ui.tab.TabChapterFragment;
import com.mivonia.professionalFrench.ui.tab.TabMainFragment;
import com.mivonia.professionalFrench.ui.tab.TabTopicFragment;
import com.mivonia.professionalFrench.ui.video.VideoTopicActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 11-13 (medical topics, the topic page and its table of contents, symptoms), from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class TopicsJobsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContentTestSupport.installContent(context);
    }

    @Test
    public void sectionsThenChaptersThenATopicPage() {
        HomeActivity activity = startHome();
        // Section 0, chapter 0, topic 0 is "Insuffisance cardiaque", page t120101.
        TopicsFragment topic = openTopic(activity, 0, 0, 0);
        assertTrue(url(topic.mTopicsWebView).endsWith("/MSDProfessionalFR/t120101.html"));
        assertEquals("Insuffisance cardiaque", text(activity, R.id.toolbartext));
        // The static current-tab name and TopicsFragment.getInstance must both point at this page
        // now.
        assertEquals("Topic", HomeActivity.getmCurntTabFragm());
        assertEquals(topic, TopicsFragment.getInstance());

        // A link to another topic page opens it over this one; back returns to the first.
        shadowOf(topic.mTopicsWebView).getWebViewClient().shouldOverrideUrlLoading(topic.mTopicsWebView,
                url(topic.mTopicsWebView).replace("t120101.html", "t120201.html#t120201-s4"));
        idle(activity);
        TopicsFragment linked = (TopicsFragment) current(activity);
        assertTrue(url(linked.mTopicsWebView).endsWith("/t120201.html#t120201-s4"));
        activity.onBackPressed();
        idle(activity);
        assertEquals(topic, current(activity));
        assertEquals("Insuffisance cardiaque", text(activity, R.id.toolbartext));

        // A chapter without topics is its own page.
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof ChaptersFragment);
        TopicsFragment chapterPage = openTopic(activity, 1, 2, -1);
        assertTrue(url(chapterPage.mTopicsWebView).endsWith("/MSDProfessionalFR/c1303.html"));
    }

    @Test
    public void recentTopicsAreListedThenCleared() {
        HomeActivity activity = startHome();
        // Opens "Insuffisance cardiaque", then "Asthme" (section 1), then "Insuffisance cardiaque"
        // again; the reopening moves neither entry, so "Asthme", first opened later, leads the
        // recent list.
        openTopic(activity, 0, 0, 0);
        openTopic(activity, 1, 0, 0);
        openTopic(activity, 0, 0, 0);
        SectionFragment sections = openSections(activity);
        // Chosen in the drawer over a topic page, the sections list has its own title.
        assertEquals(context.getString(R.string.medical_topics), text(activity, R.id.toolbartext));
        RecyclerView recent = sections.getView().findViewById(R.id.overlayRecyclerView);
        // Each topic once, the latest first opened first.
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Asthme", "Insuffisance cardiaque"), Arrays.asList(row(recent, 0), row(recent, 1)));
        // A recent topic reopens its page.
        bound(recent, 0).itemView.performClick();
        idle(activity);
        assertTrue(url(((TopicsFragment) current(activity)).mTopicsWebView).endsWith("/t130101.html"));
        sections = openSections(activity);

        // Tapping the overlay text asks for confirmation; the positive button must hide the
        // overlay, empty the recent topics table and keep the overlay hidden when the sections
        // list opens again.
        sections.getView().findViewById(R.id.overlayTextView).performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, sections.getView().findViewById(R.id.overlayLayout).getVisibility());
        assertTrue(new DbHelper(context).getRecentTopicData().isEmpty());
        assertEquals(View.GONE, openSections(activity).getView().findViewById(R.id.overlayLayout).getVisibility());
    }

    @Test
    public void tableOfContentsJumpsToASubtopicAnchor() {
        HomeActivity activity = startHome();
        TopicsFragment topic = openTopic(activity, 0, 0, 0);
        topic.getView().findViewById(R.id.mIvTableOfContent).performClick();
        idle(activity);
        // The table of contents sits in its own container of the support fragment manager and
        // receives the page's topic id.
        TabMainFragment toc = (TabMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tableOfContentContainer);
        assertEquals("t120101", toc.getArguments().getString("topicId"));
        TabTopicFragment topicTab = tab(toc, TabTopicFragment.class);
        ExpandableListView subTopics = topicTab.getView().findViewById(R.id.lvBnTopics);
        assertEquals("Sous-sujets dans Insuffisance cardiaque", text(topicTab.getView(), R.id.tvBmTopicHead));

        // Here group 3 leads to anchor s4 and child 1 of group 1 to s2-2; each jump is checked
        // only through the page's last loaded URL.
        clickGroup(subTopics, 3);
        assertTrue(url(topic.mTopicsWebView).endsWith("/t120101.html#t120101-s4"));
        subTopics.expandGroup(1);
        clickChild(subTopics, 1, 1);
        // The earlier anchor is replaced, not stacked.
        assertTrue(url(topic.mTopicsWebView).endsWith("/t120101.html#t120101-s2-2"));

        // The chapter tab shows another topic of the chapter in this page.
        ListView chapterTopics = tab(toc, TabChapterFragment.class).getView().findViewById(R.id.lvBnChapters);
        // Position 1 of the chapter tab is the chapter's second topic, t120102, shown in the same
        // page with the toolbar following it.
        chapterTopics.performItemClick(null, 1, 1);
        idle(activity);
        assertTrue(url(topic.mTopicsWebView).endsWith("/t120102.html"));
        assertEquals("Cardiomyopathie dilatée", text(activity, R.id.toolbartext));
    }

    @Test
    public void aSymptomOpensItsSubTopicPage() {
        HomeActivity activity = startHome();
        drawer(activity, R.id.nav_resources);
        // The symptoms entry opens SymptomsFragment; group 1, child 0 is "Dyspnée", page sy0201,
        // and group 4 of its contents leads to anchor s5.
        activity.findViewById(R.id.mTvFrSymptoms).performClick();
        idle(activity);
        assertTrue(current(activity) instanceof SymptomsFragment);
        ExpandableListView list = current(activity).getView().findViewById(R.id.expand_list);
        list.expandGroup(1);
        clickChild(list, 1, 0);
        idle(activity);
        SymtomsSubTopicFragment page = (SymtomsSubTopicFragment) current(activity);
        assertTrue(url(page.webView).endsWith("/MSDProfessionalFR/sy0201.html"));
        assertEquals("Dyspnée", text(activity, R.id.toolbartext));
        assertEquals("Symptom", HomeActivity.getmCurntTabFragm());
        assertEquals(page, SymtomsSubTopicFragment.getInstance());

        // Its table of contents comes from the symptoms file.
        page.getView().findViewById(R.id.mIvTableOfContent).performClick();
        idle(activity);
        TabMainFragment toc = (TabMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tableOfContentContainer);
        TabTopicFragment topicTab = tab(toc, TabTopicFragment.class);
        assertEquals("Sous-sujets dans Dyspnée", text(topicTab.getView(), R.id.tvBmTopicHead));
        clickGroup((ExpandableListView) topicTab.getView().findViewById(R.id.lvBnTopics), 4);
        assertTrue(url(page.webView).endsWith("/sy0201.html#sy0201-s5"));
    }

    @Test
    public void aTopicIsAddedToAndRemovedFromTheFavourites() {
        StorageUtil store = StorageUtil.getInstance(context);
        // Seeds two shortcuts with the topic at index 1; the other three shortcut lists get "a"
        // and "b" so every list has the same length, and pinnedCount is 2.
        store.putListString("medicalTopicName_shortcuts", Arrays.asList("Asthme", "Insuffisance cardiaque"));
        for (String key : new String[]{"medicalTopicUrl_shortcuts", "medicalSectionName_shortcuts", "medicalChapterName_shortcuts"}) {
            store.putListString(key, Arrays.asList("a", "b"));
        }
        store.setInt("pinnedCount", 2);
        HomeActivity activity = startHome();
        TopicsFragment topic = openTopic(activity, 0, 0, 0);
        // The first click stores the topic in four favourite lists: its name, its id t120101 as
        // the URL, its section, and its chapter, which here has the same name as the topic.
        topic.getView().findViewById(R.id.mIvLcFavorite).performClick();
        assertEquals(Arrays.asList("Insuffisance cardiaque"), store.getListString("medicalTopicName_fav"));
        assertEquals(Arrays.asList("t120101"), store.getListString("medicalTopicUrl_fav"));
        assertEquals(Arrays.asList("Troubles cardiovasculaires"), store.getListString("medicalSectionName_fav"));
        assertEquals(Arrays.asList("Insuffisance cardiaque"), store.getListString("medicalChapterName_fav"));
        Favorite1Items slot = new Favorite1Items();
        slot.setName("Insuffisance cardiaque");
        // Puts the topic into home slot Favorite2 so the removal can be seen clearing it.
        store.putObject("Favorite2", slot);

        // Removed, it also leaves the home slot and the shortcuts (one pinned place fewer).
        topic.getView().findViewById(R.id.mIvLcFavorite).performClick();
        assertTrue(store.getListString("medicalTopicName_fav").isEmpty());
        assertTrue(store.getListString("medicalChapterName_fav").isEmpty());
        assertNull(store.getObject("Favorite2", Favorite1Items.class).getName());
        assertEquals(Arrays.asList("Asthme"), store.getListString("medicalTopicName_shortcuts"));
        assertEquals(Arrays.asList("a"), store.getListString("medicalSectionName_shortcuts"));
        assertEquals(1, store.getInt("pinnedCount"));
    }

    @Test
    public void aVideoLinkStartsTheVideoScreen() {
        HomeActivity activity = startHome();
        TopicsFragment topic = openTopic(activity, 0, 0, 0);
        WebView page = topic.mTopicsWebView;
        // Returning true means the page does not load the video: link itself; instead the next
        // started intent must target VideoTopicActivity, with "%20" decoded to a space in
        // videoName.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "video:Auscultation%20cardiaque"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTopicActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Auscultation cardiaque", video.getStringExtra("videoName"));
    }

    private static SectionFragment openSections(HomeActivity activity) {
        drawer(activity, R.id.nav_med_topics);
        return (SectionFragment) current(activity);
    }

    /** Sections -> chapters -> topic (child -1: the chapter itself). */
    private static TopicsFragment openTopic(HomeActivity activity, int section, int chapter, int child) {
        ListView sections = openSections(activity).getView().findViewById(R.id.medical_list);
        // The clicked view is null and the position doubles as the id.
        sections.performItemClick(null, section, section);
        idle(activity);
        ExpandableListView chapters = current(activity).getView().findViewById(R.id.expand_list);
        // A negative child clicks the chapter header; otherwise the chapter is expanded first,
        // since a child has a flat position only while its group is expanded.
        if (child < 0) {
            clickGroup(chapters, chapter);
        } else {
            chapters.expandGroup(chapter);
            clickChild(chapters, chapter, child);
        }
        idle(activity);
        return (TopicsFragment) current(activity);
    }

    /**
     * Builds the header view and converts the group index to a flat position before clicking, so
     * the list handles it as a group click: with all groups collapsed group 3 is at 3, but with
     * group 1 expanded over two children it would be at 5.
     */
    private static void clickGroup(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View view = adapter.getGroupView(group, false, null, list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(view, flat, group);
    }

    /**
     * Returns the first child fragment of the table of contents with the given type; if there is
     * none, the AssertionError fails the test.
     */
    private static <T> T tab(TabMainFragment toc, Class<T> type) {
        for (androidx.fragment.app.Fragment page : toc.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        // Creates a holder for view type 0 and binds the given row into it outside any layout; the
        // raw Adapter type lets this holder be passed to onBindViewHolder.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, position);
        return holder;
    }

    private static String row(RecyclerView list, int position) {
        return text(bound(list, position).itemView, R.id.tvRecentTopicName);
    }

    private static String url(WebView webView) {
        // Page loads, anchor jumps included, are read from the shadow's record of the last
        // loadUrl.
        return shadowOf(webView).getLastLoadedUrl();
    }
}
