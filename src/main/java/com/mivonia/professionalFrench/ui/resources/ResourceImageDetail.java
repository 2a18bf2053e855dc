/*
 * Shows one resource figure or image with its title, description, citation and a list of related
 * topic locations. onCreateView builds the image URL from the fragment arguments (a search result,
 * a MediaResponse or a plain URL string) and the stored "ImageDefault" setting. That URL is a
 * local file under the app's files directory, a remote URL, or, when offline with nothing on the
 * device, an error page instead. loadImage fetches the picture with Picasso, and getImagesList and
 * DbHelper fill in the text and the location list. onClick toggles favorites kept as parallel
 * lists in StorageUtil, prints a capture of the scroll view, and opens the about or related-topic
 * screens. onAttach records the toolbar title and onDetach puts a suitable title back.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.model.MediaResponse;
import com.mivonia.professionalFrench.model.TopicLocations;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.ImageAndTextContainer;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable view and both error-page buttons are routed to the single onClick here; getText
 * and getImage serve the ImageAndTextContainer contract.
 */
public class ResourceImageDetail extends BaseFragment implements ImageAndTextContainer, View.OnClickListener {

    private TextView mResImgDetTxt;
    private ImageView mResImgDetIvLcAbout;
    private TouchImageView mResImgDetIvImage;
    private ImageView mResImgDetIvBmShare;
    private ImageView mResImgDetIvBmFav;
    private ImageView mResImgDetIvBmPrev;
    private ImageView mResImgDetIvBmNxt;
    private ImageView mResImgDetIvPrint;
    private StorageUtil mResImgDetStore;
    private Context mResImgDetContext;
    private TextView mResImgDetIvDesc;
    private TextView mResImgDetTvCopyRight;
    TextView mLCitationText;
    /**
     * The three favorite lists are parallel: one index refers to the same favorite's category,
     * title and URL, so every add or remove touches all three.
     */
    private List<String> mResImgDetFavResCategoryList;
    private List<String> mResImgDetFavResTopicList;
    private List<String> mResImgDetFavResUrlList;
    /**
     * Toolbar text captured in onAttach before this fragment changes it; onDetach may restore it,
     * and a new favorite can use it as its category.
     */
    private String mResImgDetParentTitle = "";
    private String mResImgDetUrl = "";
    private String mResImgDetTitle = "";
    private ScrollView scrollView;
    /**
     * Drives the next button in onClick; it starts empty and the about button sets it to
     * "AboutHomeFragment".
     */
    private String mResImgDetNxtFrag = "";
    private LinearLayout mLLLocation;
    RecyclerView locationRecyclerView;
    ProgressBar progress;
    /**
     * Filled from the database row matched by figure title; stays null when no row is found.
     */
    private String mRelatedTopicID;
    private String mRelatedTopicName;
    /**
     * Shortcut lists are parallel by index like the favorite lists, and their leading entries up
     * to the stored "pinnedCount" are the pinned ones.
     */
    private List<String> mResImgDetShortcutTopicList;
    private List<String> mResImgDetShortcutUrlList;
    private List<String> mResImgDetSectionList;
    private List<String> mResImgDetShortcutChapterList;
    private DbHelper mResImgDetdbHelper;

    public ResourceImageDetail() {
    }

