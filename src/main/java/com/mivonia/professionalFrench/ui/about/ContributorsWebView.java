package com.mivonia.professionalFrench.ui.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

public class ContributorsWebView extends BaseFragment {

    WebView webView;
    StorageUtil mStore;
    /**
     * Toolbar text read in onAttach; when it is empty or equal to the about title, onDetach uses
     * its second branch, whose fallback is the about title.
     */
    private String toolbarText = "";
    Button button1, button2;
    private TextView textView, textview2;
    private LinearLayout mErrorPage;
    private RelativeLayout rBarLayout;
    private ImageView imageViewLC;
    ConnectionDetector cd;
    /**
     * Connection state read once in onCreateView; a later network change does not reload the page
     * or hide the error panel.
     */
    Boolean isInternetPresent;
    /**
     * Page title from the "parent" argument; it is shown in onCreateView and onResume, picks
     * remote versus local loading, and is written back by internalBackpress.
     */
    private String title = "";
    /**
     * True only when the arguments carry DarkEnable=true; it gates the force-dark setting below.
     */
    boolean isDark;

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contributors_webview, container, false);

        rBarLayout = view.findViewById(R.id.pBarLayout);
        webView = view.findViewById(R.id.wvFcwWebVw);
        // Kept invisible while the first page loads; onPageFinished reveals it after a short
        // delay.
        setVisibilityForWebView(false);

        cd = new ConnectionDetector(getActivity());

        isInternetPresent = cd.isConnectingToInternet();
        mErrorPage = view.findViewById(R.id.mErrorPage);
        textview2 = view.findViewById(R.id.errtextview2);
        button1 = view.findViewById(R.id.button1);
        button2 = view.findViewById(R.id.button2);
        imageViewLC = view.findViewById(R.id.mIvLcAbout);

        // Opens AboutHomeFragment on top of this screen, passing nextFragment=ContributorWebview
        // in its arguments; the icon is made visible only for the news-commentary title.
        imageViewLC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("nextFragment", "ContributorWebview");
                AboutHomeFragment pageFragment = new AboutHomeFragment();
                pageFragment.setArguments(args);
                getFragmentManager().beginTransaction()
                        .add(R.id.container_fragment, pageFragment, "AboutHomeFragment").addToBackStack("newsFragment").commit();
            }
        });


        textView = getActivity().findViewById(R.id.toolbartext);

        // Error-panel buttons: the first calls FileUtils.openWifiSettings, the second backs out of
        // this screen through the activity.
        button1.setOnClickListener(view1 -> {
            FileUtils.openWifiSettings(getActivity());
        });

        button2.setOnClickListener(view1 -> {
            getActivity().onBackPressed();
        });


        // Scale 1 together with overview mode and wide viewport below makes the page start zoomed
        // out to the screen width, with pinch zoom still allowed.
        webView.setInitialScale(1);

        Bundle bundleArg = this.getArguments();
        if (bundleArg != null) {
            isDark = bundleArg.getBoolean("DarkEnable");
        }

        // Force dark follows the system night mode, but only when DarkEnable was passed and the
        // WebView supports the feature; an undefined night mode leaves the setting untouched.
        if (isDark && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Pages are fitted to the screen with single-column layout below API 19, and with overview
        // mode plus a wide viewport from API 19 on.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            if (!webView.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            if (!webView.getSettings().getLoadWithOverviewMode())
                webView.getSettings().setLoadWithOverviewMode(true);

            if (!webView.getSettings().getUseWideViewPort())
                webView.getSettings().setUseWideViewPort(true);
        }

        // This screen expects arguments carrying commonUrl and parent; a null parent makes the
        // title check below throw, which is only logged and leaves the WebView empty.
        String webUrl = getArguments().getString("commonUrl");
        title = getArguments().getString("parent");

        ImageView imageView = view.findViewById(R.id.mIvBmbShare);
        ImageView imageViewNext = view.findViewById(R.id.mIvBmbNext);
        ImageView imageViewPrevious = view.findViewById(R.id.mIvBmbPrevious);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // If this lookup throws, mStore stays null, and the title lookup in onDetach then ends in
        // its catch with no title handed back.
        try {
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        setAppBarText(title);
        try {
            // Each title in this list is remote content; only the news-commentary title also shows
            // the icon that opens AboutHomeFragment.
            if (title.equalsIgnoreCase(getString(R.string.editorial_board)) || title.equalsIgnoreCase(getString(R.string.manual_staff)) || title.equalsIgnoreCase(getString(R.string.privacy_policy)) || title.equalsIgnoreCase(getString(R.string.overview)) || title.equalsIgnoreCase(getString(R.string.history)) || title.equalsIgnoreCase(getString(R.string.contributors)) || title.equalsIgnoreCase(getString(R.string.global_medical)) || title.equalsIgnoreCase(getString(R.string.news_commentary)) || title.equalsIgnoreCase(getString(R.string.content_providers_online))) {
                if (isInternetPresent) {
                    if (title.equalsIgnoreCase(getString(R.string.news_commentary)))
                        imageViewLC.setVisibility(View.VISIBLE);
                    else imageViewLC.setVisibility(View.GONE);
                    webView.loadUrl(webUrl);
                } else {
                    mErrorPage.setVisibility(View.VISIBLE);
                    mErrorPage.bringToFront();
                    textview2.setText(R.string.not_connected);
                }
            } else if (webUrl != null) {
                File file = new File(webUrl);
                String filePath = file.getAbsolutePath();
                webView.loadUrl("file://" + filePath);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        webView.setWebViewClient(new WebViewClient() {

            // Every page start, including links loaded in place, shows the progress overlay;
            // onPageFinished hides it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                rBarLayout.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL counts as local only when neither "https" nor "http" appears anywhere in
                // it; local Contributors pages load in place, and other local html links open a
                // topic.
                if (!url.contains("https") && !url.contains("http")) {
                    if (url.contains("Contributors")) {
                        webView.loadUrl(url);
                    } else if (url.contains("html")) {
                        // For a link like "<prefix><marker>ch01.html", the text after the marker
                        // is "ch01.html" (9 chars), and dropping the last 5 gives "ch01". Any
                        // anchor is dropped first. A URL without the marker, or with too short a
                        // name after it, is ignored.
                        String[] chapterParts = url.split("#")[0].split("MSDProfessionalFR/");
                        if (chapterParts.length < 2 || chapterParts[1].length() < 5) {
                            return true;
                        }
                        String chapterId = chapterParts[1];
                        int len = chapterId.length();
                        chapterId = chapterId.substring(0, len - 5);


                        try {
                            TopicsFragment topicsFragment = new TopicsFragment();
                            Bundle args = new Bundle();
                            args.putString("topicId", chapterId);
                            topicsFragment.setArguments(args);

                            // The topic is added over the container through the activity's
                            // fragment manager, under the back-stack name chapterFragment; a
                            // failure is only printed.
                            getActivity().getFragmentManager().beginTransaction()
                                    .add(R.id.container_fragment, topicsFragment,
                                            "TopicFragment").addToBackStack("chapterFragment").commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Web links containing "news" on the host of the loaded page stay in the
                    // WebView. Every other web link needs user confirmation before it leaves the
                    // app.
                    if (url.contains("news") && isSameHost(webUrl, url)) {
                        webView.loadUrl(url);
                    } else {
                        createDialog(url);
                    }
                }

                // Returning true for every URL stops the WebView from navigating on its own, so
                // each load happens only through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (rBarLayout != null) {
                    if (rBarLayout.getVisibility() == View.VISIBLE) {
                        rBarLayout.setVisibility(View.GONE);
                    }
                }
                super.onPageFinished(view, url);

                // The WebView is revealed 200 ms after the page finishes, and the runnable removes
                // itself from the handler once it has run.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                }, 200);
            }
        });

        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    /**
     * Asks before leaving the app. The dialog cannot be cancelled by tapping outside or by back;
     * "no thanks" only closes it, and proceed hands the URL to an ACTION_VIEW intent before
     * closing.
     */
    private void createDialog(String strUrl) {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.proceed,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            textView = activity.findViewById(R.id.toolbartext);
            toolbarText = textView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // With a saved text that is non-empty and not the about title, an unmatched Home value
            // restores that saved text; otherwise the fallback is the about title. Matched Home
            // values map to the same section title in both branches, for example Home=FAQ gives
            // the faq string.
            if (!toolbarText.equalsIgnoreCase("") && !toolbarText.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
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
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(toolbarText);
                }
            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hides the progress overlay in case the fragment leaves while a page is still loading.
        if (rBarLayout != null) {
            if (rBarLayout.getVisibility() == View.VISIBLE) {
                rBarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the toolbar view up again and hands over this page's title each time the screen
     * returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            textView = getActivity().findViewById(R.id.toolbartext);

            setAppBarText(title);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Compares the hosts without regard to letter case; a null input, or a first URL with no host,
     * gives false, so such links always go through the confirmation dialog.
     */
    private boolean isSameHost(String first, String second) {
        if (first == null || second == null) return false;
        String host = Uri.parse(first).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(second).getHost());
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's layout space while it is hidden.
     */
    private void setVisibilityForWebView(boolean status) {
        if (webView != null) {
            webView.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Back handling for outside callers: it steps back in WebView history first and sets the
     * toolbar text straight to the page title, then pops the fragment back stack, and finishes the
     * activity only when that stack is empty.
     */
    public void internalBackpress() {
        if (webView.canGoBack()) {
            webView.goBack();
            textView.setText(title);
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        }
    }
}
