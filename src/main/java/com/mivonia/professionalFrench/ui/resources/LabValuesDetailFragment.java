/*
 * Shows one lab-value topic as a local HTML page inside a WebView, with bottom-bar images for
 * Previous, Next, Favorite and About. onCreateView reads the topic from the arguments, loads
 * "<id>.html" from a content folder under the app files directory, and keeps the WebView hidden
 * until shortly after the page finishes loading. Every link inside a page goes through a custom
 * WebViewClient: local files load only if they exist, and http links ask the user before leaving
 * the app. Favorites and pinned shortcuts are parallel string lists kept in StorageUtil and
 * rewritten after each toggle. onAttach records the toolbar title that was showing before this
 * screen, and onDetach decides which title to put back, using flags that other screens store in
 * StorageUtil.
 */
package com.mivonia.professionalFrench.ui.resources;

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
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

/**
 * The fragment is its own click listener for the four bottom-bar images, and onClick tells them
 * apart by comparing view references.
 */
public class LabValuesDetailFragment extends BaseFragment implements View.OnClickListener {
    private ProfessionalApplication mLabValueDetailApplication;
    /**
     * Content root folder under the app files directory; it is rebuilt on every link click in
     * shouldOverrideUrlLoading.
     */
    private File mLabValueDetailFroot;