    /**
     * Set from the "type" argument only on the search path; favoriting replaces "Images" or
     * "Figures" with the localized label.
     */
    private String parentType = "";
    Boolean isInternetPresent;
    /**
     * Related-topic data for the location list: multiLocation holds the parsed entries, and
     * multiLocationCount (names) and mutiLocationTopic (ids) are the parallel lists given to the
     * adapter.
     */
    List<TopicLocations> multiLocation;
    ArrayList<String> multiLocationCount;
    ArrayList<String> mutiLocationTopic;
    Button button1, button2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resource_image_detail, container, false);
        // Non-null only when opened from search; the value "figures/images" selects the first
        // branch below.
        String searchActivity = (String) getArguments().getSerializable("SearchActivity");

        mResImgDetIvImage = (TouchImageView) view.findViewById(R.id.ivRidImage);
        mResImgDetTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
        mResImgDetIvBmShare = (ImageView) view.findViewById(R.id.mIvBmbShare);
        mResImgDetIvBmFav = (ImageView) view.findViewById(R.id.mIvBmbFavorite);
        mResImgDetIvBmNxt = (ImageView) view.findViewById(R.id.mIvBmbNext);
        mResImgDetIvBmPrev = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        mResImgDetIvDesc = (TextView) view.findViewById(R.id.ivDescription);
        mResImgDetTvCopyRight = (TextView) view.findViewById(R.id.mTvCopyRight);
        mResImgDetIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        scrollView = (ScrollView) view.findViewById(R.id.fullscreen_scrollview);
        mLLLocation = (LinearLayout) view.findViewById(R.id.mLLLocation);
        mResImgDetIvPrint = (ImageView) view.findViewById(R.id.mIvLcPrint);
        TextView titleView = (TextView) view.findViewById(R.id.mTvTitle);
        mLCitationText = (TextView) view.findViewById(R.id.mLCitationText);

        LinearLayout errorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
        TextView errorTextView = (TextView) view.findViewById(R.id.errtextview2);
        button1 = (Button) view.findViewById(R.id.button1);
        button2 = (Button) view.findViewById(R.id.button2);
        progress = (ProgressBar) view.findViewById(R.id.progress);

        // Connectivity is checked once here and is not rechecked later, so reconnecting while the
        // fragment is open does not clear the error page.
        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        locationRecyclerView = (RecyclerView) view.findViewById(R.id.location_listview);
        try {
            ProfessionalApplication mApplication = (ProfessionalApplication) getActivity().getApplication();
            mResImgDetdbHelper = new DbHelper(getActivity().getApplicationContext());
            mResImgDetStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            mResImgDetContext = getActivity().getApplicationContext();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // Favorites are read once; onClick edits these in-memory lists and writes them back to
        // storage after each change.
        mResImgDetFavResCategoryList = mResImgDetStore.getListString("resourceCategoryName_fav");
        mResImgDetFavResTopicList = mResImgDetStore.getListString("resourceTopicName_fav");
        mResImgDetFavResUrlList = mResImgDetStore.getListString("resourceTopicUrl_fav");

        // Root of downloaded content: local image files and the Json catalogue both sit under this
        // directory.
        File parentFile = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");

        Serializable mediaViewPagerResponse = getArguments().getSerializable("mediaResponse");
        // false once the offline error page is shown instead of the image
        boolean imageShown = true;
        // Search entry: title, type and URL all come from the arguments.
        if (searchActivity != null && searchActivity.equalsIgnoreCase("figures/images")) {
            mResImgDetTitle = (String) getArguments().getSerializable("title");
            parentType = (String) getArguments().getSerializable("type");
            // Either of these settings means images are on the device, so the local file is used
            // whatever the connection state.
            if (mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")
                    || mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                progress.setVisibility(View.GONE);
                mResImgDetUrl = (String) getArguments().getSerializable("url");
                String mFilePath = parentFile.getAbsolutePath();
                mResImgDetUrl = "file://" + mFilePath + "/" + mResImgDetUrl.substring(mResImgDetUrl.indexOf("~"));
            } else if (!isInternetPresent) {
                scrollView.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                errorPage.bringToFront();
                errorTextView.setText(R.string.not_connected);
                imageShown = false;
            } else {
                scrollView.setVisibility(View.VISIBLE);
                mResImgDetUrl = (String) getArguments().getSerializable("url");
            }
            // Must run after mResImgDetTitle is set, because the JSON catalogue is matched by
            // title.
            getImagesList();

        } else {
            // View-pager entry: URL and title come from the MediaResponse object.
            if (mediaViewPagerResponse instanceof MediaResponse) {
                MediaResponse response = (MediaResponse) mediaViewPagerResponse;
                if (mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")
                        || mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                    progress.setVisibility(View.GONE);
                    mResImgDetUrl = response.getUrl();
                    String mFilePath = parentFile.getAbsolutePath();
                    mResImgDetUrl = "file://" + mFilePath + "/" + mResImgDetUrl.substring(mResImgDetUrl.indexOf("~"));
                } else if (!isInternetPresent) {
                    scrollView.setVisibility(View.GONE);
                    errorPage.setVisibility(View.VISIBLE);
                    errorPage.bringToFront();
                    errorTextView.setText(R.string.not_connected);
                    imageShown = false;
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    mResImgDetUrl = response.getUrl();
                }
                mResImgDetTitle = response.getTitle();
                // For a MediaResponse argument getImagesList runs here and again after this block,
                // so the location adapter is built twice.
                getImagesList();
            }
            // The argument may instead be the URL string itself; the title then comes from
            // "figure_name".
            if (mediaViewPagerResponse instanceof String) {
                mResImgDetUrl = (String) mediaViewPagerResponse;
                mResImgDetTitle = getArguments().getString("figure_name");
                // Unlike the search branch, a URL without "~" is caught and logged here, so
                // mResImgDetUrl keeps the raw string.
                try {

                    if (mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")
                            || mResImgDetStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                        progress.setVisibility(View.GONE);
                        mResImgDetUrl = (String) mediaViewPagerResponse;
                        mResImgDetUrl = "file://" + parentFile.getAbsolutePath() + "/" + mResImgDetUrl.substring(mResImgDetUrl.indexOf("~"));
                    } else if (isInternetPresent) {
                        scrollView.setVisibility(View.VISIBLE);
                        mResImgDetUrl = (String) mediaViewPagerResponse;
                    } else {
                        scrollView.setVisibility(View.GONE);
                        errorPage.setVisibility(View.VISIBLE);
                        errorPage.bringToFront();
                        errorTextView.setText(R.string.not_connected);
                        imageShown = false;
                    }
                } catch (Exception exception) {
                    Log.w("EXCEPTION", exception);
                }
            }
            // Runs for every non-search entry, including the string case and an argument that is
            // neither type.
            getImagesList();
        }

        // Favorite state is decided by title, not URL, matching how onClick adds and removes
        // entries.
        if (!mResImgDetFavResTopicList.contains(mResImgDetTitle)) {
            mResImgDetIvBmFav.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            mResImgDetIvBmFav.setImageResource(R.drawable.favoriteactive);
        }
        // Titles may carry HTML markup, so they are parsed before display here and in the title
        // view below.
        setAppBarText(Html.fromHtml(mResImgDetTitle));
        if (imageShown) {
            // The "Clicked" argument labels the event as Image or Figure; anything other than
            // "ImagesClicked" counts as Figure.
            if (getArguments().getString("Clicked").equalsIgnoreCase("ImagesClicked")) {
                AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View", AnalyticsUtils.getInstance().getTitle(mResImgDetTitle), "Image", "");
            } else {
                AnalyticsUtils.getInstance().postEvents(getActivity(), "Resources_View", AnalyticsUtils.getInstance().getTitle(mResImgDetTitle), "Figure", "");
            }

        }
        titleView.setText(Html.fromHtml(mResImgDetTitle));

        // Runs even when the error page is shown; the image view is then hidden behind it.
        loadImage(mResImgDetUrl);
        try {
            // A matching database row overrides any description and citation set from the JSON
            // catalogue and supplies the related topic used by the next button.
            DbData dbData = mResImgDetdbHelper.getSingleDataWithFigureTitle(mResImgDetTitle);
            if (dbData != null) {
                mRelatedTopicName = dbData.getRelatedTopicName();
                mRelatedTopicID = dbData.getRelatedTopicId();
                mResImgDetIvDesc.setText(Html.fromHtml(dbData.getFiguresDescription()));
                mLCitationText.setText(Html.fromHtml(dbData.getFiguresCopyright()));
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        try {
            // The reader's navigation view is hidden while this detail screen is shown.
            NavigationView mImageNavigationView = (NavigationView) getActivity().findViewById(R.id.navViewReader);
            mImageNavigationView.setEnabled(true);
            mImageNavigationView.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
        // Shortcut lists are loaded so that unfavoriting an item can also remove it from the
        // shortcuts.
        mResImgDetShortcutTopicList = mResImgDetStore.getListString("medicalTopicName_shortcuts");
        mResImgDetShortcutUrlList = mResImgDetStore.getListString("medicalTopicUrl_shortcuts");
        mResImgDetSectionList = mResImgDetStore.getListString("medicalSectionName_shortcuts");
        mResImgDetShortcutChapterList = mResImgDetStore.getListString("medicalChapterName_shortcuts");

        mResImgDetIvLcAbout.setOnClickListener(this);
        mResImgDetIvPrint.setOnClickListener(this);
        mResImgDetIvBmNxt.setOnClickListener(this);
        mResImgDetIvBmPrev.setOnClickListener(this);
        mResImgDetIvBmFav.setOnClickListener(this);
        mResImgDetIvBmShare.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        return view;
    }

    /**
     * Fetches the image into the touch view, skipping both the memory and the network cache so it
     * is always fetched again. If the first load fails it retries with the unencoded URL and shows
     * the "connect" drawable if that also fails. The progress bar is hidden in both callbacks.
     */
    private void loadImage(final String url) {
        try {
            // Only spaces are encoded; for example ".../~my fig.jpg" becomes ".../~my%20fig.jpg".
            String mResUrl = url.replaceAll(" ", "%20");

            Picasso.with(mResImgDetContext)
                    .load(mResUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background).into(mResImgDetIvImage, new Callback() {
                @Override
                public void onSuccess() {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.GONE);
                    // The retry uses the original url, in case the encoded form was what failed,
                    // for example a local path that really contains "%20".
                    Picasso.with(mResImgDetContext)
                            .load(url)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .placeholder(R.drawable.background)
                            .error(R.drawable.connect)
                            .into(mResImgDetIvImage);
                }

            });
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mResImgDetTxt = (TextView) activity.findViewById(R.id.toolbartext);
            mResImgDetParentTitle = mResImgDetTxt.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        // Decides which title to leave in the toolbar when leaving. An "AboutClicked" flag takes
        // priority and is cleared; the image title is then reapplied. A usable parent title leads
        // to a mapping from the stored "Home" screen, then the one-shot "ResourceClicked" flag,
        // and finally the parent title itself. Otherwise the "Clicked" argument and the favorite
        // flags are tried, with Images as the default.
        super.onDetach();
        try {
            if (mResImgDetStore.getBoolean("AboutClicked")) {
                mResImgDetStore.setBoolean("AboutClicked", false);
                if (mResImgDetTitle != null) {
                    setAppBarText(mResImgDetTitle);
                } else if (mResImgDetParentTitle != null) {
                    setAppBarText(mResImgDetParentTitle);
                }
            } else if (!mResImgDetParentTitle.equalsIgnoreCase("") && !mResImgDetParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mResImgDetStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mResImgDetStore.getString("ResourceClicked").equalsIgnoreCase("ResImage")) {
                    setAppBarText(getString(R.string.images));
                    mResImgDetStore.setString("ResourceClicked", "Resource");
                } else if (mResImgDetStore.getString("ResourceClicked").equalsIgnoreCase("ResFigures")) {
                    setAppBarText(getString(R.string.figures));
                    mResImgDetStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(mResImgDetParentTitle);
                }
            } else {
                // The null check comes first because getString returns null when the argument is
                // absent.
                if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("FiguresClicked")) {
                    setAppBarText(getString(R.string.figures));
                } else if (getArguments().getString("Clicked") != null && getArguments().getString("Clicked").equalsIgnoreCase("ImagesClicked")) {
                    setAppBarText(getString(R.string.images));
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mResImgDetStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else if (mResImgDetStore.getString("HomeFav").equalsIgnoreCase("ImageFavorite")) {
                    setAppBarText(R.string.resources_fav);
                } else if (mResImgDetStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else {
                    setAppBarText(getString(R.string.images));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The toolbar view is looked up again and the image title reapplied, because a fragment
        // shown on top, such as the about screen, may have changed it.
        super.onResume();
        try {
            mResImgDetTxt = (TextView) getActivity().findViewById(R.id.toolbartext);
            setAppBarText(Html.fromHtml(mResImgDetTitle));
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public String getText() {
        String medText = mResImgDetTvCopyRight.getText().toString() + "\n" + mResImgDetIvDesc.getText().toString();
        return medText;
    }

    @Override
    public Bitmap getImage() {
        Bitmap bitmap = null;
        // Returns null when no drawable is set; otherwise the drawable is cast to BitmapDrawable,
        // so a drawable of another class throws ClassCastException.
        if (mResImgDetIvImage.getDrawable() != null) {
            bitmap = ((BitmapDrawable) mResImgDetIvImage.getDrawable()).getBitmap();
        }
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        if (v == mResImgDetIvLcAbout) {
            // The bundle gets the value held before the next assignment, so the first tap passes
            // an empty string and later taps pass "AboutHomeFragment".
            Bundle intentAboutHome = new Bundle();
            intentAboutHome.putString("nextFragment", mResImgDetNxtFrag);
            mResImgDetNxtFrag = "AboutHomeFragment";
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(intentAboutHome);
            addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
            // Showing the next button lets the user reopen the about screen through the
            // "AboutHomeFragment" branch below.
            mResImgDetIvBmNxt.setVisibility(View.VISIBLE);
        } else if (v == button1) {
            // button1 and button2 belong to the offline error page: one opens Wi-Fi settings, the
            // other leaves the screen.
            FileUtils.openWifiSettings(getActivity());

        } else if (v == button2) {
            getActivity().onBackPressed();
        } else if (v == mResImgDetIvPrint) {
            doPhotoPrint();
        } else if (v == mResImgDetIvBmNxt) {
            // The next button acts only for the two recognized values and does nothing while
            // mResImgDetNxtFrag is empty.
            if (mResImgDetNxtFrag.equals("AboutHomeFragment")) {
                Bundle intentAboutHome = new Bundle();
                intentAboutHome.putString("nextFragment", mResImgDetNxtFrag);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(intentAboutHome);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceImageDetail");
            } else if (mResImgDetNxtFrag.equals("RelatedTopic")) {

                // The topic screen opens when either the id or the name is non-empty.
                if (!mRelatedTopicID.isEmpty() || !mRelatedTopicName.isEmpty()||!mRelatedTopicID.equals("") || !mRelatedTopicName.equals("")){
                    TopicsFragment mTopicsFragment = new TopicsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("topicName", mRelatedTopicName);
                    bundle.putString("topicId", mRelatedTopicID);
                    mTopicsFragment.setArguments(bundle);
                    addFragment(mTopicsFragment, "resourceImageDetail", "RelatedTopic");
                }
            }
        }
        else if (v == mResImgDetIvBmPrev) {
            getActivity().onBackPressed();
        }
        else if( v == mResImgDetIvBmShare){

        }
        else if (v == mResImgDetIvBmFav) {
            // The three stored favorite slots are read first so that removing a favorite can also
            // clear any slot holding the same name.
            Favorite1Items favoritedetail1 = (Favorite1Items) mResImgDetStore.getObject("Favorite1", Favorite1Items.class);
            Favorite1Items favoritedetail2 = (Favorite1Items) mResImgDetStore.getObject("Favorite2", Favorite1Items.class);
            Favorite1Items favoritedetail3 = (Favorite1Items) mResImgDetStore.getObject("Favorite3", Favorite1Items.class);
            // These writes store the lists unchanged; the changed lists are written again after
            // the add or remove.
            mResImgDetStore.putListString("resourceCategoryName_fav", mResImgDetFavResCategoryList);
            mResImgDetStore.putListString("resourceTopicName_fav", mResImgDetFavResTopicList);
            mResImgDetStore.putListString("resourceTopicUrl_fav", mResImgDetFavResUrlList);

            // Adding appends title, URL and category together so the three lists stay aligned by
            // index.
            if (!mResImgDetFavResTopicList.contains(mResImgDetTitle)) {
                mResImgDetFavResTopicList.add(mResImgDetTitle);
                mResImgDetFavResUrlList.add(mResImgDetUrl);
                // Category choice: a known type becomes its localized label (for example "Figures"
                // becomes the text of R.string.figures), any other type is kept as is, and without
                // a type the parent toolbar title or an empty string is used.
                if (parentType != null && !parentType.equals("")) {
                    if (parentType.equals("Images")) {
                        parentType = mResImgDetContext.getString(R.string.images);
                    } else if (parentType.equals("Figures")) {
                        parentType = mResImgDetContext.getString(R.string.figures);
                    }
                    mResImgDetFavResCategoryList.add(parentType);
                } else {
                    if (mResImgDetParentTitle != null) {
                        mResImgDetFavResCategoryList.add(mResImgDetParentTitle);
                    } else {
                        mResImgDetFavResCategoryList.add("");
                    }
                }
                mResImgDetStore.putListString("resourceCategoryName_fav", mResImgDetFavResCategoryList);
                mResImgDetStore.putListString("resourceTopicName_fav", mResImgDetFavResTopicList);
                mResImgDetStore.putListString("resourceTopicUrl_fav", mResImgDetFavResUrlList);
                mResImgDetIvBmFav.setImageResource(R.drawable.favoriteactive);
            } else {
                if (mResImgDetFavResTopicList.contains(mResImgDetTitle)) {
                    // The position found by title is used for all three lists, which works only
                    // while they stay aligned.
                    int removePosition = mResImgDetFavResTopicList.indexOf(mResImgDetTitle);
                    if (removePosition != -1) {
                        // A favorite slot whose name equals the removed title is cleared by
                        // storing null.
                        if (favoritedetail1.getName() != null) {
                            if (favoritedetail1.getName().equals(mResImgDetFavResTopicList.get(removePosition))) {
                                mResImgDetStore.putObject("Favorite1", null);
                            }
                        }
                        if (favoritedetail2.getName() != null) {
                            if (favoritedetail2.getName().equals(mResImgDetFavResTopicList.get(removePosition))) {
                                mResImgDetStore.putObject("Favorite2", null);
                            }
                        }
                        if (favoritedetail3.getName() != null) {
                            if (favoritedetail3.getName().equals(mResImgDetFavResTopicList.get(removePosition))) {
                                mResImgDetStore.putObject("Favorite3", null);
                            }
                        }
                        mResImgDetFavResCategoryList.remove(removePosition);
                        mResImgDetFavResTopicList.remove(removePosition);
                        mResImgDetFavResUrlList.remove(removePosition);

                        mResImgDetStore.putListString("resourceCategoryName_fav", mResImgDetFavResCategoryList);
                        mResImgDetStore.putListString("resourceTopicName_fav", mResImgDetFavResTopicList);
                        mResImgDetStore.putListString("resourceTopicUrl_fav", mResImgDetFavResUrlList);
                    }
                    // The same title is removed from the four parallel shortcut lists, and the
                    // updated lists are saved.
                    if (mResImgDetShortcutTopicList != null && !mResImgDetShortcutTopicList.isEmpty()) {
                        int removeTopicPos = mResImgDetShortcutTopicList.indexOf(mResImgDetTitle);
                        if (removeTopicPos != -1) {
                            int pinnedValue = mResImgDetStore.getInt("pinnedCount");
                            // A removed pinned shortcut shrinks the pinned block: with pinnedCount
                            // 3, removing index 1 leaves 2, while removing index 4 leaves it at 3.
                            if (removeTopicPos < pinnedValue) {
                                mResImgDetStore.setInt("pinnedCount", --pinnedValue);
                            }
                            mResImgDetShortcutTopicList.remove(removeTopicPos);
                            mResImgDetShortcutUrlList.remove(removeTopicPos);
                            mResImgDetSectionList.remove(removeTopicPos);
                            mResImgDetShortcutChapterList.remove(removeTopicPos);
                            mResImgDetStore.putListString("medicalTopicUrl_shortcuts", mResImgDetShortcutUrlList);
                            mResImgDetStore.putListString("medicalTopicName_shortcuts", mResImgDetShortcutTopicList);
                            mResImgDetStore.putListString("medicalSectionName_shortcuts", mResImgDetSectionList);
                            mResImgDetStore.putListString("medicalChapterName_shortcuts", mResImgDetShortcutChapterList);
                        }
                    }
                }
                // Reached on every removal path, so the icon always returns to inactive after
                // unfavoriting.
                mResImgDetIvBmFav.setImageResource(R.drawable.bm_favorite_inactive);
            }
        }
    }

    /**
     * Prints the captured page, not just the image, scaled to fit, with the title as the job name.
     */
    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = captureScreenshot(scrollView);
        photoPrinter.printBitmap(mResImgDetTitle, bitmap);
    }

    /**
     * The bitmap is drawn from scrollView whatever view is passed; v1 only has its drawing cache
     * turned off. The location list is hidden during the capture so it is left out, then shown
     * again. If a step throws, the message is logged and the bitmap, possibly null, is returned,
     * and the list stays hidden if hiding came before the failure.
     */
    public Bitmap captureScreenshot(View v1) {
        Bitmap bitmap = null;
        try {
            View v = scrollView;
            mLLLocation.setVisibility(View.GONE);
            // The size comes from the scroll view's child, so the whole scrollable content is
            // captured rather than only the visible part.
            bitmap = getBitmapFromView(v, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
            v1.setDrawingCacheEnabled(false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            mLLLocation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.w("Exception", e.getMessage());
        }
        return bitmap;
    }

    private Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        // Allocates an ARGB_8888 bitmap at 4 bytes per pixel; for example 1080 by 3000 is about 13
        // MB. A zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The view's background, or plain white when it has none, is painted first so the JPEG and
        // the print do not show black where the content is transparent.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Reads figures.json or images.json from the Json folder depending on the "Clicked" argument,
     * and parses it as a list of MediaResponse. For each entry whose title matches this image,
     * ignoring case, it uses the entry's topic locations when present, or else a single related
     * topic from the database. Every match rebuilds the adapter, so the last match wins. Any
     * failure, including a missing file, is caught and printed.
     */
    private void getImagesList() {
        try {
            File parentFile = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File mJsonDir = new File(parentFile.getAbsolutePath(), "Json");
            File file;
            String jsonFile;
            if (getArguments().getString("Clicked").equalsIgnoreCase("FiguresClicked")) {
                file = new File(mJsonDir.getAbsolutePath(), "figures.json");
            } else {
                file = new File(mJsonDir.getAbsolutePath(), "images.json");
            }

            // When the content directory is missing, the top back-stack entry is popped, but
            // execution continues and the failing read is caught below.
            if (!parentFile.exists()) {
                getFragmentManager().popBackStack();
            }
            jsonFile = HomeActivity.readFile(file.getAbsolutePath());
            List<MediaResponse> mediaResponse = null;
            // The anonymous TypeToken subclass keeps the generic List<MediaResponse> type, which
            // Gson needs to build MediaResponse elements.
            mediaResponse = new Gson().fromJson(jsonFile, new TypeToken<List<MediaResponse>>() {
            }.getType());
            if (mediaResponse != null) {
                for (int i = 0; i < mediaResponse.size(); i++) {
                    MediaResponse responseTopic = mediaResponse.get(i);
                    if (mResImgDetTitle.equalsIgnoreCase(responseTopic.getTitle())) {
                        if (responseTopic.getTopicLocations() != null) {
                            List<TopicLocations> multiLocations = responseTopic.getTopicLocations();
                            // Description and citation from the catalogue; onCreateView may later
                            // override them with the database row.
                            mResImgDetIvDesc.setText(Html.fromHtml(responseTopic.getDescription()));
                            mLCitationText.setText(Html.fromHtml(responseTopic.getCopyright()));
                            setListView(multiLocations);
                        } else {
                            DbData dbData = mResImgDetdbHelper.getSingleDataWithFigureTitle(mResImgDetTitle);
                            if(dbData != null) {
                                mRelatedTopicName = dbData.getRelatedTopicName();
                                mRelatedTopicID = dbData.getRelatedTopicId();
                                mResImgDetIvDesc.setText(Html.fromHtml(dbData.getFiguresDescription()));
                                mLCitationText.setText(Html.fromHtml(dbData.getFiguresCopyright()));
                                // Without topic locations the list shows one row: the database's
                                // related topic name with its id.
                                multiLocationCount = new ArrayList<>();
                                mutiLocationTopic = new ArrayList();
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

    /**
     * Copies each location's name and id into two parallel lists, so index i in both describes the
     * same topic. A null list gives an empty adapter.
     */
    private void setListView(List<TopicLocations> multiLocations) {
        multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList();
        multiLocation = multiLocations;

        if (multiLocation != null) {
            for (int i = 0; i < multiLocation.size(); i++) {
                multiLocationCount.add(multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(multiLocation.get(i).getTopicId());
            }
        }
        callRecyclerAdapter(multiLocationCount, mutiLocationTopic);
    }


    /**
     * A new adapter and a vertical LinearLayoutManager are installed on each call, replacing the
     * earlier list.
     */
    private void callRecyclerAdapter(ArrayList<String> multiLocationCount, ArrayList<String> multipleLocationTopic) {
        RecyclerLocationAdapter adapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount, multipleLocationTopic);
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(adapter);
    }

}
