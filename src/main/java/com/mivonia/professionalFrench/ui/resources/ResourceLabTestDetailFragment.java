/*
 * Shows one lab-test page from the app's bundled HTML assets in a WebView, with back, forward,
 * About and favorite buttons and a list of related topic locations. onCreateView runs
 * initialization, which reads the fragment arguments and binds the views and storage, and only
 * then setWebView, which configures the WebView, loads the page and fills the location list from a
 * JSON file on disk. Favorites and shortcuts are kept in StorageUtil as parallel string lists that
 * must stay aligned by index. The toolbar title is set to the topic on resume and, on detach,
 * restored from the title captured on attach or from stored navigation keys.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.LabtestModel;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the About, favorite, previous and next buttons, all registered in
 * initialization and dispatched by view id in onClick.
 */
public class ResourceLabTestDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView calWebFavorite, calWebNext, calWebPrevious;
    private WebView webView;
    private View mRootView;
    /**
     * url comes from the "calculatorUrl" argument and setWebView may cut it down to the text
     * before ".htm", so the favorites list stores that shortened form, e.g. "labs/abc.htm" is
     * saved as "labs/abc".
     */
    private String url, topic_name;

    // shortcuts and fav data
    private List<String> calWebShortcut_TopicList, calWebShortcut_UrlList, calWebShortcut_SectionList, calWebShortcut_ChapterList;
    /**
     * Three lists aligned by index: entry i of the category, topic and URL lists describe the same
     * favorite, so every add or remove below touches all three at the same position.
     */
    private List<String> calWebFavCalculators_TopicList, calWebFavCalculators_UrlList, calWebFavCalculators_CategoryList;
    private StorageUtil mStore;
    private TextView textView;
    /**
     * Toolbar text captured in onAttach, before this fragment replaces it with the topic name, so
     * onDetach can put the previous title back.
     */
    private String parentTitle = "";
    /**
     * When this holds "AboutHomeFragment" the next arrow reopens the About screen instead of
     * moving forward in WebView history; in-page navigation resets it to an empty string.
     */
    private String nextFragment = "";
    // for community link
    RecyclerView locationRecyclerView;
    LinearLayout mLLLocation;
    /**
     * Filled by setListView with the topic locations of the matching lab-test entry.
     */
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount, mutiLocationTopic;
    String next = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound in initialization are looked up inside this inflated root, so it must be
        // assigned before initialization runs.
        mRootView = inflater.inflate(R.layout.fragment_load_calculator, container, false);
        // initialization variables
        initialization();
        // Must follow initialization, because setWebView reads mStore, webView, url and
        // topic_name, all of which initialization sets.
        setWebView();
        return mRootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        // Favorites are read before the page loads so the star icon below can reflect whether this
        // topic is already saved.
        calWebFavCalculators_CategoryList = mStore.getListString("resourceCategoryName_fav");
        calWebFavCalculators_TopicList = mStore.getListString("resourceTopicName_fav");
        calWebFavCalculators_UrlList = mStore.getListString("resourceTopicUrl_fav");

        // The WebView stays invisible while the page loads and the anchor script runs;
        // onPageFinished shows it again after a 200 ms delay.
        setVisibilityForWebView(false);
        // Requests a 1 percent initial scale, so together with overview mode and the wide viewport
        // below the page opens zoomed out rather than at its natural size.
        webView.setInitialScale(1);

        // Dark rendering follows the system night flag only when the WebView supports forcing it;
        // if the night mode is undefined neither case matches and the WebView default is kept.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }
        // JavaScript is required because onPageFinished injects a script that expands sections and
        // scrolls to the anchor.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Below API 19 the single-column layout is used to fit text; from API 19 on, overview mode
        // with a wide viewport fits the page to the screen instead.
        if (Build.VERSION.SDK_INT < 19) {
            if (!webView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!webView.getSettings().getLoadWithOverviewMode()) {
                webView.getSettings().setLoadWithOverviewMode(true);
            }
            if (!webView.getSettings().getUseWideViewPort()) {
                webView.getSettings().setUseWideViewPort(true);
            }
        }
        // A failure to set the title is only logged, so the page still loads.
        try {
            setAppBarText(topic_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon shows active only when the topic name is already in the stored favorites topic
        // list.
        if (!calWebFavCalculators_TopicList.contains(topic_name)) {
            calWebFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            calWebFavorite.setImageResource(R.drawable.favoriteactive);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The next arrow tracks WebView forward history on every page start, hiding it
                // when there is nothing to go forward to.
                if (webView.canGoForward()) {
                    calWebNext.setVisibility(View.VISIBLE);
                } else {
                    calWebNext.setVisibility(View.GONE);
                }
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                try {
                    // Every link is handled here and the method always returns true, so the
                    // WebView never loads a URL by itself; HTML links are redirected to their
                    // "-en.html" variant.
                    if (urlNewString.contains(".htm")) {
                        // Links already naming the "-en.html" page load unchanged.
                        if (urlNewString.contains("-en.html")) {
                            webView.loadUrl(urlNewString);
                        } else {
                            // String.split takes a regular expression, so the dot matches any
                            // character, and only the text before the first match is kept. For
                            // example, "chap/abc.html#x" becomes "chap/abc", which is then
                            // reloaded as "chap/abc-en.html#x". Everything after the extension is
                            // dropped except any '#' anchor, which is appended back.
                            String updatedUrl = urlNewString.split(".htm")[0];
                            int anchorIndex = urlNewString.indexOf('#');
                            String anchor = anchorIndex != -1 ? urlNewString.substring(anchorIndex) : "";
                            webView.loadUrl(updatedUrl + "-en.html" + anchor);
                        }
                    } else {
                        // Non-HTML links load as they are.
                        webView.loadUrl(urlNewString);
                    }
                    // After any in-page navigation the next arrow must follow WebView history
                    // rather than reopen About.
                    nextFragment = "";
                    if (webView.canGoForward()) {
                        calWebNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }


            public void onPageFinished(WebView view, String url) {
                if (webView.canGoForward()) {
                    calWebNext.setVisibility(View.VISIBLE);
                } else {
                    calWebNext.setVisibility(View.GONE);
                }
                // The injected script takes the text after '#' in the current URL and, 10 ms
                // later, finds the element with that id; if it sits inside no section of class
                // FHead, GHead, HHead or EHead its own header is expanded and its header-body
                // shown, otherwise the nearest matching section class in that order is expanded,
                // FHead also expanding any EHead and receiving a click. It then scrolls so the
                // element sits 20 px below the top, using the jQuery-style $ calls the loaded page
                // must supply.
                view.loadUrl("javascript:(function() { " +
                        "var currentHref = location.href.split('#')[1];" +
                        "setTimeout(function() {" +
                        "if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { " +
                        "$('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show(); } " +
                        "else {" +
                        "if($('#'+currentHref).parents('section.FHead').length) {" +
                        "$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "$('#'+currentHref).parents('section.FHead').trigger('click'); " +
                        "}else if($('#'+currentHref).parents('section.EHead').length) {" +
                        "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "}else if($('#'+currentHref).parents('section.GHead').length) {" +
                        "$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "} else {" +
                        "$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); " +
                        "} }" +
                        "$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()");
                // The 200 ms delay leaves time for the 10 ms script delay and the fast scroll
                // before the page becomes visible, so the user does not see it jump.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removing this runnable from the handler inside run only drops any copy
                        // still queued; it has already started.
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }


        });

        if(url.contains("file:///android_asset/")){
            if (url.contains(".htm")) {
                url = url.split(".htm")[0];
                webView.loadUrl(url + "-en.html");
            }else{
                webView.loadUrl(url + "-en.html");
            }
        }else{
            if (url.contains(".htm")) {
                url = url.split(".htm")[0];
                webView.loadUrl("file:///android_asset/" + url + ".html");
            } else {
                webView.loadUrl("file:///android_asset/" + url + ".html");
            }
        }
        // Shortcut lists are loaded here so the favorite click handler can remove this topic's
        // shortcut when it is unfavorited; they are four lists aligned by index like the
        // favorites.
        calWebShortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        calWebShortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        calWebShortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        calWebShortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

        // Runs after the page load has been started, filling the related-locations list from the
        // lab-test JSON.
        getImagesList();
    }

    /**
     * Binds views, reads the "nextFragment", "calculatorUrl" and "TopicName" arguments and gets
     * the storage singleton; any exception is only logged, leaving the remaining fields unset.
     */
    private void initialization() {
        try {
            calWebFavorite = mRootView.findViewById(R.id.mIvLcFavorite);
            ImageView mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);

            webView = mRootView.findViewById(R.id.calculator_page);
            nextFragment = getArguments().getString("nextFragment");
            url = getArguments().getString("calculatorUrl");
            topic_name = getArguments().getString("TopicName");
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

            // Logs a "Resources_View" event in the "LabTest" category, with a title derived from
            // the topic name by AnalyticsUtils.
            AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View", AnalyticsUtils.getInstance().getTitle(topic_name), "LabTest", "");

            // for multicommunity link
            locationRecyclerView = mRootView.findViewById(R.id.location_listview);
            mLLLocation = mRootView.findViewById(R.id.mLLLocation);


            calWebNext = mRootView.findViewById(R.id.mIvBmbNext);
            calWebPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
            // The title view belongs to the host activity's toolbar, not to this fragment's
            // layout.
            textView = getActivity().findViewById(R.id.toolbartext);

            mIvLcAbout.setOnClickListener(this);
            calWebFavorite.setOnClickListener(this);
            calWebPrevious.setOnClickListener(this);
            calWebNext.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the toolbar title while it still shows the previous screen's text, since onResume
     * later overwrites it with the topic name.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = getActivity().findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the toolbar title when this fragment leaves. The "AboutClicked" flag wins first and
     * is cleared; otherwise a captured title that is neither empty nor the About title is replaced
     * by the title for the stored "Home" screen, then a pending "ResLabTest" marker, then the
     * captured title itself.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mStore.getBoolean("AboutClicked")) {
                // Clearing the flag makes it apply to one detach only.
                mStore.setBoolean("AboutClicked", false);
                if (topic_name != null) {
                    setAppBarText(topic_name);
                } else {
                    setAppBarText(parentTitle);
                }
            } else if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResLabTest")) {
                    setAppBarText(getString(R.string.labtest));
                    // The marker is reset to "Resource" so the lab-test title is applied only
                    // once.
                    mStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(parentTitle);
                }
            } else {  // If parent title is empty or the About title
                if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("LabTestClicked")) {
                    setAppBarText(getString(R.string.labtest));
                } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mStore.getString("HomeFav").equalsIgnoreCase("LabTestFavorite")) {
                    setAppBarText(R.string.resources_fav);
                } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else {
                    setAppBarText(getString(R.string.labtest));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The toolbar view is looked up again on every resume and set to the topic, so coming back
     * from the About screen shows this page's title.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            textView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(topic_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The bundle gets the old nextFragment value before it is replaced, so the About
            // screen receives where this page stood, and the next arrow is shown so the About
            // screen can be reached again.
            case R.id.mIvLcAbout:
                Bundle bundleAboutHome = new Bundle();
                bundleAboutHome.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                next = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundleAboutHome);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "labtestDetail");
                calWebNext.setVisibility(View.VISIBLE);
                break;

            case R.id.mIvBmbNext:
                // After About was opened, next reopens it with the current marker; otherwise it
                // only moves forward in WebView history when possible.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundleAboutHome1 = new Bundle();
                    bundleAboutHome1.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment1 = new AboutHomeFragment();
                    aboutHomeFragment1.setArguments(bundleAboutHome1);
                    addFragment(aboutHomeFragment1, "AboutHomeFragment", "labtestDetail");
                } else {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
                break;
            case R.id.mIvBmbPrevious:
                // The keyboard is hidden before going back; once WebView history is exhausted, a
                // page opened from search with "calculators" closes its activity, and otherwise
                // the activity's back handling runs.
                ProfessionalApplication.hideInputWindow(getActivity(), calWebPrevious.getWindowToken());
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    String isFind = getArguments().getString("SearchActivity");
                    if(isFind!=null && isFind.equalsIgnoreCase("calculators")){
                        getActivity().finish();
                    }else{
                        getActivity().onBackPressed();
                    }
                }

                break;

            case R.id.mIvLcFavorite:
                // The three pinned favorite slots are read up front so a removed topic can also be
                // cleared from any slot holding it.
                Favorite1Items fav1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                Favorite1Items fav2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                Favorite1Items fav3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // These writes store the lists as loaded; the add or remove branch below writes
                // them again after changing them.
                mStore.putListString("resourceCategoryName_fav", calWebFavCalculators_CategoryList);
                mStore.putListString("resourceTopicName_fav", calWebFavCalculators_TopicList);
                mStore.putListString("resourceTopicUrl_fav", calWebFavCalculators_UrlList);


                // Toggles the favorite: a new topic is appended to all three lists with category
                // "LabTests", and an existing one is removed from the same index in each.
                if (!calWebFavCalculators_TopicList.contains(topic_name)) {
                    calWebFavCalculators_TopicList.add(topic_name);
                    calWebFavCalculators_UrlList.add(url);
                    calWebFavCalculators_CategoryList.add("LabTests");
                    mStore.putListString("resourceCategoryName_fav", calWebFavCalculators_CategoryList);
                    mStore.putListString("resourceTopicName_fav", calWebFavCalculators_TopicList);
                    mStore.putListString("resourceTopicUrl_fav", calWebFavCalculators_UrlList);
                    calWebFavorite.setImageResource(R.drawable.favoriteactive);
                } else {
                    if (calWebFavCalculators_TopicList.contains(topic_name)) {
                        // position is the first occurrence of the topic, so only one entry is
                        // removed if the name appears twice.
                        int position = calWebFavCalculators_TopicList.indexOf(topic_name);
                        if (position != -1) {
                            // A pinned slot is cleared only when its name matches the topic
                            // exactly; slots with a null name are skipped.
                            if (fav1.getName() != null && fav1.getName().equals(calWebFavCalculators_TopicList.get(position))) {
                                mStore.putObject("Favorite1", null);
                            }
                            if (fav2.getName() != null && fav2.getName().equals(calWebFavCalculators_TopicList.get(position))) {
                                mStore.putObject("Favorite2", null);
                            }
                            if (fav3.getName() != null && fav3.getName().equals(calWebFavCalculators_TopicList.get(position))) {
                                mStore.putObject("Favorite3", null);

                            }
                            calWebFavCalculators_CategoryList.remove(position);
                            calWebFavCalculators_TopicList.remove(position);
                            calWebFavCalculators_UrlList.remove(position);
                            mStore.putListString("resourceCategoryName_fav", calWebFavCalculators_CategoryList);
                            mStore.putListString("resourceTopicName_fav", calWebFavCalculators_TopicList);
                            mStore.putListString("resourceTopicUrl_fav", calWebFavCalculators_UrlList);
                            // Unfavoriting also drops the topic from the shortcut lists when it is
                            // present there.
                            if (calWebShortcut_TopicList != null && calWebShortcut_TopicList.size() != 0) {
                                int position1 = calWebShortcut_TopicList.indexOf(topic_name);
                                if (position1 != -1) {
                                    // Pinned shortcuts occupy the front of the list, so the count
                                    // drops only when the removed index lies inside it: with
                                    // pinnedCount 3, removing index 1 leaves 2, while removing
                                    // index 4 leaves 3.
                                    int len = mStore.getInt("pinnedCount");
                                    if (position1 < len) {
                                        mStore.setInt("pinnedCount", len - 1);
                                    }
                                    calWebShortcut_TopicList.remove(position1);
                                    calWebShortcut_UrlList.remove(position1);
                                    calWebShortcut_SectionList.remove(position1);
                                    calWebShortcut_ChapterList.remove(position1);
                                    mStore.putListString("medicalTopicUrl_shortcuts", calWebShortcut_UrlList);
                                    mStore.putListString("medicalTopicName_shortcuts", calWebShortcut_TopicList);
                                    mStore.putListString("medicalSectionName_shortcuts", calWebShortcut_SectionList);
                                    mStore.putListString("medicalChapterName_shortcuts", calWebShortcut_ChapterList);
                                }
                            }
                        }
                        calWebFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                    }
                }
                // The lists are saved once more after either branch, so storage matches the
                // in-memory lists.
                mStore.putListString("resourceCategoryName_fav", calWebFavCalculators_CategoryList);
                mStore.putListString("resourceTopicName_fav", calWebFavCalculators_TopicList);
                mStore.putListString("resourceTopicUrl_fav", calWebFavCalculators_UrlList);
                break;


        }
    }

    /**
     * Reads labtest.json from the Json folder under the app files directory, parses it with Gson
     * into LabtestModel entries and shows the topic locations of the entry whose name equals the
     * topic, ignoring case.
     */
    private void getImagesList() {

        try {
            File folder = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File folderJson = new File(folder.getAbsolutePath(), "Json");
            File fileJson = new File(folderJson.getAbsolutePath(), "labtest.json");
            String json2 = null;
            // If the download folder is missing the back stack is popped, but execution still
            // continues to the read below, and any exception is caught at the end.
            if (!folder.exists()) {
                getFragmentManager().popBackStack();
            }


            json2 = HomeActivity.readFile(fileJson.getAbsolutePath());
            Gson gson = new Gson();

            java.lang.reflect.Type type = new TypeToken<List<LabtestModel>>() {
            }.getType();
            List<LabtestModel> labtest_list = gson.fromJson(json2, type);

            if (labtest_list != null) {
                // The loop does not stop at a match, so if several entries share the topic name
                // the last one decides the location list and its visibility.
                for (int i = 0; i < labtest_list.size(); i++) {
                    LabtestModel labtest_item = labtest_list.get(i);
                    if (topic_name.equalsIgnoreCase(labtest_item.getName())) {
                        if (labtest_item.getTopicLocations() != null) {
                            mLLLocation.setVisibility(View.VISIBLE);
                            setListView(labtest_item.getTopicLocations());
                        } else {
                            mLLLocation.setVisibility(View.GONE);
                        }
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds two lists in the same order, multiLocationCount holding each location's topic name
     * and mutiLocationTopic its topic id, so index i of both refers to one location; a null input
     * gives two empty lists.
     */
    private void setListView(List<TopicLocations> multiLocation) {

        this.multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();
        this.multiLocation = multiLocation;

        if (this.multiLocation != null) {
            for (int i = 0; i < this.multiLocation.size(); i++) {

                multiLocationCount.add(this.multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(this.multiLocation.get(i).getTopicId());
            }
        }

        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);

    }

    /**
     * A new adapter replaces any earlier one each time, showing the names and ids in a vertical
     * list.
     */
    private void callRecyclerAdapter(ArrayList<String> multiLocationCount1, ArrayList<String> mutiLocationTopic1) {
        RecyclerLocationAdapter mLocationAdapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount1, mutiLocationTopic1);
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(mLocationAdapter);
    }


    /**
     * INVISIBLE rather than GONE keeps the WebView laid out at full size while hidden; the null
     * check covers an initialization that failed before webView was bound.
     */
    private void setVisibilityForWebView(boolean visibility) {
        if (webView != null) {
            webView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
