/*
 * Checks the layers the screens rely on, one at a time. It covers StorageUtil's defaults and its
 * list and object round trips, Gson reading the installed content pack into the model classes,
 * Java serialization of those models, and the back-stack names that BaseFragment's add and replace
 * record for Back to pop. The server is started before each test, and settle flushes the fragment
 * manager and the main looper between navigation steps.
 */
package com.mivonia.professionalFrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.FragmentManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterSubTopics;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.SectionResponse;
import com.mivonia.professionalFrench.model.Sections;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The base the screens rest on: preferences, content JSON into models, fragment navigation. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    /**
     * The application that StorageUtil and the activity are built against.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // The server is started first, so that an activity built in a test can reach it.
        ContentTestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storageReadsDefaultsAndKeepsListsAndObjects() {
        StorageUtil store = StorageUtil.getInstance(mApp);
        // Screens call equals on strings they never set, and branch on unset flags and counts.
        assertEquals("", store.getString("app_cancel"));
        assertFalse(store.getBoolean("AboutClicked"));
        assertTrue(store.getBoolean("showPearl", true));
        assertEquals(0, store.getInt("pinnedCount"));

        // An unset list reads as an empty list that callers may change; the add below must not
        // throw.
        List<String> none = store.getListString("medicalTopicName_fav");
        assertTrue(none.isEmpty());
        none.add("added by a caller");

        // The values are chosen to survive storage: a comma inside a name, a pipe, an empty string
        // and guillemets. A list stored as joined text would split or lose them.
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Insuffisance cardiaque, aiguë", "A|B", "", "« citée »"));
        store.putListString("medicalTopicName_fav", names);
        // A second getInstance reads the same stored value, so what was put is visible through
        // either handle.
        List<String> read = StorageUtil.getInstance(mApp).getListString("medicalTopicName_fav");
        assertEquals(names, read);
        // Removing from the list that was read leaves four stored items, so each read returns its
        // own list.
        read.remove(0);
        assertEquals(4, store.getListString("medicalTopicName_fav").size());

        // An unset object reads as an empty instance rather than null, so getName gives null
        // instead of throwing.
        assertNull(store.getObject("Favorite1", Favorite1Items.class).getName());
        Favorite1Items favorite = new Favorite1Items();
        favorite.setName("Tableau 1");
        favorite.setType(mApp.getString(R.string.tables));
        favorite.setUrl("t120101");
        store.putObject("Favorite1", favorite);
        Favorite1Items back = store.getObject("Favorite1", Favorite1Items.class);
        assertEquals("Tableau 1", back.getName());
        assertEquals(mApp.getString(R.string.tables), back.getType());
        assertEquals("t120101", back.getUrl());
        // Storing null is read back the same way as an unset key: an empty instance.
        store.putObject("Favorite1", null);
        assertNull(store.getObject("Favorite1", Favorite1Items.class).getName());
    }

    @Test
    public void contentPackJsonReadsIntoModels() throws Exception {
        // Each section id names a chapter file "<id>.json" in the Json folder, and the loop opens
        // each of them.
        ContentTestSupport.installContent(mApp);
        File json = new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), "Json");
        Gson gson = new Gson();

        SectionResponse sections = gson.fromJson(HomeActivity.readFile(new File(json, "sections.json").getAbsolutePath()), SectionResponse.class);
        assertFalse(sections.getSections().isEmpty());
        boolean anchors = false;
        Chapters someChapter = null;
        for (Sections section : sections.getSections()) {
            assertNotNull(section.getTitle());
            ChapterResponse chapters = gson.fromJson(HomeActivity.readFile(
                    new File(json, section.getSectionId() + ".json").getAbsolutePath()), ChapterResponse.class);
            for (Chapters chapter : chapters.getChapters()) {
                assertNotNull(chapter.getChapterId());
                assertNotNull(chapter.getTitle());
                someChapter = chapter;
                // Chapters without topics are allowed and skipped.
                if (chapter.getTopics() == null) {
                    continue;
                }
                for (ChapterTopics topic : chapter.getTopics()) {
                    assertNotNull(topic.getTopicId());
                    assertNotNull(topic.getTitle());
                    if (topic.getSubTopics() != null) {
                        for (ChapterSubTopics sub : topic.getSubTopics()) {
                            // The or-assignment means one sub-topic with an id anywhere in the
                            // pack is enough to pass.
                            anchors |= sub.getUniqueID() != null;
                        }
                    }
                }
            }
        }
        assertTrue("topic headings carry their anchors", anchors);

        // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type, which a
        // plain Class can't express, for Gson.
        List<MediaResponse> figures = gson.fromJson(HomeActivity.readFile(new File(json, "figures.json").getAbsolutePath()),
                new TypeToken<List<MediaResponse>>() {
                }.getType());
        MediaResponse figure = figures.get(0);
        // Figure URLs carry the "~" path segment that the content folders use.
        assertTrue(figure.getUrl().contains("~"));
        assertNotNull(figure.getTag());
        assertNotNull(figure.getTopicLocations().get(0).getTopicId());
        assertNotNull(figure.getTopicLocations().get(0).getTopicName());

        // A video the JSON does not mark is online (not downloaded).
        List<VideoResponse> videos = gson.fromJson(HomeActivity.readFile(new File(json, "video.json").getAbsolutePath()),
                new TypeToken<List<VideoResponse>>() {
                }.getType());
        assertNotNull(videos.get(0).getVideoId());
        assertNotNull(videos.get(0).getContentType());
        // Here the flag comes from parsing alone; VideoUtils.checkVideoExist is what later sets it
        // from the download folder.
        assertTrue(videos.get(0).isOnline());

        // Screens hand these to each other with putSerializable, nested lists included.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Three objects go into one stream and are read back in the same order. Any nested field
        // that isn't serializable would throw while writing.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(someChapter);
            out.writeObject(figure);
            out.writeObject(videos.get(0));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(someChapter.getTitle(), ((Chapters) in.readObject()).getTitle());
            assertEquals(figure.getTopicLocations().size(), ((MediaResponse) in.readObject()).getTopicLocations().size());
            assertEquals(videos.get(0).getVideoId(), ((VideoResponse) in.readObject()).getVideoId());
        }
    }

    @Test
    public void addAndReplaceRecordTheBackStackNameThatBackReads() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        // Settling first lets the activity's own startup fragments commit, so the baseline count
        // taken below is stable.
        settle(fm);

        BaseFragment host = new BaseFragment();
        // The host is added without a back-stack entry, so it is not counted in the entries that
        // follow.
        fm.beginTransaction().add(R.id.container_fragment, host, "host").commit();
        settle(fm);
        TextView title = activity.findViewById(R.id.toolbartext);
        host.setAppBarText(R.string.medical_topics);
        assertEquals(activity.getString(R.string.medical_topics), title.getText().toString());
        host.setAppBarText("Insuffisance cardiaque");
        assertEquals("Insuffisance cardiaque", title.getText().toString());

        // Home may already hold back-stack entries from its start, so the checks below are
        // relative to this count.
        int entries = fm.getBackStackEntryCount();
        BaseFragment chapters = new BaseFragment();
        // The second argument is the tag that findFragmentByTag finds; the third is the name of
        // the back-stack entry.
        host.addFragment(chapters, "ChapterFragment", "chapterFragment");
        settle(fm);
        assertSame(chapters, fm.findFragmentByTag("ChapterFragment"));
        assertTrue("add keeps the screen below", host.isAdded());
        assertEquals(entries + 1, fm.getBackStackEntryCount());
        assertEquals("chapterFragment", fm.getBackStackEntryAt(entries).getName());

        BaseFragment topic = new BaseFragment();
        // Replace removes the fragments in the container, so chapters stops being added while its
        // entry stays on the stack.
        chapters.replaceFragment(topic, "TopicFragment", "topicFragment");
        settle(fm);
        assertFalse("replace removes the screens below", chapters.isAdded());
        assertSame(topic, fm.findFragmentById(R.id.container_fragment));
        assertEquals("topicFragment", fm.getBackStackEntryAt(entries + 1).getName());

        // Back pops the topic entry, which brings chapters back and leaves entries plus one.
        activity.onBackPressed();
        settle(fm);
        assertEquals(entries + 1, fm.getBackStackEntryCount());
        assertTrue(chapters.isAdded());
        assertFalse(topic.isAdded());
    }

    /**
     * Commits pending transactions, idles the main looper for posted work that may commit more,
     * then commits those too.
     */
    private static void settle(FragmentManager fm) {
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        fm.executePendingTransactions();
    }
}
