/*
 * Shows the saved video favorites in the layout shared with the resource favorites, with a video
 * folder icon, and handles the toolbar buttons. onCreateView reads category, topic-name and URL
 * lists from StorageUtil, passes the topic count to HomeActivity, and either binds a swipeable
 * FavoriteVideosAdapter or shows the empty layout. onAttach saves the incoming toolbar title,
 * onResume sets the video-favorites title, and onDetach restores a title from the AboutClicked
 * flag or the Home key. The next button plays the video described by a static Bundle, unless the
 * file is not stored locally and there is no connection.
 */
package com.mivonia.professionalFrench.ui.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.FavoriteVideosAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;
import com.mivonia.professionalFrench.utils.VideoUtils;

import java.util.List;

/**
 * This fragment represents the Favorites Videos view.
 */
public class FavVideosFragment extends BaseFragment implements
        View.OnClickListener {
    private ImageView mFavVideoIvLcAbout;
    private ImageView mFavVideoIvBmPrevious;
    /**
     * Static and shared by all instances. When non-null, its "videoResponse" entry names the video
     * that the next button opens, and the whole bundle becomes VideoPlayFragment's arguments.
     */
    private static Bundle mFavVideoBundle = null;
    /**
     * Toolbar text read in onAttach before onResume changes it; onDetach uses it to pick the title
     * to restore.
     */
    private String mFavVideoParentTitle = "";
    /**
     * Set to "AboutHomeFragment" by the about button, so next can reopen the about page once the
     * bundle is cleared.
     */
    private String mFavVideoNxtFrag = "";
    private StorageUtil mFavVideoStore;
    private TextView mFavVideoText;
    /**
     * Public so other code can reach it. This class shows it when a bundle is stored and hides it
     * when a video cannot be played.
     */
    public ImageView mFavVideoIvBmNext;

    public FavVideosFragment() {
    }

    public static Bundle getBundle() {
        return mFavVideoBundle;
    }

    public static void setBundle(Bundle bundle) {
        mFavVideoBundle = bundle;
    }

    /**
     * The count given to HomeActivity is the size of the topic-name list, and only that list
     * decides between the RecyclerView and the empty block.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);
        ImageView mImage_resources;

        mImage_resources = rootView.findViewById(R.id.mImResImg);
        mImage_resources.setImageResource(R.drawable.icon_folder_video_gray_96dp);

        mFavVideoIvBmNext = rootView.findViewById(R.id.mIvBmbNext);
        mFavVideoIvBmPrevious = rootView.findViewById(R.id.mIvBmbPrevious);
        // Found on the activity, since the toolbar is outside this fragment's layout.
        mFavVideoText = getActivity().findViewById(R.id.toolbartext);

        try {
            mFavVideoStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // Handling about event
        mFavVideoIvLcAbout = rootView.findViewById(R.id.mIvLcAbout);

        List<String> mVideoCatNames = mFavVideoStore
                .getListString("videosCategoryName_fav");
        List<String> mVideoTopNames = mFavVideoStore
                .getListString("videosTopicName_fav");
        List<String> mVideoTopUrl = mFavVideoStore
                .getListString("videosTopicUrl_fav");
        HomeActivity.setCountValue(mVideoTopNames.size());

        if (!mVideoTopNames.isEmpty()) {

            try {
                FavoriteVideosAdapter mAdapter = new FavoriteVideosAdapter(
                        getActivity(),
                        this,
                        mVideoTopNames,
                        mVideoTopUrl,
                        mVideoCatNames,
                        false);

                RecyclerView mRecyclerView = rootView.findViewById(R.id.listview);
                // Swipe and drag gestures on rows are routed to the same adapter that holds the
                // three lists.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
                ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setAdapter(mAdapter);

            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        } else {
            LinearLayout RecylerListView = rootView.findViewById(R.id.Listview_fav);
            RecylerListView.setVisibility(View.GONE);
            LinearLayout mFavList = rootView.findViewById(R.id.mLFavList);
            mFavList.setVisibility(View.VISIBLE);
        }

        // Forces the next arrow visible only while a video bundle is stored.
        if (getBundle() != null) {
            mFavVideoIvBmNext.setVisibility(View.VISIBLE);
        }

        mFavVideoIvLcAbout.setOnClickListener(this);
        mFavVideoIvBmNext.setOnClickListener(this);
        mFavVideoIvBmPrevious.setOnClickListener(this);
        return rootView;
    }

    /**
     * Captures the previous screen's title before onResume replaces it with the video-favorites
     * title.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mFavVideoText = activity.findViewById(R.id.toolbartext);
            mFavVideoParentTitle = mFavVideoText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    /**
     * Follows the same rules as the resources screen, with two differences: after an about visit
     * the favorites title becomes the video-favorites title, and "News" maps to the news
     * commentary string in every branch. For example, Home = "SyncNow" gives the sync title, and
     * an unknown key gives the favorites title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mFavVideoStore.getBoolean("AboutClicked")) {
                mFavVideoStore.setBoolean("AboutClicked", false);
                if (mFavVideoParentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
                    setAppBarText(getString(R.string.videofavorites));
                } else {
                    setAppBarText(mFavVideoParentTitle);
                }
            } else if ((!mFavVideoParentTitle.equalsIgnoreCase(""))
                    && (!mFavVideoParentTitle
                    .equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                if (mFavVideoStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                        "SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.favourites));
                }
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("Videos")) {
                // Reached when the parent title is empty or is the about title; the mapping
                // matches the branch above.
                setAppBarText(R.string.videos);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("Resources")) {
                setAppBarText(R.string.resources);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("News")) {
                setAppBarText(R.string.news_commentary);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("Settings")) {
                setAppBarText(R.string.setting);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("AppsList")) {
                setAppBarText(R.string.other_languages);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("Calculator")) {
                setAppBarText(R.string.clinical_calculators);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase(
                    "MedicalTopics")) {
                setAppBarText(R.string.medical_topics);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("About")) {
                setAppBarText(R.string.about_the_merck_manuals);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("FAQ")) {
                setAppBarText(R.string.faq);
            } else if (mFavVideoStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                setAppBarText(R.string.sync_now);
            } else
                setAppBarText(getString(R.string.favourites));
        } catch (Exception e) {
            // Any exception is printed, and the title is left as it was at that point.
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to this screen, so the video-favorites title comes back after a detail
     * page closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            mFavVideoText = getActivity()
                    .findViewById(R.id.toolbartext);
            setAppBarText(R.string.videofavorites);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Handle click events for back, next and about button
     */
    // Handling Back,Next and About events
    @Override
    public void onClick(View view) {
        // The bundle takes the old value before reassignment: "" on the first press and
        // "AboutHomeFragment" afterwards. Clearing the static bundle and showing next then route
        // the next button to the about page.
        if (view == mFavVideoIvLcAbout) {
            Bundle bnd = new Bundle();
            bnd.putString("nextFragment", mFavVideoNxtFrag);
            mFavVideoNxtFrag = "AboutHomeFragment";
            setBundle(null);
            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(bnd);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            mFavVideoIvBmNext.setVisibility(View.VISIBLE);
        } else if (view == mFavVideoIvBmNext) {
            if (getBundle() != null) {
                String clickedVideo = getBundle().getString("videoResponse");
                ConnectionDetector connectionDetector = new ConnectionDetector(
                        getActivity().getApplicationContext());
                Boolean isInternetPresent = connectionDetector
                        .isConnectingToInternet();
                // The check returns a string, and only the exact text "false" counts as missing. A
                // missing file with no connection shows a toast and hides the next arrow; any
                // other result, or an available connection, opens VideoPlayFragment with the
                // stored bundle.
                String checkFile = VideoUtils.checkVideoFileExist(clickedVideo);
                if (checkFile.equals("false") && !isInternetPresent) {
                    Toast.makeText(getActivity(),
                            R.string.turnOnInternet, Toast.LENGTH_LONG)
                            .show();
                    mFavVideoIvBmNext.setVisibility(View.GONE);
                } else {
                    VideoPlayFragment fragment = new VideoPlayFragment();
                    fragment.setArguments(getBundle());
                    addFragment(fragment, null, "favoriteVideoFragment");
                }
            } else if (mFavVideoNxtFrag.equals("AboutHomeFragment")) {
                // Reached only after the about button has cleared the bundle and set the next
                // target.
                Bundle bnd = new Bundle();
                bnd.putString("nextFragment", mFavVideoNxtFrag);
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bnd);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            }
        } else if (view == mFavVideoIvBmPrevious) {
            // Back only calls the activity's back handling when the back stack is not empty.
            if (getFragmentManager().getBackStackEntryCount() > 0)
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
        }
    }
}