    private WebView mLabValueDetailWebView;
    private ImageView mLabValueDetailAbout,mLabValueDetailFavorite, mLabValueDetailNext, mLabValueDetailPrevious;
    /**
     * Toolbar text read in onAttach, before this fragment replaces it. onDetach uses it to restore
     * the title, and it is saved as the category when a favorite is added; it stays "" if no
     * toolbar text could be read.
     */
    private String mLabValueDetailParentTitle = "";
    /**
     * Topic id. The page file is this id plus ".html", and the id is also stored as the favorite's
     * URL.
     */
    private String mLabValueDetailUrl = "";
    private String mLabValueDetailTitle = "";
    /**
     * Empty until About is clicked. After that, Next reopens AboutHomeFragment when the WebView
     * has no forward history.
     */
    private String mLabValueDetailNextFragment = "";
    /**
     * The favorite lists are parallel: the same index in the category, topic and URL lists
     * describes one favorite, so entries are always added and removed at the same position in all
     * three. The four shortcut lists are kept aligned the same way.
     */
    private List<String> mLabValueDetailFavResourceUrlList, mLabValueDetailFavResourceTopicList,
            mLabValueDetailFavResourceCategoryList, mLabValueDetailShortcutTopicList,
            mLabValueDetailShortcutUrlList, mLabValueDetailShortcutSectionList,
            mLabValueDetailShortcutChapterList;
    private RelativeLayout mLabValueDetailRelativeLayout;
    private TextView mLabValueDetailTextView;
    private StorageUtil mLabValueDetailStore;

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    @Override
    public View onCreateView(final LayoutInflater inflater1, ViewGroup container, Bundle savedInstanceState) {

        //Inflating the layout for this fragment
        final View labValueDetailView = inflater1.inflate(R.layout.fragment_lab_values_detail, container, false);

        //Initialising variables
        try {
            mLabValueDetailApplication = (ProfessionalApplication) getActivity().getApplication();
            mLabValueDetailStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //Findview the id and assign to variables properly
        mLabValueDetailWebView = labValueDetailView.findViewById(R.id.lab_detail_page);
        mLabValueDetailAbout = labValueDetailView.findViewById(R.id.mIvLcAbout);
        mLabValueDetailFavorite = labValueDetailView.findViewById(R.id.mIvBmbFavorite);
        mLabValueDetailNext = labValueDetailView.findViewById(R.id.mIvBmbNext);
        mLabValueDetailPrevious = labValueDetailView.findViewById(R.id.mIvBmbPrevious);
        mLabValueDetailRelativeLayout = labValueDetailView.findViewById(R.id.pBarLayout);

        // The toolbar title view belongs to the host activity rather than this fragment's layout,
        // so it is looked up through getActivity().
        mLabValueDetailTextView = getActivity().findViewById(R.id.toolbartext);
        //Assigning values to local variables from previously passed bundles
        Serializable object = getArguments().getSerializable("labValuesResponse");
        // The "labValuesResponse" argument comes in two shapes. A ChapterTopics carries both the
        // title and the id; otherwise the argument itself is the id string, and the title comes
        // from the "lab_name" argument.
        if (object instanceof ChapterTopics) {
            ChapterTopics labValueDetailChapterTopics = (ChapterTopics) object;
            mLabValueDetailTitle = labValueDetailChapterTopics.getTitle();
            mLabValueDetailUrl = labValueDetailChapterTopics.getTopicId();
        } else {
            mLabValueDetailUrl = (String) object;
            mLabValueDetailTitle = getArguments().getString("lab_name");
        }

        // The title is only set when the host activity has a toolbar text view.
        if (mLabValueDetailTextView != null) {
            setAppBarText(mLabValueDetailTitle);
        }



        //Analytics
        AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View", AnalyticsUtils.getInstance().getTitle(mLabValueDetailTitle), "NormalLabValue", "");

        //Retrieving the stored favorite lists
        mLabValueDetailFavResourceCategoryList = mLabValueDetailStore.getListString("resourceCategoryName_fav");
        mLabValueDetailFavResourceTopicList = mLabValueDetailStore.getListString("resourceTopicName_fav");
        mLabValueDetailFavResourceUrlList = mLabValueDetailStore.getListString("resourceTopicUrl_fav");
        //-------------------------------------//

        //Setting the favorite icon depending on whether this topic is a favorite
        if (!mLabValueDetailFavResourceTopicList.contains(mLabValueDetailTitle)) {
            mLabValueDetailFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mLabValueDetailFavorite.setImageResource(R.drawable.favoriteactive);
        }

        //making webview visibility to invisible
        setVisibilityForWebView(false);

        //Webview initialization properties
        mLabValueDetailWebView.setInitialScale(1);

        // Force dark follows the app's night mode. UI_MODE_NIGHT_UNDEFINED matches neither case
        // and leaves the WebView's default unchanged.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            switch (getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(mLabValueDetailWebView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(mLabValueDetailWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }
        mLabValueDetailWebView.getSettings().setJavaScriptEnabled(true);
        mLabValueDetailWebView.getSettings().setDomStorageEnabled(true);
        mLabValueDetailWebView.getSettings().setLoadsImagesAutomatically(true);
        mLabValueDetailWebView.getSettings().setAllowContentAccess(true);
        mLabValueDetailWebView.getSettings().setAllowFileAccess(true);
        mLabValueDetailWebView.getSettings().setBuiltInZoomControls(true);
        mLabValueDetailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mLabValueDetailWebView.getSettings().setDisplayZoomControls(false);
        mLabValueDetailWebView.getSettings().setSupportZoom(true);

        // Below API 19 the single-column layout algorithm fits the content to the screen; from 19
        // on, overview mode plus wide viewport do that. Each setter is only called when its
        // setting is not already on.
        if (Build.VERSION.SDK_INT < 19) {
            if (!mLabValueDetailWebView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                mLabValueDetailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!mLabValueDetailWebView.getSettings().getLoadWithOverviewMode()) {
                mLabValueDetailWebView.getSettings().setLoadWithOverviewMode(true);
            }
            if (!mLabValueDetailWebView.getSettings().getUseWideViewPort()) {
                mLabValueDetailWebView.getSettings().setUseWideViewPort(true);
            }
        }

        mLabValueDetailWebView.setWebChromeClient(new WebChromeClient());

        // The client handles every link itself. shouldOverrideUrlLoading returns true on every
        // path, so the WebView never follows a link on its own, and any page change comes from the
        // view.loadUrl calls here.
        mLabValueDetailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String finalUrl) {
                mLabValueDetailFroot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                try {
                    String type;
                    if (finalUrl.contains("file://" + mLabValueDetailFroot
                            .getAbsolutePath() + "/")) {
                        type = URLDecoder.decode(finalUrl.split("file://" + mLabValueDetailFroot
                                .getAbsolutePath() + "/")[1], "UTF-8");
                        String path = mLabValueDetailFroot.getAbsolutePath();
                        try {
                            // Only the part before "#" is checked for existence, so "ab c.html" is
                            // looked up on disk. The reloaded URL keeps "#s2", which lets the page
                            // jump to that anchor.
                            if (type.contains("#")) {
                                String tail = type.split("#")[0];
                                File obj = new File(mLabValueDetailFroot.getAbsolutePath(), tail);
                                if (obj.exists()) {
                                    String newUrl = "file:" + path + "/" + type;
                                    view.loadUrl(newUrl);
                                } else {
                                    // A link to a file that is not in the content folder is
                                    // swallowed: returning true leaves the current page in place.
                                    return true;
                                }
                            } else {
                                File obj = new File(mLabValueDetailFroot.getAbsolutePath(), type);
                                if (obj.exists()) {
                                    String newUrl = "file:" + path + "/" + type;
                                    view.loadUrl(newUrl);
                                } else {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    } else {
                        // Any other URL that contains "http" (this includes https) only opens the
                        // prompt when the network is available. Offline, nothing happens and the
                        // current page stays.
                        if (finalUrl.contains("http")) {
                            if (mLabValueDetailApplication.isNetworkAvailable()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setMessage(getActivity().getString(R.string.proceed_outside_app))
                                        .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The dialog cannot be cancelled, so the user must
                                                // pick a button. Proceed hands the original URL to
                                                // whichever app handles ACTION_VIEW.
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(finalUrl));
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                            }
                        } else {
                            // URLs that are neither under the content root nor contain "http" are
                            // loaded in this same WebView.
                            view.loadUrl(finalUrl);
                        }

                    }
                    // This only ever shows Next. Hiding it is left to onPageStarted and
                    // onPageFinished, which re-check the history as each load progresses.
                    if (mLabValueDetailWebView.canGoForward()) {
                        mLabValueDetailNext.setVisibility(View.VISIBLE);
                    }
                    return true;
                } catch (final Exception e) {
                    Log.w("EXCEPTION", e);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay covers the time from page start until onPageFinished hides
                // it.
                mLabValueDetailRelativeLayout.setVisibility(View.VISIBLE);

                // Next is visible only while the WebView has forward history. It is checked at
                // both start and finish because the history changes as each load commits.
                if (mLabValueDetailWebView.canGoForward()) {
                    mLabValueDetailNext.setVisibility(View.VISIBLE);
                } else {
                    mLabValueDetailNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLabValueDetailWebView.canGoForward()) {
                    mLabValueDetailNext.setVisibility(View.VISIBLE);
                } else {
                    mLabValueDetailNext.setVisibility(View.GONE);
                }
                if (mLabValueDetailRelativeLayout != null && mLabValueDetailRelativeLayout.getVisibility() == View.VISIBLE) {
                    mLabValueDetailRelativeLayout.setVisibility(View.GONE);
                }
                // The Handler is created in onPageFinished, so the delayed reveal runs on that
                // same thread 200 ms after the page has finished.
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                };
                handler.postDelayed(r, 200);
            }
        });

        //Loading URl in webview
        File froot = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");

        String List = mLabValueDetailUrl;
        String path = new File(froot.getAbsolutePath(), List + ".html").getAbsolutePath();
        try {
            mLabValueDetailWebView.loadUrl("file:///" + path);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // The shortcut lists are loaded here so that unfavoriting a topic in onClick can also
        // unpin it from the shortcuts.
        mLabValueDetailShortcutTopicList = mLabValueDetailStore.getListString("medicalTopicName_shortcuts");
        mLabValueDetailShortcutUrlList = mLabValueDetailStore.getListString("medicalTopicUrl_shortcuts");
        mLabValueDetailShortcutSectionList = mLabValueDetailStore.getListString("medicalSectionName_shortcuts");
        mLabValueDetailShortcutChapterList = mLabValueDetailStore.getListString("medicalChapterName_shortcuts");

        //Setting the listeners and do the necessary process
        mLabValueDetailAbout.setOnClickListener(this);
        mLabValueDetailNext.setOnClickListener(this);
        mLabValueDetailFavorite.setOnClickListener(this);
        mLabValueDetailPrevious.setOnClickListener(this);

        return labValueDetailView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mLabValueDetailTextView = activity.findViewById(R.id.toolbartext);
            mLabValueDetailParentTitle = mLabValueDetailTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            /*---Handling the conditions by using backstack cases like with about & back button events-----*/

            if (mLabValueDetailStore.getBoolean("AboutClicked")) {
                mLabValueDetailNext.setVisibility(View.VISIBLE);
                mLabValueDetailStore.setBoolean("AboutClicked", false);
                if (mLabValueDetailTitle != null) {
                    setAppBarText(mLabValueDetailTitle);
                } else {
                    setAppBarText(mLabValueDetailParentTitle);
                }
            } else if (mLabValueDetailParentTitle.equalsIgnoreCase("") || mLabValueDetailParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                //From farther level items
                if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("NormalLabValuesClicked")) {
                    setAppBarText(getString(R.string.labvalues));
                } else {
                    // "Home" names the top-level section, and each known value maps to that
                    // section's title; comparisons ignore case. If no value matches, "HomeFav" and
                    // then "HomeRecycleFav" are tried, and the lab values title is the last
                    // fallback.
                    if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Videos")) {
                        setAppBarText(R.string.videos);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Resources")) {
                        setAppBarText(R.string.resources);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("News")) {
                        setAppBarText(R.string.news_commentary);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("AppsList")) {
                        setAppBarText(R.string.other_languages);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Settings")) {
                        setAppBarText(R.string.setting);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Calculator")) {
                        setAppBarText(R.string.clinical_calculators);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                        setAppBarText(R.string.medical_topics);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("About")) {
                        setAppBarText(R.string.about_the_merck_manuals);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("FAQ")) {
                        setAppBarText(R.string.faq);
                    } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                        setAppBarText(R.string.sync_now);
                    } else if (mLabValueDetailStore.getString("HomeFav").equalsIgnoreCase("NormalLabValuesFavorite")) {
                        setAppBarText(R.string.resources_fav);
                    } else if (mLabValueDetailStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                        setAppBarText(R.string.favourites);
                    } else {
                        setAppBarText(getString(R.string.labvalues));
                    }
                }
            } else {
                //From first level items
                if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mLabValueDetailStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mLabValueDetailStore.getString("ResourceClicked").equalsIgnoreCase("ResLabValue")) {
                    setAppBarText(getString(R.string.labvalues));
                    mLabValueDetailStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(mLabValueDetailParentTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mLabValueDetailTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(mLabValueDetailTitle);

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles the favorite. The three favorite slots are loaded so that any slot whose name
        // equals this topic can be cleared when it is removed.
        if (v == mLabValueDetailFavorite) {
            /*---Favorite objects from storage----*/
            Favorite1Items fo1 = (Favorite1Items) mLabValueDetailStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items fo2 = (Favorite1Items) mLabValueDetailStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items fo3 = (Favorite1Items) mLabValueDetailStore.getObject("Favorite3", Favorite1Items.class);
            /*-------------------------------------*/

            /*----putting the list items into storage--------------*/
            mLabValueDetailStore.putListString("resourceCategoryName_fav", mLabValueDetailFavResourceCategoryList);
            mLabValueDetailStore.putListString("resourceTopicName_fav", mLabValueDetailFavResourceTopicList);
            mLabValueDetailStore.putListString("resourceTopicUrl_fav", mLabValueDetailFavResourceUrlList);

            // Adding appends the title, id and parent title at the end of the three lists. For
            // example, lists of size 2 become size 3, with the new entry at index 2 in each.
            if (!mLabValueDetailFavResourceTopicList.contains(mLabValueDetailTitle)) {
                mLabValueDetailFavResourceTopicList.add(mLabValueDetailTitle);
                mLabValueDetailFavResourceUrlList.add(mLabValueDetailUrl);
                mLabValueDetailFavResourceCategoryList.add(mLabValueDetailParentTitle);
                mLabValueDetailFavorite.setImageResource(R.drawable.favoriteactive);

            } else {
                if (mLabValueDetailFavResourceTopicList.contains(mLabValueDetailTitle)) {
                    // Removal takes the first index of the exact title in the topic list and
                    // removes that same index from all three lists.
                    int index = mLabValueDetailFavResourceTopicList.indexOf(mLabValueDetailTitle);
                    if (index != -1) {
                        if (fo1.getName() != null && (fo1.getName()).equals(mLabValueDetailFavResourceTopicList.get(index))) {
                            mLabValueDetailStore.putObject("Favorite1", null);
                        }
                        if (fo2.getName() != null && (fo2.getName()).equals(mLabValueDetailFavResourceTopicList.get(index))) {
                            mLabValueDetailStore.putObject("Favorite2", null);
                        }
                        if (fo3.getName() != null && (fo3.getName()).equals(mLabValueDetailFavResourceTopicList.get(index))) {
                            mLabValueDetailStore.putObject("Favorite3", null);
                        }
                        mLabValueDetailFavResourceCategoryList.remove(index);
                        mLabValueDetailFavResourceTopicList.remove(index);
                        mLabValueDetailFavResourceUrlList.remove(index);

                        /*-----if the topic is pinned as a shortcut and is unfavorited, remove it from the shortcuts too------------  */
                        if (mLabValueDetailShortcutTopicList != null && !mLabValueDetailShortcutTopicList.isEmpty()) {
                            int indexOfShortcut = mLabValueDetailShortcutTopicList.indexOf(mLabValueDetailTitle);
                            if (indexOfShortcut != -1) {

                                int count = mLabValueDetailStore.getInt("pinnedCount");
                                if (indexOfShortcut < count) {
                                    mLabValueDetailStore.setInt("pinnedCount", count - 1);
                                }

                                // All four shortcut lists lose the same index and are then saved
                                // in full, which keeps them aligned.
                                mLabValueDetailShortcutTopicList.remove(indexOfShortcut);
                                mLabValueDetailShortcutUrlList.remove(indexOfShortcut);
                                mLabValueDetailShortcutSectionList.remove(indexOfShortcut);
                                mLabValueDetailShortcutChapterList.remove(indexOfShortcut);

                                mLabValueDetailStore.putListString("medicalTopicUrl_shortcuts", mLabValueDetailShortcutUrlList);
                                mLabValueDetailStore.putListString("medicalTopicName_shortcuts", mLabValueDetailShortcutTopicList);
                                mLabValueDetailStore.putListString("medicalSectionName_shortcuts", mLabValueDetailShortcutSectionList);
                                mLabValueDetailStore.putListString("medicalChapterName_shortcuts", mLabValueDetailShortcutChapterList);
                            }
                        }
                        /*-------------------------------------------------------------------------------*/
                    }
                    mLabValueDetailFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
            }
            // The updated favorite lists are written back in full, replacing the stored ones.
            mLabValueDetailStore.putListString("resourceCategoryName_fav", mLabValueDetailFavResourceCategoryList);
            mLabValueDetailStore.putListString("resourceTopicName_fav", mLabValueDetailFavResourceTopicList);
            mLabValueDetailStore.putListString("resourceTopicUrl_fav", mLabValueDetailFavResourceUrlList);
        } else if (v == mLabValueDetailPrevious) {
            // Previous first walks back through the WebView history. When there is none left, it
            // leaves this screen through the activity's back handling.
            if (mLabValueDetailWebView.canGoBack()) {
                mLabValueDetailWebView.goBack();
            } else {
                getActivity().onBackPressed();
            }
        } else if (v == mLabValueDetailNext) {
            // Next moves forward in the WebView history. With no forward page, it reopens About
            // only if About was opened from here before; any other value of the field does
            // nothing.
            if (mLabValueDetailWebView.canGoForward()) {
                mLabValueDetailWebView.goForward();
                /*----Handling Next button conditions----*/
            } else {
                switch (mLabValueDetailNextFragment) {
                    case "AboutHomeFragment":
                        Bundle bundle = new Bundle();
                        bundle.putString("nextFragment", mLabValueDetailNextFragment);
                        AboutHomeFragment fragment = new AboutHomeFragment();
                        fragment.setArguments(bundle);
                        addFragment(fragment, "AboutHomeFragment", "labValuesDetailFragment");
                        break;
                }
            }
        } else if (v == mLabValueDetailAbout) {
            // The bundle gets the old value of mLabValueDetailNextFragment (empty on the first
            // click) before the field becomes "AboutHomeFragment". Next is then shown so that
            // About can be reached again from here.
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", mLabValueDetailNextFragment);
            mLabValueDetailNextFragment = "AboutHomeFragment";
            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(bundle);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            mLabValueDetailNext.setVisibility(View.VISIBLE);
        }
    }

    /*------For setting Visibility of WebView----------*/
    private void setVisibilityForWebView(boolean visibility) {
        // INVISIBLE keeps the WebView's layout space while it is hidden. The null check covers
        // calls made before the view has been found.
        if (mLabValueDetailWebView != null) {
            mLabValueDetailWebView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /*-----------------------------------------------*/
}
