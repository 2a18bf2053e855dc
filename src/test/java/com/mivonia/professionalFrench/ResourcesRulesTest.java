/*
 * Robolectric tests that drive the resources screens and the zoomable picture view with touch
 * events, clicks and back presses, then check where the picture, the fragment stack and the
 * resource lists end up. Three tests install the content pack, start HomeActivity through
 * ContentTestSupport and reach a screen from the resources drawer entry; openResourceList does
 * this for the expandable lists. After each click or back press that opens another screen they
 * call idle before reading the top fragment with current. The zoom test instead builds a
 * TouchImageView on its own, lays it out at a fixed size and reads the picture's on-screen
 * rectangle through picture.
 */
package com.mivonia.professionalFrench;

import static com.mivonia.professionalFrench.ContentTestSupport.current;
import static com.mivonia.professionalFrench.ContentTestSupport.drawer;
import static com.mivonia.professionalFrench.ContentTestSupport.idle;
import static com.mivonia.professionalFrench.ContentTestSupport.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules the resources screens rest on: the zoomed picture never leaves its view, a related topic
 * opened from a video stops the video first, back in a content page walks its history first, an
 * entry whose tag names two sections is listed under both, and one without a section breaks no
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesRulesTest {

    @Test
    public void aZoomedPictureKeepsCoveringItsViewWhenZoomedAtACornerAndDragged() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Measured and laid out at exactly 200 x 200, the 100 x 50 picture scales by 200 / 100 = 2
        // to 200 x 100, and (200 - 100) / 2 = 50 is left above and below.
        view.layout(0, 0, 200, 200);
        // Fitted: 200 x 100, centred vertically.
        assertEquals(new RectF(0, 50, 200, 150), picture(view));

        // Two taps at the top-left corner, the second starting 100 ms after the first one's up;
        // the test relies on this pair being read as a double tap.
        long t = SystemClock.uptimeMillis();
        tap(view, t, 0, 0);
        tap(view, t + 150, 0, 0);
        // 500 x 250: wider and taller than the view, so no gap at any edge.
        RectF zoomed = picture(view);
        // 500 is 2.5 times the fitted width. Scaling by 2.5 about the tapped point (0, 0) alone
        // would move the top from 50 to 125 and open a gap above, so a top of 0 shows the view
        // pulled the picture back to the edge.
        assertEquals(500f, zoomed.width(), 0.01f);
        assertEquals(0f, zoomed.left, 0.01f);
        assertEquals(0f, zoomed.top, 0.01f);

        long d = t + 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The pointer moves 50 pixels, then jumps to (1000, 1000), 900 pixels each way from the
        // down point; following that fully would leave a wide gap at the left and top.
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 20, MotionEvent.ACTION_MOVE, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 40, MotionEvent.ACTION_MOVE, 1000, 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 60, MotionEvent.ACTION_UP, 1000, 1000, 0));
        RectF dragged = picture(view);
        assertEquals(0f, dragged.left, 0.01f);
        assertEquals(0f, dragged.top, 0.01f);

        view.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 20, MotionEvent.ACTION_MOVE, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 40, MotionEvent.ACTION_MOVE, -1000, -1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(d, d + 60, MotionEvent.ACTION_UP, -1000, -1000, 0));
        // The reverse drag goes up to 1100 pixels toward the top-left. At 500 x 250 in a 200-pixel
        // view, right at 200 puts left at -300 and bottom at 200 puts top at -50, the farthest the
        // picture can move before a gap opens at the right or bottom.
        RectF other = picture(view);
        assertEquals(200f, other.right, 0.01f);
        assertEquals(200f, other.bottom, 0.01f);
    }

    @Test
    public void aRelatedTopicOpenedFromAVideoStopsTheVideoFirst() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final boolean[] stopped = {false};
        // One row, named "Asthme" with topic id "t130101"; the callback stores the boolean the
        // adapter passes, and the test needs true once the row is clicked.
        RecyclerLocationAdapter adapter = new RecyclerLocationAdapter(activity, value -> stopped[0] = value,
                new ArrayList<>(Arrays.asList("Asthme")), new ArrayList<>(Arrays.asList("t130101")), true, new VideoResponse());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A RecyclerView creates its row views only during layout, so without measuring and laying
        // it out getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).performClick();
        idle(activity);

        assertTrue(stopped[0]);
        Fragment top = current(activity);
        assertTrue(top instanceof TopicsFragment);
        assertEquals("t130101", top.getArguments().getString("topicId"));
    }

    @Test
    public void backInACommonPageGoesThroughItsHistoryBeforeLeaving() {
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        HomeActivity activity = startHome();
        drawer(activity, R.id.nav_resources);
        current(activity).getView().findViewById(R.id.mTvFrAbbreviations).performClick();
        idle(activity);
        CommonWebView page = (CommonWebView) current(activity);
        WebView web = page.getView().findViewById(R.id.wvCommonWebView);
        // Robolectric's WebView keeps no real history, so two entries are pushed by hand: the
        // loaded page and the same page with "#B", leaving one step to go back.
        String first = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(first + "#B");

        // The first back must be spent inside the page: goBack is called exactly once, the URL
        // returns to the first entry and the page stays on top.
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof CommonWebView);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(first, web.getUrl());

        // With no earlier entry left, the second back leaves the page for the resources screen.
        activity.onBackPressed();
        idle(activity);
        assertTrue(current(activity) instanceof ResourceFragment);
    }

    @Test
    public void anAudioWhoseTagNamesTwoSectionsIsListedAndOpensUnderEach() {
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        HomeActivity activity = startHome();
        ExpandableListView list = openResourceList(activity, R.id.mTvFrAudio, R.id.mIalListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> sections = new ArrayList<>();
        // Every group and child is scanned for the title "Crépitants"; each match records its
        // group's name and is opened, checked and closed with back before the scan goes on.
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                if ("Crépitants".equals(((MediaResponse) adapter.getChild(group, child)).getTitle())) {
                    sections.add((String) adapter.getGroup(group));
                    // A child has a flat list position only while its group is expanded, so the
                    // group is expanded before the click.
                    list.expandGroup(group);
                    ContentTestSupport.clickChild(list, group, child);
                    idle(activity);
                    assertEquals("Crépitants", current(activity).getArguments().getString("audioName"));
                    activity.onBackPressed();
                    idle(activity);
                }
            }
        }
        // Exactly two matches, in group order, under the two sections the entry's tag names.
        assertEquals(Arrays.asList("Troubles cardiovasculaires", "Troubles pulmonaires"), sections);
    }

    @Test
    public void tablesListAnEntryUnderEachSectionItNames_andByNameAHeaderOpensItsOwnTable() throws IOException {
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        File json = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR/Json/tables.json");
        String tables = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8).trim();
        // Two entries are spliced in before the array's closing bracket, which the trim leaves as
        // the last character: "Gaz du sang", whose SectionName joins two sections with "|", and
        // "Sans section", which has no SectionName field.
        Files.write(json.toPath(), (tables.substring(0, tables.lastIndexOf(']'))
                + ",{\"Title\":\"Gaz du sang\",\"TopicId\":\"t130101\",\"TableUrl\":\"tab-t130101\","
                + "\"SectionName\":\"Troubles pulmonaires|Troubles rénaux et électrolytiques\"}"
                + ",{\"Title\":\"Sans section\",\"TopicId\":\"t130101\",\"TableUrl\":\"tab-t130101\"}]").getBytes(StandardCharsets.UTF_8));
        HomeActivity activity = startHome();
        ExpandableListView list = openResourceList(activity, R.id.mTvFrTables, R.id.ElRtlTables);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The two-section entry is the first child of group 1, "Troubles pulmonaires", and appears
        // again at child 1 of group 2; the entry without a section only has to leave the list
        // buildable.
        assertEquals("Troubles pulmonaires", adapter.getGroup(1));
        assertEquals("Gaz du sang", ((MediaResponse) adapter.getChild(1, 0)).getTitle());
        assertEquals("Gaz du sang", ((MediaResponse) adapter.getChild(2, 1)).getTitle());

        ((Spinner) current(activity).getView().findViewById(R.id.tvTitle)).setSelection(1);
        idle(activity);
        adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        // Clicks the header of group 1 at its flat position; in this listing the header opens a
        // table page itself, whose mediaResponse argument must be the "Gaz du sang" entry.
        list.performItemClick(adapter.getGroupView(1, true, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        idle(activity);
        assertEquals("Gaz du sang", ((MediaResponse) current(activity).getArguments().getSerializable("mediaResponse")).getTitle());
    }

    private static ExpandableListView openResourceList(HomeActivity activity, int entry, int listId) {
        drawer(activity, R.id.nav_resources);
        current(activity).getView().findViewById(entry).performClick();
        idle(activity);
        return current(activity).getView().findViewById(listId);
    }

    /**
     * Maps the drawable's own bounds through the image matrix to get the picture's place in view
     * coordinates; with the fitted matrix (scale 2, shift down 50) the bounds (0, 0, 100, 50) map
     * to (0, 50, 200, 150).
     */
    private static RectF picture(TouchImageView view) {
        Matrix matrix = view.getImageMatrix();
        RectF bounds = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    private static void tap(View view, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
