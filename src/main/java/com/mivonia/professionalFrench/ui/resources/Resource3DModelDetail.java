/*
 * Shows one 3D model resource page in a WebView, together with the topics where that model
 * appears, and lets the user move through the page history, open the About screen and toggle the
 * item as a favourite. onCreateView binds the views, configures the WebView, then reads the
 * fragment arguments to get the title and URL, loads the page when online, and builds the location
 * list from a JSON file in local storage or from the database. Favourites live in three parallel
 * string lists held in StorageUtil; the fragment keeps them in memory and writes them back only
 * when the favourite button is pressed. The toolbar text is captured in onAttach, replaced with
 * the model title while shown, and restored in onDetach from flags kept in storage.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.ThreeDModel;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One click handler serves the About, Share, Previous, Next and Favorite buttons; initilization
 * routes all five to onClick, which picks the action by view id.
 */
public class Resource3DModelDetail extends BaseFragment implements View.OnClickListener {
    private View res3DDetailRootView;
    private TextView mTvTitle;
    /**
     * Toolbar text captured in onAttach before this fragment changes it; onDetach falls back to
     * it, and it stays empty if that lookup fails.
     */
    private String parentTitle = "";
    private ImageView ivBmNext, ivBmFavorite;
    private TextView errtextview2;
    RecyclerView locationRecyclerView;
    LinearLayout mLLLocation;
    private RelativeLayout rBarLayout;

    private ProfessionalApplication application;
    private LinearLayout mErrorPage;
    private WebView webView;
    private TextView textView;
    private StorageUtil mStore;
    /**
     * Page address loaded in the WebView and stored with the favourite entry.
     */
    private String url = "";
    private DbHelper dbHelper;
    /**
     * Parallel lists: entry i of category, topic and URL describe one favourite, so every add or
     * remove must touch all three at the same index.
     */
    private List<String> favResource_UrlList, favResource_CategoryList, favResource_TopicList;
    /**
     * Parallel shortcut lists, indexed together like the favourites lists, loaded so that a
     * removed favourite can also be dropped from the shortcuts.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * True while the current title sits in the in-memory favourites lists but has not been saved;
     * the next favourite press then saves it instead of removing it.
     */
    private boolean added = false;
    private String mRelatedTopicName, mRelatedTopicID;
    List<TopicLocations> multiLocation;
    /**
     * Topic names and topic ids handed to RecyclerLocationAdapter; position i in both lists refers
     * to the same topic.
     */
    ArrayList<String> multiLocationCount, mutiLocationTopic;
    /**
     * Set to AboutHomeFragment by the About button, so Next can reopen About when the WebView has
     * no forward history; any tapped link clears it.
     */
    private String nextFragment = "";
    /**
     * Model title used for the header, the toolbar, favourite matching and the JSON lookup; it
     * starts empty so string comparisons on it work before the arguments are read.
     */
    private String title = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG ", "Share");
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        res3DDetailRootView = inflater.inflate(R.layout.res_3dmodeldetail, container, false);


        // permitAll lifts the StrictMode thread checks, so main-thread disk and network calls,
        // such as the JSON read in getImagesList, run without StrictMode penalties.
        if(android.os.Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Order matters: initilization binds webView and the storage helpers that the next two
        // calls use, and set3DModelDetail runs last so the page loads into an already configured
        // WebView client.
        initilization();
        setWebView();
        set3DModelDetail();

        return res3DDetailRootView;
    }

