package com.mivonia.professionalFrench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceLabTestDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The resources jobs (images, figures, audio, abbreviations, lab values, tables, lab tests,
 * calculators, 3D models, quizzes), each from HomeActivity on the stand-in's content.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobsTest {

    private HomeActivity mActivity;

    @Before
    public void setUp() {
        ContentTestSupport.startServer();
        ContentTestSupport.installContent(RuntimeEnvironment.getApplication());
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        NavigationView nav = mActivity.findViewById(R.id.nav_view3);
        mActivity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_resources));
        idle();
    }

    @Test
    public void imageFigureAudioAndTableListsOpenTheirDetail_andAnImageZooms() {
        openFromMenu(R.id.mTvFrImages);
        clickChild(R.id.mIrlListView);
        ResourceImageDetail image = (ResourceImageDetail) top();
        TouchImageView picture = image.getView().findViewById(R.id.ivRidImage);
        assertNotNull(picture.getDrawable());
        float fitted = shownWidth(picture);
        doubleTap(picture);
        assertTrue(shownWidth(picture) > fitted);
        doubleTap(picture);
        assertEquals(fitted, shownWidth(picture), 0.01f);

        back(2);
        openFromMenu(R.id.mTvFrFigures);
        clickChild(R.id.mIflListView);
        assertTrue(top() instanceof ResourceImageDetail);

        back(2);
        openFromMenu(R.id.mTvFrAudio);
        clickChild(R.id.mIalListView);
        assertTrue(top() instanceof ResourceAudioDetailFragment);

        back(2);
        openFromMenu(R.id.mTvFrTables);
        clickChild(R.id.ElRtlTables);
        assertTrue(top() instanceof ResourceTableDetail);
        String page = shadowOf((WebView) top().getView().findViewById(R.id.wvFcwWebVw)).getLastLoadedUrl();
        assertTrue(page, page.contains("MSDProfessionalFR/t") && page.contains("?src=tables#tab-"));
    }

    @Test
    public void labValueAndLabTestListsOpenTheirPages() {
        openFromMenu(R.id.mTvFrNormalLabValues);
        ListView values = top().getView().findViewById(R.id.mInvlListView);
        assertTrue(values.getAdapter().getCount() > 0);
        values.performItemClick(null, 0, 0);
        idle();
        String page = shadowOf((WebView) ((LabValuesDetailFragment) top()).getView().findViewById(R.id.lab_detail_page)).getLastLoadedUrl();
        assertTrue(page, page.endsWith(".html") && page.contains("MSDProfessionalFR/"));

        back(2);
        openFromMenu(R.id.mTvFrLabtest);
        clickChild(R.id.calculators_list);
        WebView test = ((ResourceLabTestDetailFragment) top()).getView().findViewById(R.id.calculator_page);
        assertAsset(shadowOf(test).getLastLoadedUrl());
        // Links between pages are rewritten to their "-en.html" form, which must be there too.
        shadowOf(test).getWebViewClient().shouldOverrideUrlLoading(test, "file:///android_asset/unites.html");
        assertAsset(shadowOf(test).getLastLoadedUrl());
    }

    @Test
    public void aCalculatorPageLoadsItsComputingAsset() {
        openFromMenu(R.id.mTvFrCalculator);
        clickChild(R.id.calculators_list);
        WebView calculator = ((CalculatorWebViewFragment) top()).getView().findViewById(R.id.calculator_page);
        assertTrue(calculator.getSettings().getJavaScriptEnabled());
        String url = shadowOf(calculator).getLastLoadedUrl();
        String html = assertAsset(url);
        // The page's button calls a function of the page that writes the result.
        Matcher call = Pattern.compile("onclick=\"(\\w+)\\(\\)\"").matcher(html);
        assertTrue(call.find());
        Matcher body = Pattern.compile("function " + call.group(1) + "\\(\\)\\s*\\{(.*?)\\n\\}", Pattern.DOTALL).matcher(html);
        assertTrue(body.find());
        assertTrue(body.group(1).contains("getElementById('resultat')") && body.group(1).contains("textContent"));
        // Its topic locations come from calculators.json.
        RecyclerView locations = top().getView().findViewById(R.id.location_listview);
        assertTrue(locations.getAdapter().getItemCount() > 0);

        shadowOf(calculator).getWebViewClient().shouldOverrideUrlLoading(calculator, "file:///android_asset/disclaimer.html");
        assertAsset(shadowOf(calculator).getLastLoadedUrl());
        shadowOf(calculator).getWebViewClient().shouldOverrideUrlLoading(calculator, "file:///android_asset/unites.html");
        assertAsset(shadowOf(calculator).getLastLoadedUrl());
    }

    @Test
    public void abbreviationsOpen_andAFavouriteAddedThereShowsAmongTheFavourites() {
        openFromMenu(R.id.mTvFrAbbreviations);
        CommonWebView page = (CommonWebView) top();
        String url = shadowOf((WebView) page.getView().findViewById(R.id.wvCommonWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("MSDProfessionalFR/abbreviations.html"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.mIvBmbShare).getVisibility());
        page.getView().findViewById(R.id.mIvBmbFavorite).performClick();
        String title = mActivity.getString(R.string.abbreviations);

        NavigationView nav = mActivity.findViewById(R.id.nav_view3);
        mActivity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorites));
        idle();
        top().getView().findViewById(R.id.mRlresources).performClick();
        idle();
        assertTrue(top() instanceof FavResourcesFragment);
        RecyclerView list = top().getView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(title, StorageUtil.getInstance(mActivity).getListString("resourceTopicName_fav").get(0));
        assertEquals(title, StorageUtil.getInstance(mActivity).getListString("resourceCategoryName_fav").get(0));
    }

    @Test
    public void aQuizOpensItsPage_andAnOutsideLinkOpensItsTopic() {
        openFromMenu(R.id.mTvFrQuizzes);
        ContentTestSupport.waitFor(() -> ((ExpandableListView) top().getView().findViewById(R.id.mIRqlListView)).getExpandableListAdapter() != null);
        idle();
        clickChild(R.id.mIRqlListView);
        QuizzesQuestionFragment quiz = (QuizzesQuestionFragment) top();
        WebView page = quiz.getView().findViewById(R.id.mWvRqlWView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://quiz-"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.manuels.example/fr/professional/insuffisance-cardiaque.html");
        ContentTestSupport.waitFor(() -> top() instanceof TopicsFragment);
        assertEquals("t120101", top().getArguments().getString("topicId"));
    }

    @Test
    public void nextAfterA3DModelOpensTheModelAgain() {
        openFromMenu(R.id.mTvFr3DModel);
        clickChild(R.id.mIRqlListView);
        assertTrue(top() instanceof Resource3DModelDetail);
        back(1);
        top().getView().findViewById(R.id.mIvBmbNext).performClick();
        idle();
        Resource3DModelDetail detail = (Resource3DModelDetail) top();
        assertTrue(shadowOf((WebView) detail.getView().findViewById(R.id.lab_detail_page)).getLastLoadedUrl().contains("3d-models"));
    }

    // ---- helpers ----

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return mActivity.getFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private void openFromMenu(int entry) {
        top().getView().findViewById(entry).performClick();
        idle();
    }

    private void back(int times) {
        for (int i = 0; i < times; i++) {
            mActivity.onBackPressed();
            idle();
        }
    }

    /** Taps the first item of the first group that has one. */
    private void clickChild(int listId) {
        ExpandableListView list = top().getView().findViewById(listId);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int group = 0;
        while (adapter.getChildrenCount(group) == 0) {
            group++;
        }
        list.expandGroup(group);
        idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        list.performItemClick(adapter.getChildView(group, 0, false, null, list), flat, 0);
        idle();
    }

    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = 40, y = 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The width the picture is drawn at. */
    private static float shownWidth(TouchImageView view) {
        RectF bounds = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(bounds);
        return bounds.width();
    }

    /** Reads the app asset a file:///android_asset/ address names; fails if it is not there. */
    private String assertAsset(String url) {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = mActivity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError("missing asset " + url, e);
        }
    }
}
