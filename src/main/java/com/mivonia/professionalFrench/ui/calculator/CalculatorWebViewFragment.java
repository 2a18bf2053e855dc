/*
 * Shows one clinical calculator page in a WebView and keeps the toolbar title, the forward and
 * back buttons and the calculator favorites in step with it. onCreateView reads the fragment
 * arguments and stored favorite lists, sets up the WebView, installs a client that rewrites local
 * links and asks before leaving the app, then loads the page from the asset folder. onAttach saves
 * the toolbar title, onResume replaces it with the topic name, and onDetach picks a title from
 * stored navigation keys. onClick handles the About, forward, back and favorite buttons, and the
 * favorite toggle edits parallel lists that are written back to StorageUtil. getImagesList reads a
 * calculators JSON file and, through setListView, fills a list of related topic locations.
 */
package com.mivonia.professionalFrench.ui.calculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosting a WebView for clinical calculators.
 */
public class CalculatorWebViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The page view; it stays hidden while a page loads and is shown 200 ms after each page
     * finishes.
     */
    private WebView mCalWebView;
    private ImageView mCalWebIvLcAbout;
    /**
     * Forward button; it is visible when WebView history can go forward, or after About has been
     * opened.
     */
    private ImageView mCalWebIvBmNext;
    private ImageView mCalWebIvBmPrevious;
    private ImageView mCalWebIvLcFavorite;
    /**
     * Holds the "nextFragment" argument until About is opened, when it becomes "AboutHomeFragment"
     * so the forward button reopens About; following any link in the page resets it to "".
     */
    private String mCalWebNxtFrag = "";
    private TextView mCalWebText;
    /**
     * Page path from the "calculatorUrl" argument; it may or may not already carry the asset
     * prefix.
     */
    private String mCalWebUrl;
    private String mCalWebTopicName;
    private StorageUtil mCalWebStore;
    /**
     * Toolbar title captured in onAttach and used as a fallback in onDetach; it stays "" if
     * reading it fails.
     */
    private String mCalWebParentTitle = "";
    /**
     * The four shortcut lists are parallel: index i in each describes the same shortcut, so
     * entries are removed from all four together.
     */
    private List<String> mCalWebshortcutSectionList;
    private List<String> mCalWebshortcutTopicList;
    /**
     * The three calculator favorite lists are parallel (category, topic, url at the same index)
     * and must be added to and removed from together.
     */
    private List<String> mCalWebFavCalTopicList;
    private List<String> mCalWebFavCalCategoryList;
    private List<String> mCalWebFavCalUrlList;
    private List<String> mCalWebshortcutUrlList;
    private List<String> mCalWebshortcutChapterList;
    RecyclerView locationRecyclerView;
    @Expose
    private List<TopicLocations> TopicLocations;
    LinearLayout mLLLocation;

    /**
     * Filled by setListView from the matching calculator's topic locations.
     */
    List<TopicLocations> multiLocation;
    /**
     * Topic names and topic ids, index-aligned, passed to the location adapter.
     */
    ArrayList<String> multiLocationCount,mutiLocationTopic;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_calculator,
                container, false);

        mCalWebIvLcFavorite = view.findViewById(R.id.mIvLcFavorite);
        mCalWebIvLcAbout = view.findViewById(R.id.mIvLcAbout);
        // The toolbar title view belongs to the host activity, not to this fragment's layout.
        mCalWebText = getActivity().findViewById(R.id.toolbartext);
        try {
            locationRecyclerView=view.findViewById(R.id.location_listview);
            mLLLocation=view.findViewById(R.id.mLLLocation);
            // Reads the arguments "nextFragment", "calculatorUrl" and "TopicName". Any exception
            // is logged, and setup continues with whatever fields were set.
            mCalWebNxtFrag = getArguments().getString("nextFragment");
            mCalWebUrl = getArguments().getString("calculatorUrl");
            mCalWebTopicName=getArguments().getString("TopicName");
            mCalWebStore=StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // Logs a view event with the topic title each time the view is created.
        AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View",
                AnalyticsUtils.getInstance().getTitle(mCalWebTopicName), "ClinicalCalculator", "");


        // Favorites are read before the WebView is set up so the star icon below reflects the
        // stored state.
        mCalWebFavCalCategoryList = mCalWebStore.getListString(
                "calculatorsCategoryName_fav");
        mCalWebFavCalTopicList = mCalWebStore.getListString(
                "calculatorsTopicName_fav");
        mCalWebFavCalUrlList = mCalWebStore.getListString(
                "calculatorsTopicUrl_fav");

        mCalWebView = view.findViewById(R.id.calculator_page);

        // INVISIBLE until onPageFinished's delayed runnable runs, so the user does not see the
        // page before the anchor script expands and scrolls it.
        setVisibilityForWebView(false);

        // A 1 percent initial scale lets the WebView start as zoomed out as the content allows;
        // together with overview mode and a wide viewport, the page opens fitted to the screen
        // width.
        mCalWebView.setInitialScale(1);

        // Force dark follows the system night mode. For any other night-mode value, neither case
        // matches and the setting is left unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(mCalWebView.getSettings(),
                            WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(mCalWebView.getSettings(),
                            WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }

        // JavaScript and DOM storage are needed by the script injected in onPageFinished. File and
        // content access let loadUrl open pages from the app's files directory.
        mCalWebView.getSettings().setJavaScriptEnabled(true);
        mCalWebView.getSettings().setDomStorageEnabled(true);
        mCalWebView.getSettings().setAllowContentAccess(true);
        mCalWebView.getSettings().setAllowFileAccess(true);
        mCalWebView.getSettings().setLoadsImagesAutomatically(true);
        // Built-in zoom with hidden on-screen controls leaves pinch zoom as the only zoom gesture.
        mCalWebView.getSettings().setBuiltInZoomControls(true);
        mCalWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mCalWebView.getSettings().setDisplayZoomControls(false);
        mCalWebView.getSettings().setSupportZoom(true);

        // Below KitKat, the single-column layout fits text to the width. From KitKat on, overview
        // mode and a wide viewport do this instead. Each setting is only changed when it differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!mCalWebView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                mCalWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!mCalWebView.getSettings().getLoadWithOverviewMode()) {
                mCalWebView.getSettings().setLoadWithOverviewMode(true);
            }
            if (!mCalWebView.getSettings().getUseWideViewPort()) {
                mCalWebView.getSettings().setUseWideViewPort(true);
            }
        }
        mCalWebIvBmNext = view.findViewById(R.id.mIvBmbNext);
        mCalWebIvBmPrevious = view.findViewById(R.id.mIvBmbPrevious);


        // The title and location list are set inside a try so that a missing topic or a bad JSON
        // file only logs an exception and the view is still returned.
        try {
            setAppBarText(mCalWebTopicName);
            getImagesList();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // The star shows active only when the topic name is already in the stored favorite topic
        // list.
        if (!mCalWebFavCalTopicList.contains(mCalWebTopicName)) {
            mCalWebIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mCalWebIvLcFavorite.setImageResource(R.drawable.favoriteactive);
        }

        mCalWebView.setWebViewClient(new WebViewClient() {

            // At each page start, the forward button is shown or hidden to match the WebView
            // history.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mCalWebView.canGoForward()) {
                    mCalWebIvBmNext.setVisibility(View.VISIBLE);

                } else {
                    mCalWebIvBmNext.setVisibility(View.GONE);

                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String finalUrl) {
                try {
                    String baseUrl;
                    // Any non-http URL containing ".htm" is mapped to its "-en.html" page, unless it
                    // already is one or contains "disclaimer", which is reloaded as plain ".htm".
                    // For example, "a/b.htm#x" splits to "a/b" and loads "a/b-en.html#x". split
                    // takes a regex, and only the text before the first match is kept; any '#'
                    // anchor is appended back.
                    if (finalUrl.contains(".htm") && !finalUrl.startsWith("http")) {
                        if (finalUrl.contains("-en.html")) {
                            mCalWebView.loadUrl(finalUrl);
                        } else if (finalUrl.contains("disclaimer")) {
                            baseUrl = (finalUrl.split(".htm"))[0];
                            mCalWebView.loadUrl(baseUrl + ".htm");
                        } else {

                            baseUrl = (finalUrl.split(".htm"))[0];
                            int anchorIndex = finalUrl.indexOf('#');
                            String anchor = anchorIndex != -1 ? finalUrl.substring(anchorIndex) : "";
                            mCalWebView.loadUrl(baseUrl + "-en.html" + anchor);
                        }
                    } else if (finalUrl.contains("http")) {
                        new AlertDialog.Builder(getActivity(),
                                R.style.AlertDialogTheme).setCancelable(false)
                                .setMessage(R.string.proceed_outside_app)
                                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        Intent browserIntent = new Intent(
                                                Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                        startActivity(browserIntent);
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // URLs with neither ".htm" nor "http" are loaded unchanged.
                        mCalWebView.loadUrl(finalUrl);
                    }
                    // After following a link, the forward button must step through WebView history
                    // rather than reopen About.
                    mCalWebNxtFrag = "";
                    if (mCalWebView.canGoForward()) {
                        mCalWebIvBmNext.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Like onPageStarted, the forward button tracks canGoForward once loading ends.
                if (mCalWebView.canGoForward()) {
                    mCalWebIvBmNext.setVisibility(View.VISIBLE);
                } else {
                    mCalWebIvBmNext.setVisibility(View.GONE);
                }
                // Uses the page's jQuery. It takes the text after '#' in the current location and,
                // after 10 ms, expands the header of that element. If the element is inside an
                // FHead, EHead, GHead or HHead section, that section's header is expanded instead;
                // for FHead, the enclosing EHead is expanded too and the FHead is clicked. It then
                // scrolls to 20 px above the element.
                view.loadUrl("javascript:(function() { var currentHref = location.href.split('#')[1];setTimeout(function() {if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) { $('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show(); } else {if($('#'+currentHref).parents('section.FHead').length) {$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.FHead').trigger('click'); }else if($('#'+currentHref).parents('section.EHead').length) {$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show(); }else if($('#'+currentHref).parents('section.GHead').length) {$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show(); } else {$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show(); } }$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast'); }, 10);})()");
                // The 200 ms delay gives the script's 10 ms timeout and fast scroll time to finish
                // before the hidden WebView is shown.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }
        });

        /* Prefix the asset path when the URL does not already contain it */
        if (mCalWebUrl.contains("file:///android_asset/")) {
            mCalWebView.loadUrl(mCalWebUrl);
        } else {
            mCalWebView.loadUrl("file:///android_asset/" + mCalWebUrl);
        }

        // The shortcut lists are loaded here so that removing a favorite can also drop the same
        // topic from the shortcuts.
        mCalWebshortcutTopicList = mCalWebStore.getListString("medicalTopicName_shortcuts");
        mCalWebshortcutUrlList = mCalWebStore.getListString("medicalTopicUrl_shortcuts");
        mCalWebshortcutSectionList = mCalWebStore.getListString("medicalSectionName_shortcuts");
        mCalWebshortcutChapterList = mCalWebStore.getListString("medicalChapterName_shortcuts");

        // All four buttons share onClick, which tells them apart by comparing the view reference.
        mCalWebIvLcAbout.setOnClickListener(this);
        mCalWebIvBmNext.setOnClickListener(this);
        mCalWebIvBmPrevious.setOnClickListener(this);
        mCalWebIvLcFavorite.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCalWebText = activity.findViewById(R.id.toolbartext);
            mCalWebParentTitle = mCalWebText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    private void getLabtestFromLocation(String labName){
        try {
            File app = new File(ProfessionalApplication.getFilesDirectory(),
                    "MSDProfessionalFR");
            File Json, Contents;
            if (!app.exists()) {
                getFragmentManager().popBackStack();
            }

            Contents = new File(app.getAbsolutePath(), "Content");
            Json = new File(Contents.getAbsolutePath(), "LabTests");

            mCalWebView.loadUrl("file:///" + Json.getAbsolutePath() + "/" + labName + ".html");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mCalWebStore.getBoolean("AboutClicked")) {
                mCalWebStore.setBoolean("AboutClicked", false);
                if (mCalWebTopicName != null) {
                    setAppBarText(mCalWebTopicName);
                } else {
                    setAppBarText(mCalWebParentTitle);
                }

            } else if (!mCalWebParentTitle.equalsIgnoreCase("") &&
                    !mCalWebParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // For example, a stored "Home" of "favorites" matches "Favorites" and shows the
                // favourites title.
                if (mCalWebStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(mCalWebParentTitle);
                }
            } else {
                if (mCalWebStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mCalWebStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mCalWebStore.getString("HomeFav").equalsIgnoreCase("CalculatorsFavorite")) {
                    setAppBarText(R.string.calculators_fav);
                } else if (mCalWebStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else {
                    setAppBarText(getString(R.string.clinical_calculators));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs each time the fragment becomes visible again, such as returning from About, and
        // puts the topic name back in the toolbar.
        super.onResume();
        try {
            mCalWebText = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(mCalWebTopicName);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }


    @Override
    public void onClick(View v) {

        // About receives the current nextFragment value. The field is then marked so the forward
        // button, shown here, reopens About.
        if (v == mCalWebIvLcAbout) {
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", mCalWebNxtFrag);
            mCalWebNxtFrag = "AboutHomeFragment";
            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(bundle);
            addFragment(fragment, "AboutHomeFragment", "calculatorsWebViewFragment");
            mCalWebIvBmNext.setVisibility(View.VISIBLE);
        } else if (v == mCalWebIvBmNext) {
            // When About was opened last, forward adds a new About fragment. Otherwise it steps
            // forward in WebView history if possible.
            if (mCalWebNxtFrag.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", mCalWebNxtFrag);
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "calculatorsWebViewFragment");
            } else {
                if (mCalWebView.canGoForward()) {
                    mCalWebView.goForward();
                }
            }
        } else if (v == mCalWebIvBmPrevious) {
            // Back hides the keyboard, then steps back in WebView history. When there is no
            // history, it finishes the activity if the "SearchActivity" argument is "calculators"
            // (any case); otherwise it does a normal back press.
            ProfessionalApplication.hideInputWindow(getActivity(), mCalWebIvBmPrevious.getWindowToken());
            if (mCalWebView.canGoBack()) {
                mCalWebView.goBack();
            } else {
                String comesFromSearch = getArguments().getString("SearchActivity");
                if (comesFromSearch != null && comesFromSearch.equalsIgnoreCase("calculators")) {
                    getActivity().finish();
                } else {
                    getActivity().onBackPressed();
                }
            }
        } else if (v == mCalWebIvLcFavorite) {
            int index;
            // Reads the three stored Favorite slots so a removed topic can also be cleared from
            // whichever slot holds it.
            Favorite1Items favList1 = (Favorite1Items) mCalWebStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items favList2 = (Favorite1Items) mCalWebStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items favList3 = (Favorite1Items) mCalWebStore.getObject("Favorite3", Favorite1Items.class);

            mCalWebStore.putListString("calculatorsCategoryName_fav", mCalWebFavCalCategoryList);
            mCalWebStore.putListString("calculatorsTopicName_fav", mCalWebFavCalTopicList);
            mCalWebStore.putListString("calculatorsTopicUrl_fav", mCalWebFavCalUrlList);
            // Adding appends to all three lists at the same index, with the clinical calculators
            // title as the category, and switches the star to active.
            if (!mCalWebFavCalTopicList.contains(mCalWebTopicName)) {
                mCalWebFavCalCategoryList.add(getString(R.string.clinical_calculators));
                mCalWebFavCalTopicList.add(mCalWebTopicName);
                mCalWebFavCalUrlList.add(mCalWebUrl);
                mCalWebIvLcFavorite.setImageResource(R.drawable.favoriteactive);
            } else {
                // Removal clears every Favorite slot whose name equals this topic, removes the
                // topic's index from the three favorite lists, and then drops the topic from the
                // shortcut lists.
                if (mCalWebFavCalTopicList.contains(mCalWebTopicName)) {
                    index = mCalWebFavCalTopicList.indexOf(mCalWebTopicName);
                    if (index != (-1)) {
                        if (favList1.getName() != null) {
                            if (favList1.getName().equals(mCalWebFavCalTopicList.get(index))) {
                                mCalWebStore.putObject("Favorite1", null);
                            }
                        }

                        if (favList2.getName() != null) {
                            if (favList2.getName().equals(mCalWebFavCalTopicList.get(index))) {
                                mCalWebStore.putObject("Favorite2", null);
                            }
                        }

                        if (favList3.getName() != null) {
                            if (favList3.getName().equals(mCalWebFavCalTopicList.get(index))) {
                                mCalWebStore.putObject("Favorite3", null);
                            }
                        }

                        // These are remove(int) calls, so they remove by position, keeping the
                        // three lists aligned.
                        mCalWebFavCalCategoryList.remove(index);
                        mCalWebFavCalTopicList.remove(index);
                        mCalWebFavCalUrlList.remove(index);

                        // Shortcuts ranked below pinnedCount are pinned. Removing one shifts the
                        // rest up, so the count drops by one. For example, with pinnedCount 3,
                        // removing index 1 gives 2, while removing index 4 leaves 3.
                        if (mCalWebshortcutTopicList != null && !mCalWebshortcutTopicList.isEmpty()) {
                            int sci = mCalWebshortcutTopicList.indexOf(mCalWebTopicName);
                            if (sci != (-1)) {
                                int pinnedCount = mCalWebStore.getInt("pinnedCount");
                                if (sci < pinnedCount) {
                                    pinnedCount--;
                                    mCalWebStore.setInt("pinnedCount", pinnedCount);
                                }

                                mCalWebshortcutTopicList.remove(sci);
                                mCalWebshortcutUrlList.remove(sci);
                                mCalWebshortcutSectionList.remove(sci);
                                mCalWebshortcutChapterList.remove(sci);

                                // All four shortcut lists are saved together so later reads see
                                // them still aligned.
                                mCalWebStore.putListString("medicalTopicUrl_shortcuts", mCalWebshortcutUrlList);
                                mCalWebStore.putListString("medicalTopicName_shortcuts", mCalWebshortcutTopicList);
                                mCalWebStore.putListString("medicalSectionName_shortcuts", mCalWebshortcutSectionList);
                                mCalWebStore.putListString("medicalChapterName_shortcuts", mCalWebshortcutChapterList);
                            }
                        }

                    }
                    mCalWebIvLcFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
            }
            // The lists are saved after the change so the next read of these keys, including the
            // one in onCreateView, sees the new favorite state.
            mCalWebStore.putListString("calculatorsCategoryName_fav", mCalWebFavCalCategoryList);
            mCalWebStore.putListString("calculatorsTopicName_fav", mCalWebFavCalTopicList);
            mCalWebStore.putListString("calculatorsTopicUrl_fav", mCalWebFavCalUrlList);
        }
    }


    /**
     * Reads calculators.json from the app folder's Json directory and parses it with Gson into a
     * list of MediaResponse. For each entry whose title equals the topic name (ignoring case), it
     * shows the location panel and fills it, or hides the panel when that entry has no locations.
     * If several entries match, the last one decides. Any exception is printed and the panel is
     * left as it was.
     */
    private void getImagesList() {
        try {
            File mainFile1, sub = null;
            mainFile1 = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            sub = new File(mainFile1.getAbsolutePath(), "Json");
            File json_file_main = new File(sub.getAbsolutePath(), "calculators.json");
            if (!mainFile1.exists()) {
                getFragmentManager().popBackStack();
            }
            String jsonCalculator = HomeActivity.readFile(json_file_main.getAbsolutePath());

            Gson gSon = new Gson();
            // The anonymous subclass keeps the generic type List<MediaResponse> at runtime, so
            // Gson builds a typed list instead of raw maps.
            java.lang.reflect.Type type = new TypeToken<List<MediaResponse>>() {
            }.getType();
            List<MediaResponse> list = gSon.fromJson(jsonCalculator, type);
            if(list!=null) {
                for (int i = 0; i < list.size(); i++) {
                    MediaResponse fruit = list.get(i);
                    if (mCalWebTopicName .equalsIgnoreCase(fruit.getTitle())) {
                        if (fruit.getTopicLocations() != null) {
                            mLLLocation.setVisibility(View.VISIBLE);

                            setListView(fruit.getTopicLocations());
                        }else{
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
     * Copies each location's topic name and topic id into two index-aligned lists for the adapter.
     * A null or empty input gives empty lists, and the adapter is still attached.
     */
    private void setListView(List<TopicLocations> list) {
        multiLocation= new ArrayList<>();
        multiLocationCount= new ArrayList<>();
        mutiLocationTopic= new ArrayList<>();
        multiLocation =list;
        if(multiLocation!=null) {
            if (multiLocation.size() != 0) {
                for (int k = 0; k < multiLocation.size(); k++) {
                    multiLocationCount.add(multiLocation.get(k).getTopicName());
                    mutiLocationTopic.add(multiLocation.get(k).getTopicId());
                }
            }
        }
        RecyclerLocationAdapter locationAdapter= new RecyclerLocationAdapter(getActivity(),multiLocationCount,mutiLocationTopic);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(locationAdapter);

    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's layout space, so the page lays out at full
     * size while hidden.
     */
    private void setVisibilityForWebView(boolean isVisible) {
        if (mCalWebView != null) {
            mCalWebView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