    /**
     * initializing the views and listeners
     */
    private void initilization() {
        try {
            // Any failure in this block is caught at the end and leaves the later fields null;
            // onCreateView still goes on to setWebView.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            application = (ProfessionalApplication) getActivity().getApplication();
            dbHelper = new DbHelper(getActivity().getApplicationContext());

            mTvTitle = res3DDetailRootView.findViewById(R.id.mTvTitle);
            locationRecyclerView=res3DDetailRootView.findViewById(R.id.location_listview);
            mLLLocation=res3DDetailRootView.findViewById(R.id.mLLLocation);
            webView = res3DDetailRootView.findViewById(R.id.lab_detail_page);

            ImageView mIvAbout = res3DDetailRootView.findViewById(R.id.mIvLcAbout);
            ImageView mIvShare = res3DDetailRootView.findViewById(R.id.mIvBmbShare);
            ivBmFavorite = res3DDetailRootView.findViewById(R.id.mIvBmbFavorite);
            ivBmNext = res3DDetailRootView.findViewById(R.id.mIvBmbNext);
            ImageView ivBmPrevious = res3DDetailRootView.findViewById(R.id.mIvBmbPrevious);

            rBarLayout = res3DDetailRootView.findViewById(R.id.pBarLayout);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
            Button alert = res3DDetailRootView.findViewById(R.id.button1);
            Button alert1 = res3DDetailRootView.findViewById(R.id.button2);
            mErrorPage = res3DDetailRootView.findViewById(R.id.mErrorPage);
            errtextview2 = res3DDetailRootView.findViewById(R.id.errtextview2);


            // The toolbar text view belongs to the host activity, not to this layout, so it is
            // looked up on the activity.
            textView = getActivity().findViewById(R.id.toolbartext);
            mIvAbout.setOnClickListener(this);
            mIvShare.setOnClickListener(this);
            ivBmPrevious.setOnClickListener(this);
            ivBmNext.setOnClickListener(this);
            ivBmFavorite.setOnClickListener(this);

            builder.setCancelable(false)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alert, int which) {
                            alert.dismiss();
                        }
                    })
                    .create();
            // The two buttons from this layout open the Wi-Fi settings and go back through the
            // activity's back handling.
            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfessionalApplication.openWifiSettings(getActivity());
                }
            });

            alert1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void set3DModelDetail() {
        try {
            // The argument is either a ThreeDModel carrying its own title and URL, or a plain URL
            // string with its name and type passed under separate keys; any other type throws at
            // the String cast and is caught below.
            Object object = getArguments().getSerializable("3DModelResponse");
            String category="";
            if (object instanceof ThreeDModel) {
                ThreeDModel threeDModel = (ThreeDModel) object;
                title = threeDModel.getTitle();
                url = threeDModel.getPageUrl();
                // getImagesList matches entries by title, so title must be assigned before this
                // call in both branches.
                getImagesList();
                category = "3D Models";
            } else {
                url = (String) object;
                title = getArguments().getString("3DModel_name");
                category = getArguments().getString("type");
                getImagesList();
            }

            // textView is null when the toolbar lookup in initilization or onAttach found nothing,
            // and then only the in-page header is set.
            if (textView != null) {
                setAppBarText(title);
            }
            mTvTitle.setText(title);

            favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
            favResource_TopicList = mStore.getListString("resourceTopicName_fav");
            favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

            // The filled icon shows when the title is already a saved favourite; matching uses the
            // title only, not the URL.
            if (favResource_TopicList.contains(title)) {
                ivBmFavorite.setImageResource(R.drawable.favoriteactive);
            }
            // When offline, the error page is raised above the WebView and the URL is never
            // loaded, though the favourite and shortcut lists are still prepared below.
            if (application.isNetworkAvailable())
                webView.loadUrl(url);
            else {
                mErrorPage.bringToFront();
                mErrorPage.setVisibility(View.VISIBLE);
                errtextview2.setText(R.string.not_connected);
            }


            // keep the current item in the in-memory favourites lists; it is saved when the favourite button is pressed
            if (!favResource_TopicList.contains(title)) {
                // Example: stored topics [A] and title B give in-memory topics [A, B] with added
                // true; nothing is written to storage until the favourite button is pressed.
                favResource_TopicList.add(title);
                favResource_UrlList.add(url);
                favResource_CategoryList.add(category);
                added = true;
            }

            // Read now so that onClick can drop the same title from the shortcuts when a favourite
            // is removed.
            shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
            shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
            shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
            shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        // Hidden as INVISIBLE until onPageFinished reveals it 200 ms after the load ends.
        setVisibilityForWebView(false);
        // Dark rendering follows the system night mode when the WebView supports forced dark; an
        // undefined night mode leaves the setting unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // Before KitKat the single-column layout fits content to the screen; from KitKat on,
        // overview mode with a wide viewport zooms out to the page width. Each setter runs only
        // when the current value differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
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
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rBarLayout.setVisibility(View.VISIBLE);
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    nextFragment = "";

                    if (webView.canGoForward()) {
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoForward()) {
                    ivBmNext.setVisibility(View.VISIBLE);
                } else {
                    ivBmNext.setVisibility(View.GONE);
                }
                if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
                    rBarLayout.setVisibility(View.GONE);
                }

                // WebViewClient callbacks run on the main thread, so the Handler posts there; the
                // WebView is made visible 200 ms after the page finishes, and removeCallbacks only
                // cancels any pending copy of this Runnable.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                },200);
            }
        });
    }

    /**
     * Attach activity and remember the toolbar title shown before this fragment
     *
     * @param activity: activity hosting this fragment
     */
    @Override
    public void onAttach(Activity activity) {
        // Captures the toolbar text before onResume replaces it with the model title, so that
        // onDetach can restore it.
        super.onAttach(activity);
        try {
            textView = getActivity().findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The stored AboutClicked flag marks a return from About; the flag is cleared here and
            // the model title is shown again.
            if (mStore.getBoolean("AboutClicked")) {
                ivBmNext.setVisibility(View.VISIBLE);
                mStore.setBoolean("AboutClicked", false);
                if (title != null) {
                    setAppBarText(title);
                } else {
                    setAppBarText(parentTitle);
                }
            } else if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);

                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);

                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);

                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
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
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("Res3DModel")) {
                    setAppBarText(getString(R.string.Res3DModel));
                    mStore.setString("ResourceClicked", "Resource");
                }else {
                    setAppBarText(parentTitle);
                }
            } else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked")
                    .equalsIgnoreCase("3DModelClicked")) {
                setAppBarText(getString(R.string.Res3DModel));
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                setAppBarText(R.string.videos);
            } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                setAppBarText(R.string.resources);
            } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                setAppBarText(R.string.news);
            } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                setAppBarText(R.string.setting);
            } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                setAppBarText(R.string.other_languages);
            } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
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
            } else if (mStore.getString("HomeFav").equalsIgnoreCase("3DModelFavorite")) {
                setAppBarText(R.string.resources_fav);
            }  else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else {
                setAppBarText(getString(R.string.Res3DModel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar is looked up again on every resume and set to the model title,
            // overriding whatever text it showed before.
            textView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvLcAbout:
                // The bundle carries the previous nextFragment value, read before it changes to
                // AboutHomeFragment; after this, Next can reopen About from this state.
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
                break;
            case R.id.mIvBmbPrevious:
                // Previous walks back through the WebView history first and leaves the screen only
                // when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else
                    getActivity().onBackPressed();
                break;
            case R.id.mIvBmbNext:
                // Next steps forward in the WebView; with no forward history it reopens About only
                // if the About button set nextFragment and no later link tap cleared it.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    if (nextFragment.equals("AboutHomeFragment")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("nextFragment", nextFragment);
                        AboutHomeFragment nextAboutFragment = new AboutHomeFragment();
                        nextAboutFragment.setArguments(mBundle);
                        addFragment(nextAboutFragment, "AboutHomeFragment", "Res3DModelDetailFragment");
                    }
                }
                break;
            case R.id.mIvBmbShare:
                break;
            case R.id.mIvBmbFavorite:
                // The three pinned favourite slots are read so that a removed title can also be
                // cleared from any slot that holds it.
                Favorite1Items fav_item1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
                Favorite1Items fav_item2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
                Favorite1Items fav_item3 = (Favorite1Items) mStore.getObject("Favorite3", Favorite1Items.class);
                // Writing the in-memory lists first is what saves a pending addition: a title
                // appended in set3DModelDetail is persisted here.
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList); //saving favourites to storage
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                // When added is true, the entry was just saved above, so only the icon and the
                // flag change.
                if (added) {
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                    added = false;
                } else if (favResource_TopicList.contains(title)) {
                    int topicIndex = favResource_TopicList.indexOf(title);
                    if (topicIndex != -1) {
                        if (fav_item1.getName() != null && fav_item1.getName().equals(favResource_TopicList.get(topicIndex))) {
                            mStore.putObject("Favorite1", null);
                        }
                        if (fav_item2.getName() != null && fav_item2.getName().equals(favResource_TopicList.get(topicIndex))) {
                            mStore.putObject("Favorite2", null);
                        }
                        if (fav_item3.getName() != null && fav_item3.getName().equals(favResource_TopicList.get(topicIndex))) {
                            mStore.putObject("Favorite3", null);
                        }
                        favResource_CategoryList.remove(topicIndex);
                        favResource_TopicList.remove(topicIndex);
                        favResource_UrlList.remove(topicIndex);

                        mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                        mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                        mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            int topicShortcutIndex = shortcut_TopicList.indexOf(title);
                            if (topicShortcutIndex != -1) {

                                // Shortcuts at positions below pinnedCount lie inside the pinned
                                // range, so removing one of them lowers the count by one. Example:
                                // count 3 and index 1 give 2, while index 4 leaves 3.
                                int count = mStore.getInt("pinnedCount");
                                if (topicShortcutIndex < count)
                                    mStore.setInt("pinnedCount", count - 1);

                                shortcut_TopicList.remove(topicShortcutIndex);
                                shortcut_UrlList.remove(topicShortcutIndex);
                                shortcut_SectionList.remove(topicShortcutIndex);
                                shortcut_ChapterList.remove(topicShortcutIndex);

                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }
                    }
                    ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                    added = true;
                    // re-add in memory only, so the next press saves it again
                    favResource_TopicList.add(title);
                    favResource_UrlList.add(url);
                    // The re-added entry takes the category Res3DModel, whereas the first load of
                    // a ThreeDModel argument stores 3D Models.
                    favResource_CategoryList.add("Res3DModel");
                }
                break;
        }
    }

    /**
     * Reads threedmodels.json from MSDProfessionalFR/Json under the app files directory, parses it
     * as a list of MediaResponse, and fills the location list for every entry whose title equals
     * title, ignoring case. It runs on the calling thread.
     */
    private void getImagesList() {
        try {
            File dir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File jsonFile = new File(dir.getAbsolutePath(), "Json");
            File json = new File(jsonFile.getAbsolutePath(), "threedmodels.json");
            // A missing data directory pops this fragment off the back stack; the read below is
            // still attempted.
            if (!dir.exists()) {
                getFragmentManager().popBackStack();
            }
            String jsonData = HomeActivity.readFile(json.getAbsolutePath());

            Gson gson = new Gson();
            List<MediaResponse> object = gson.fromJson(jsonData, new TypeToken<List<MediaResponse>>() {
            }.getType());
            // A null parse result leaves the location list without an adapter.
            if (object != null) {
                for (int i = 0; i < object.size(); i++) {
                    MediaResponse mediaResponse = object.get(i);
                    if (title.equalsIgnoreCase(mediaResponse.getTitle())) {
                        // Topic locations from the JSON take precedence; only when an entry has
                        // none is a single related topic looked up in the database by figure
                        // title.
                        if(mediaResponse.getTopicLocations() != null){
                            setListView(mediaResponse.getTopicLocations());
                        }else{
                            DbData selData = dbHelper.getSingleDataWithFigureTitle(title);
                            if(selData != null){
                                mRelatedTopicName = selData.getRelatedTopicName();
                                mRelatedTopicID = selData.getRelatedTopicId();
                                // Fresh one-element lists, so the adapter shows exactly one row
                                // for the related topic.
                                multiLocationCount = new ArrayList<>();
                                mutiLocationTopic = new ArrayList<>();

                                multiLocationCount.add(mRelatedTopicName);
                                mutiLocationTopic.add(mRelatedTopicID);
                                callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callRecyclerAdapter(ArrayList<String> multiLoc, ArrayList<String> mutiLocTopic){
        // Each call replaces the previous adapter, so when several JSON entries match, the last
        // match decides what is shown.
        RecyclerLocationAdapter recyclerAdapter = new RecyclerLocationAdapter(getActivity(),multiLoc,mutiLocTopic);
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Copies the topic names and ids out of TopicLocations into the two parallel lists; null input
     * gives an adapter with no rows.
     */
    private void setListView(List<TopicLocations> multiLoc) {
        multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();

        multiLocation = multiLoc;
        if (multiLocation != null) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }
        }
        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's space in the layout while it is hidden; the
     * null check covers a failed view lookup.
     */
    private void setVisibilityForWebView(boolean isVisibility){
        if(webView != null){
            webView.setVisibility(isVisibility ? View.VISIBLE:View.INVISIBLE);
        }
    }

}
