/*
 * Shows a quiz web page in a WebView and lets the user bookmark it, move through its history and
 * open the about screen. onCreateView reads the page URL and title from the arguments, loads the
 * favorite and shortcut lists from StorageUtil, configures the WebView and loads the URL only when
 * the network is up. The WebViewClient keeps links on the two quiz domains inside the view, while
 * other web links are turned into a title and passed to callquizApi, which looks up a topic id and
 * then either opens TopicsFragment or offers to open a page outside the app. onClick keeps the
 * parallel favorite lists aligned by index and writes them back on each toggle. onAttach, onResume
 * and onDetach set or restore the shared toolbar title from stored navigation keys.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.QuizResponse;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener for every button and icon, and onClick tells them apart
 * by comparing the clicked view with these fields.
 */
@SuppressWarnings("deprecation")
public class QuizzesQuestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays INVISIBLE until 200 ms after a page finishes loading.
     */
    private WebView mQuizzesContent;
    private ProfessionalApplication mQuizzesApplication;
    private TextView mQuizzesErrText;
    private Button mQuizzesButton1, mQuizzesButton2;
    /**
     * Error overlay used when offline or when the topic lookup fails. By default button1 opens
     * Wi-Fi settings and button2 pops the back stack, but callquizApi can rebind both.
     */
    private LinearLayout mQuizzesErrorPage;
    /**
     * Progress overlay, shown when a page starts loading or a topic lookup begins, and hidden when
     * either ends.
     */
    private RelativeLayout mQuizzesRelativeLayout;

    private StorageUtil mQuizzesStore;
    /**
     * Parallel lists: one index in the category, topic and URL favorite lists describes one
     * favorite, and the four shortcut lists are parallel in the same way. Every add or remove must
     * therefore touch all related lists at the same index.
     */
    private List<String> mQuizzesFavResourceCategoryList, mQuizzesFavResourceUrlList, mQuizzesFavResourceTopicList, mQuizzesShortcutTopicList, mQuizzesShortcutUrlList, mQuizzesShortcutSectionList, mQuizzesShortcutChapterList;

    private ImageView mQuizzesFavorite, mQuizzesAbout, mQuizzesNext, mQuizzesPrevious;
    private TextView mQuizzesTextView;
    /**
     * mQuizzesParentTitle is the toolbar text captured at attach time and restored on detach.
     * mQuizzesNextFragment becomes "AboutHomeFragment" after the about icon is used, so the next
     * arrow can reopen that screen, and is cleared on every intercepted link.
     */
    private String	mQuizzesParentTitle = "", mQuizzesNextFragment = "", mQuizzesTitle = "", mQuizzesUrl = "";
    MediaResponse mQuizzesMediaResponse;
    /**
     * quizTitle is derived from a clicked link and sent to the topic lookup; quizTopicId holds the
     * id that lookup returns.
     */
    String quizTitle = "", quizTopicId = "";

    @SuppressLint({"SetJavaScriptEnabled", "ObsoleteSdkInt"})
    @SuppressWarnings("unused")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quizzes_question, container, false);

        mQuizzesErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
        mQuizzesButton1 = (Button) view.findViewById(R.id.button1);
        mQuizzesButton2 = (Button) view.findViewById(R.id.button2);
        mQuizzesErrText = (TextView) view.findViewById(R.id.errtextview2);
        mQuizzesApplication = ((ProfessionalApplication) getActivity().getApplication());
        mQuizzesAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        mQuizzesRelativeLayout = view.findViewById(R.id.pBarLayout);

        // The toolbar title view belongs to the hosting activity, not to this fragment's layout.
        mQuizzesTextView = getActivity().findViewById(R.id.toolbartext);

        // Replaces the calling thread's StrictMode policy with one that permits every operation,
        // so StrictMode applies no penalties on it.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // "quiz_res" is either a MediaResponse carrying both title and URL, or a plain String URL
        // with the title under "quiz_name". A null value takes the else branch and leaves the URL
        // null.
        Object objr = getArguments().getSerializable("quiz_res");
        if(objr instanceof MediaResponse){
            mQuizzesMediaResponse = (MediaResponse) objr ;
            mQuizzesTitle = mQuizzesMediaResponse.getTitle();
            mQuizzesUrl = mQuizzesMediaResponse.getUrl();
        }else{
            mQuizzesUrl = (String) objr;
            mQuizzesTitle = getArguments().getString("quiz_name");
        }

        mQuizzesContent = (WebView) view.findViewById(R.id.mWvRqlWView);
        mQuizzesFavorite = (ImageView) view.findViewById(R.id.mIvBmbFavorite);
        mQuizzesNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        mQuizzesPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);

        try {
            mQuizzesStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // Favorites are read once here. onClick edits these in-memory lists and writes them back,
        // so the icon set below matches them.
        mQuizzesFavResourceCategoryList = mQuizzesStore.getListString("resourceCategoryName_fav");
        mQuizzesFavResourceTopicList = mQuizzesStore.getListString("resourceTopicName_fav");
        mQuizzesFavResourceUrlList = mQuizzesStore.getListString("resourceTopicUrl_fav");

        // Membership is checked by title alone, so two quizzes with the same title share one
        // favorite entry.
        if (!mQuizzesFavResourceTopicList.contains(mQuizzesTitle))
            mQuizzesFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        else
            mQuizzesFavorite.setImageResource(R.drawable.favoriteactive);

        // Starts at the smallest scale so that, together with overview mode and wide viewport
        // below, the page is fitted to the view's width.
        mQuizzesContent.setInitialScale(1);

        // Hidden until onPageFinished's delayed callback reveals it, so the first load is never
        // seen half-drawn.
        setVisibilityForWebView(false);

        // Dark rendering follows the system night mode. If the mode is undefined, neither case
        // matches and the WebView keeps its default.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {

            switch (getResources().getConfiguration().uiMode
                    & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    WebSettingsCompat.setForceDark(mQuizzesContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;

                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(mQuizzesContent.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
            }
        }

        // Quiz pages get JavaScript, DOM storage, and file and content access. Pinch zoom is
        // allowed while the on-screen zoom buttons are hidden.
        mQuizzesContent.getSettings().setJavaScriptEnabled(true);
        mQuizzesContent.getSettings().setDomStorageEnabled(true);
        mQuizzesContent.getSettings().setLoadsImagesAutomatically(true);
        mQuizzesContent.getSettings().setAllowContentAccess(true);
        mQuizzesContent.getSettings().setAllowFileAccess(true);
        mQuizzesContent.getSettings().setBuiltInZoomControls(true);
        mQuizzesContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mQuizzesContent.getSettings().setDisplayZoomControls(false);
        mQuizzesContent.getSettings().setSupportZoom(true);


        // Before KitKat, the page is fitted with a single-column layout. On newer releases it uses
        // overview mode and a wide viewport, and the cache is bypassed so every load is fetched
        // from the network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!mQuizzesContent.getSettings().getLayoutAlgorithm().equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN))
                mQuizzesContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            if (!mQuizzesContent.getSettings().getLoadWithOverviewMode())
                mQuizzesContent.getSettings().setLoadWithOverviewMode(true);
            if (!mQuizzesContent.getSettings().getUseWideViewPort())
                mQuizzesContent.getSettings().setUseWideViewPort(true);

            mQuizzesContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        }

        // When offline, nothing is loaded and the error overlay is raised above the WebView. It
        // stays there until the user presses button2.
        if(mQuizzesApplication.isNetworkAvailable())
            mQuizzesContent.loadUrl(mQuizzesUrl);
        else{
            mQuizzesErrorPage.setVisibility(View.VISIBLE);
            mQuizzesErrorPage.bringToFront();
            mQuizzesErrText.setText(R.string.not_connected);
        }

        try {
            setAppBarText(mQuizzesTitle);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        mQuizzesContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each page start shows the progress overlay. The next arrow is shown only while
                // the history has a forward entry.
                mQuizzesRelativeLayout.setVisibility((View.VISIBLE));
                if (mQuizzesContent.canGoForward()) {
                    mQuizzesNext.setVisibility((View.VISIBLE));
                } else {
                    mQuizzesNext.setVisibility((View.GONE));
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the link was dealt with here. Only schemes
                // other than http and https return false and are left to the WebView's default
                // handling.
                boolean handled = true;
                try {
                    mQuizzesRelativeLayout.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {

                        // Links on the quiz domains, including their subdomains, are loaded in
                        // this view. Every other web link goes through the topic lookup instead of
                        // being displayed.
                        if (isQuizHost(uri.getHost())) {

                            if(mQuizzesApplication.isNetworkAvailable())
                                mQuizzesContent.loadUrl(url);
                            else {
                                mQuizzesErrorPage.setVisibility(View.VISIBLE);
                                mQuizzesErrorPage.bringToFront();
                                mQuizzesErrText.setText(R.string.not_connected);
                            }
                        } else {

                            if(mQuizzesApplication.isNetworkAvailable()){
                                try {
                                    // Derive the topic title from the linked page's file name
                                    if(url.contains(".html")) {
                                        // The title comes from the last path segment minus
                                        // ".html". For example, ".../heart-failure.html" gives
                                        // "heart-failure", then "heart failure", which is decoded
                                        // unchanged. URLDecoder also turns '+' into a space and
                                        // %XX escapes into UTF-8 characters.
                                        String name = url.substring(url.lastIndexOf('/') + 1).replace(".html", "");
                                        if (name.contains("-")) {
                                            name = name.replace("-", " ");
                                            quizTitle = URLDecoder.decode(name, "UTF-8");
                                        }
                                        // Whether or not the hyphen branch ran, one of the two
                                        // assignments below runs last. quizTitle therefore always
                                        // ends as the name with both hyphens and underscores
                                        // turned into spaces, then decoded; for example, "a-b_c"
                                        // becomes "a b c".
                                        if (name.contains("_")) {
                                            String value = name.replace("_", " ");
                                            quizTitle = URLDecoder.decode(value, "UTF-8");
                                        } else
                                            quizTitle = URLDecoder.decode(name, "UTF-8");

                                    } else {
                                        // Links without ".html" fall back to this fragment's own
                                        // title.
                                        quizTitle = URLDecoder.decode(mQuizzesTitle, "UTF-8");
                                    }
                                    callquizApi(url);
                                } catch (UnsupportedEncodingException e) {
                                    Log.w("EXCEPTION", e);
                                }

                            } else{
                                mQuizzesErrorPage.setVisibility(View.VISIBLE);
                                mQuizzesErrorPage.bringToFront();
                                mQuizzesErrText.setText(R.string.not_connected);
                            }

                        }
                    } else {
                        handled = false;
                    }

                    // Following any intercepted link clears the about marker, so the next arrow
                    // stops reopening the about screen.
                    mQuizzesNextFragment = "";
                    if (mQuizzesContent.canGoForward()){
                        mQuizzesNext.setVisibility((View.VISIBLE));

                    }
                } catch (Exception e) {
                    // Any exception is only logged and handled stays true, so the link is dropped
                    // rather than loaded.
                    Log.w("EXCEPTION", e);
                }
                return handled;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Forward availability is checked again once the load ends, because the history
                // may have changed since onPageStarted.
                if (mQuizzesContent.canGoForward()) {
                    mQuizzesNext.setVisibility((View.VISIBLE));
                } else {
                    mQuizzesNext.setVisibility((View.GONE));
                }
                if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
                    mQuizzesRelativeLayout.setVisibility((View.GONE));
                }
                // Each finished page schedules a reveal 200 ms later on the main thread's looper.
                // Removing the runnable inside run has no effect on the run already in progress.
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

        // The shortcut lists are loaded so that removing a favorite can also remove a matching
        // shortcut at the same index.
        mQuizzesShortcutTopicList = mQuizzesStore.getListString("medicalTopicName_shortcuts");
        mQuizzesShortcutUrlList = mQuizzesStore.getListString("medicalTopicUrl_shortcuts");
        mQuizzesShortcutSectionList = mQuizzesStore.getListString("medicalSectionName_shortcuts");
        mQuizzesShortcutChapterList = mQuizzesStore.getListString("medicalChapterName_shortcuts");

        mQuizzesFavorite.setOnClickListener(this);
        mQuizzesAbout.setOnClickListener(this);
        mQuizzesButton1.setOnClickListener(this);
        mQuizzesButton2.setOnClickListener(this);
        mQuizzesNext.setOnClickListener(this);
        mQuizzesPrevious.setOnClickListener(this);

        return view;
    }
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try{
            mQuizzesTextView = (TextView) activity.findViewById(R.id.toolbartext);
            mQuizzesParentTitle = mQuizzesTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        try{
            if(mQuizzesStore.getBoolean("AboutClicked")){
                mQuizzesStore.setBoolean("AboutClicked", false);
                if(mQuizzesTitle!=null) {
                    setAppBarText(mQuizzesTitle);
                }
                else {
                    setAppBarText(mQuizzesParentTitle);
                }
            }
            else if(!mQuizzesParentTitle.equalsIgnoreCase("")&&!mQuizzesParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))){
                if (mQuizzesStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mQuizzesStore.getString("ResourceClicked").equalsIgnoreCase("ResQuiz")) {
                    setAppBarText(getString(R.string.quizzes));
                    // The "ResQuiz" marker is consumed here by resetting it to "Resource", so it
                    // affects only one return.
                    mQuizzesStore.setString("ResourceClicked", "Resource");
                }else{
                    setAppBarText(mQuizzesParentTitle);
                }
            }
            else {
                // The "Clicked" argument is optional, so it is null-checked before comparing.
                if(getArguments().getString("Clicked")!=null&&getArguments().getString("Clicked").equalsIgnoreCase("QuizClicked"))
                {
                    setAppBarText(getString(R.string.quizzes));
                }
                else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                }  else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mQuizzesStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mQuizzesStore.getString("HomeFav").equalsIgnoreCase("QuizzesFavorite")) {
                    setAppBarText(R.string.resources_fav);
                } else if (mQuizzesStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else
                    setAppBarText(getString(R.string.quizzes));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hides the progress overlay in case a load or lookup was still pending when the fragment
        // detached.
        if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
            mQuizzesRelativeLayout.setVisibility((View.GONE));
        }
    }
    @Override
    public void onResume() {
        // Looks up the toolbar view again and sets the quiz title, overriding any title a screen
        // shown on top had set.
        super.onResume();
        try {
            mQuizzesTextView = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(mQuizzesTitle);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Sends quizTitle and the clicked URL to a remote lookup and handles the reply asynchronously
     * on the callback. A body with a topic id opens TopicsFragment; an empty body shows a dialog
     * offering to open the clicked URL in an external app. A transport failure shows the error
     * overlay. When offline, no request is made and the overlay is shown with rebound buttons.
     */
    private void callquizApi(String url) {
        mQuizzesRelativeLayout.setVisibility((View.VISIBLE));
        if(mQuizzesApplication.isNetworkAvailable()){
            RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
            // The query carries the lookup path, fixed edition and source strings, the app's
            // Configuration.LANGUAGE, the derived title and the link URL.
            retrofitRestClient.urlInfoRetrofit("https://api.vendor.example/").getQuizResponse("merck-manuals/v1/topicidbyname", "professional",
                    Configuration.LANGUAGE,quizTitle,
                    "MSD",url).enqueue(new Callback<QuizResponse>() {
                @Override
                public void onResponse(@NonNull Call<QuizResponse> call,@NonNull Response<QuizResponse> response) {
                    // Retrofit returns a null body for non-2xx responses too, so HTTP errors reach
                    // the dialog branch rather than onFailure.
                    QuizResponse quizResponse = response.body();
                    if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
                        mQuizzesRelativeLayout.setVisibility((View.GONE));
                    }
                    // The answer can come after the page was left; it is then dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if(quizResponse!=null) {
                        quizTopicId = quizResponse.getTopicId();
                        TopicsFragment fragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", quizTopicId);
                        // The topic id is passed both in the new fragment's arguments and as the
                        // stored "topicId" string.
                        StorageUtil.getInstance(getActivity()).setString("topicId", quizTopicId);
                        try {
                            addFragment(fragment, "TopicFragment", "resourceQuizFragment");
                            fragment.setArguments(bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{

                        // The dialog's positive button opens the link passed to callquizApi.
                        String finalUrl = url;

                        // The dialog cannot be cancelled, so the user must press one of its two
                        // buttons.
                        AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity(),R.style.AlertDialogTheme);
                        Ad.setCancelable(false)
                                .setMessage(R.string.proceed_outside_app)
                                .setNegativeButton(R.string.noThanks, (dialog, id) -> {
                                    dialog.dismiss();
                                }).setPositiveButton(R.string.proceed, (dialog, id) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                            startActivity(intent);
                            dialog.dismiss();
                        }).show();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<QuizResponse> call,@NonNull Throwable t) {
                    if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
                        mQuizzesRelativeLayout.setVisibility((View.GONE));
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    mQuizzesErrorPage.setVisibility(View.VISIBLE);
                    mQuizzesErrText.setText(getString(R.string.weCantProcessRequest));
                    mQuizzesButton1.setVisibility(View.GONE);
                    mQuizzesButton2.setOnClickListener(view -> {
                        if (getFragmentManager().getBackStackEntryCount() > 0)
                            getFragmentManager().popBackStack();
                        mQuizzesErrorPage.setVisibility(View.GONE);
                    });
                }
            });
        } else {
            if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
                mQuizzesRelativeLayout.setVisibility((View.GONE));
            }
            // Offline branch: both buttons get lambdas that replace this fragment's onClick
            // listener. Button1 opens Wi-Fi settings, and button2 hides the overlays and pops the
            // back stack.
            mQuizzesErrorPage.setVisibility(View.VISIBLE);
            mQuizzesErrText.setText(R.string.not_connected);

            mQuizzesButton1.setOnClickListener(view -> ProfessionalApplication.openWifiSettings(getActivity()));
            mQuizzesButton2.setOnClickListener(v -> {
                if (mQuizzesRelativeLayout != null && mQuizzesRelativeLayout.getVisibility() == (View.VISIBLE)) {
                    mQuizzesRelativeLayout.setVisibility((View.GONE));
                }
                mQuizzesErrorPage.setVisibility(View.GONE);
                if(getFragmentManager().getBackStackEntryCount()>0)
                    getFragmentManager().popBackStack();
            });
        }
    }
    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        Bundle bundle;
        if (v == mQuizzesFavorite) {

            // Favorite1 to Favorite3 are single stored slots. When one holds the title being
            // removed, that slot is cleared below.
            Favorite1Items storeFavoriteObject1 = (Favorite1Items) mQuizzesStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items storeFavoriteObject2 = (Favorite1Items) mQuizzesStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items storeFavoriteObject3 = (Favorite1Items) mQuizzesStore.getObject("Favorite3", Favorite1Items.class);

            // The lists are written before and after the change, and the final write below stores
            // the updated state.
            mQuizzesStore.putListString("resourceCategoryName_fav", mQuizzesFavResourceCategoryList);
            mQuizzesStore.putListString("resourceTopicName_fav", mQuizzesFavResourceTopicList);
            mQuizzesStore.putListString("resourceTopicUrl_fav", mQuizzesFavResourceUrlList);

            // Adding appends to all three lists, so the new entry shares one index. Its category
            // is the parent toolbar title captured in onAttach.
            if (!mQuizzesFavResourceTopicList.contains(mQuizzesTitle)) {
                mQuizzesFavResourceTopicList.add(mQuizzesTitle);
                mQuizzesFavResourceUrlList.add(mQuizzesUrl);
                mQuizzesFavResourceCategoryList.add(mQuizzesParentTitle);
                mQuizzesFavorite.setImageResource(R.drawable.favoriteactive);

            } else if (mQuizzesFavResourceTopicList.contains(mQuizzesTitle)) {
                // contains was true, so pos is a valid index for every favorite list.
                int pos = mQuizzesFavResourceTopicList.indexOf(mQuizzesTitle);
                if (pos != -1) {

                    if (storeFavoriteObject1.getName() != null) {
                        if (storeFavoriteObject1.getName().equals(mQuizzesFavResourceTopicList.get(pos)))
                            mQuizzesStore.putObject("Favorite1", null);
                    }
                    if (storeFavoriteObject2.getName() != null) {
                        if (storeFavoriteObject2.getName().equals(mQuizzesFavResourceTopicList.get(pos)))
                            mQuizzesStore.putObject("Favorite2", null);
                    }
                    if (storeFavoriteObject3.getName() != null) {
                        if (storeFavoriteObject3.getName().equals(mQuizzesFavResourceTopicList.get(pos)))
                            mQuizzesStore.putObject("Favorite3", null);
                    }


                    // Removing at the same index from all three lists keeps them parallel.
                    mQuizzesFavResourceCategoryList.remove(pos);
                    mQuizzesFavResourceTopicList.remove(pos);
                    mQuizzesFavResourceUrlList.remove(pos);

                    if(mQuizzesShortcutTopicList!=null && !mQuizzesShortcutTopicList.isEmpty()){
                        int shortcutPos = mQuizzesShortcutTopicList.indexOf(mQuizzesTitle);
                        if(shortcutPos != -1) {
                            // Shortcuts before index pinnedCount are treated as pinned, so
                            // removing one of them shrinks the count. For example, with count 3,
                            // removing index 1 leaves 2, while removing index 5 leaves 3.
                            int count = mQuizzesStore.getInt("pinnedCount");
                            if(shortcutPos < count)
                                mQuizzesStore.setInt("pinnedCount", count-1);
                            // The four shortcut lists are trimmed at one index and all written
                            // back, which keeps them aligned in storage.
                            mQuizzesShortcutTopicList.remove(shortcutPos);
                            mQuizzesShortcutUrlList.remove(shortcutPos);
                            mQuizzesShortcutSectionList.remove(shortcutPos);
                            mQuizzesShortcutChapterList.remove(shortcutPos);
                            mQuizzesStore.putListString("medicalTopicUrl_shortcuts",
                                    mQuizzesShortcutUrlList);
                            mQuizzesStore.putListString("medicalTopicName_shortcuts",
                                    mQuizzesShortcutTopicList);
                            mQuizzesStore.putListString("medicalSectionName_shortcuts",
                                    mQuizzesShortcutSectionList);
                            mQuizzesStore.putListString("medicalChapterName_shortcuts",
                                    mQuizzesShortcutChapterList);
                        }
                    }


                }
                mQuizzesFavorite.setImageResource(R.drawable.bm_favorite_inactive);
            }

            mQuizzesStore.putListString("resourceCategoryName_fav", mQuizzesFavResourceCategoryList);
            mQuizzesStore.putListString("resourceTopicName_fav", mQuizzesFavResourceTopicList);
            mQuizzesStore.putListString("resourceTopicUrl_fav", mQuizzesFavResourceUrlList);

        }else if (v == mQuizzesPrevious) {
            try {
                // Back walks the WebView history first, and leaves the fragment through the
                // activity's back handling only when no history is left.
                if (mQuizzesContent.canGoBack())
                    mQuizzesContent.goBack();
                else
                    getActivity().onBackPressed();
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        }else if (v == mQuizzesNext) {
            // Forward history takes priority; the about screen is reopened only when the about
            // marker is set.
            if (mQuizzesContent.canGoForward())
                mQuizzesContent.goForward();
            else if (mQuizzesNextFragment.equals("AboutHomeFragment")) {
                bundle = new Bundle();
                bundle.putString("nextFragment", mQuizzesNextFragment);

                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "quizzesQuestionFragment");
            }

        }else if (v == mQuizzesButton1) {
            ProfessionalApplication.openWifiSettings(getActivity());
        } else if (v == mQuizzesButton2) {
            // Leaves this screen by popping the back stack, if it has an entry, and hides the
            // error overlay.
            if(getFragmentManager().getBackStackEntryCount()>0)
                getFragmentManager().popBackStack();
            mQuizzesErrorPage.setVisibility(View.GONE);
        }else if(v == mQuizzesAbout){
            bundle = new Bundle();
            // The bundle receives the marker value from before this click, so a first visit passes
            // "". The next arrow is then shown so the user can come back to the about screen.
            bundle.putString("nextFragment", mQuizzesNextFragment);
            mQuizzesNextFragment = "AboutHomeFragment";

            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(bundle);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            mQuizzesNext.setVisibility((View.VISIBLE));
        }
    }

    /**
     * Matches case-insensitively against two fixed domains. A host equal to a domain D, or ending
     * in "." plus D, matches; a host that merely ends with D's text, such as "xD", does not.
     * Lowercasing with Locale.ROOT keeps the result independent of the device language.
     */
    private static boolean isQuizHost(String host) {
        if (host == null)
            return false;
        String h = host.toLowerCase(java.util.Locale.ROOT);
        for (String domain : new String[]{"quiz-one.example", "quiz-two.example"}) {
            if (h.equals(domain) || h.endsWith("." + domain))
                return true;
        }
        return false;
    }

    /**
     * INVISIBLE keeps the WebView's layout space while it is hidden. The null check covers calls
     * made before the view is bound.
     */
    private void setVisibilityForWebView(boolean show) {
        if (mQuizzesContent != null) {
            mQuizzesContent.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
