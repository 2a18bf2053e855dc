/*
 * Shows the saved resource favorites as a swipeable list and handles the back, next and about
 * buttons. onCreateView reads three lists (category names, topic names and URLs) from StorageUtil,
 * passes the item count to HomeActivity, and then either binds the lists to a
 * FavoriteResourcesAdapter or shows the empty-list layout. onAttach records the toolbar title that
 * was showing before this screen, onResume replaces it, and onDetach restores a title chosen from
 * the AboutClicked flag and the stored Home key. A static Bundle set through setBundle decides
 * whether the next button appears and which detail fragment it opens.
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

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.FavoriteResourcesAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * This fragment represents the Favorites Resources view.
 */
public class FavResourcesFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Public, so code outside the class can reach the next arrow. This class makes it visible only
     * when a stored bundle exists or after the about button is pressed; otherwise its visibility
     * comes from the layout.
     */
    public ImageView mFavResourcesNext;
    private ImageView mFavResourcesPrevious;
    private ImageView mFavResourcesAbout;
    /**
     * Static, so it is shared by every instance and outlives view recreation. A non-null value
     * means there is a detail page to go forward to, and its "next" key picks which fragment
     * onClick builds.
     */
    private static Bundle mFavResourcesBundle = null;
    /**
     * Toolbar text captured in onAttach before onResume overwrites it. onDetach uses it to decide
     * which title to put back, and it stays empty if the toolbar could not be read.
     */
    private String mFavResourcesParentTitle = "";
    /**
     * Becomes "AboutHomeFragment" once the about button is pressed, so the next button can reopen
     * the about page after the static bundle has been cleared.
     */
    private String mFavResourcesNextFragment = "";
    /**
     * Obtained in onCreateView; onDetach reads the AboutClicked flag and the Home key from it.
     */
    private StorageUtil mFavResourcesStore;
    private TextView mFavResourcesTextView;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public FavResourcesFragment() {
    }

    public static Bundle getBundle() {
        return mFavResourcesBundle;
    }

    /**
     * Passing null, as the about button does, makes the next button fall back to the about route
     * instead of a detail page.
     */
    public static void setBundle(Bundle bundle) {
        mFavResourcesBundle = bundle;
    }

    /**
     * Builds the screen from the stored favorites. The three lists go to the adapter side by side,
     * and the count given to HomeActivity is the size of the topic-name list alone, so two saved
     * topics give a count of 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        // Handling app specific events
        mFavResourcesNext = rootView.findViewById(R.id.mIvBmbNext);
        mFavResourcesPrevious = rootView.findViewById(R.id.mIvBmbPrevious);
        mFavResourcesAbout = rootView.findViewById(R.id.mIvLcAbout);
        // Looked up on the activity rather than on the inflated view, because the toolbar is
        // outside this fragment's layout.
        mFavResourcesTextView = getActivity().findViewById(R.id.toolbartext);

        // A failure to obtain the store is only logged, not rethrown.
        try {
            mFavResourcesStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        ImageView imageResource = rootView.findViewById(R.id.mImResImg);
        imageResource.setImageResource(R.drawable.icon_folder_resources_gray_96dp);

        // Keys ending in _fav hold the saved resource favorites. The topic-name list decides below
        // whether the list or the empty block is shown.
        List<String> mFavResourcesCatNamesList = mFavResourcesStore
                .getListString("resourceCategoryName_fav");
        List<String> mFavResourcesTopNamesList = mFavResourcesStore
                .getListString("resourceTopicName_fav");
        List<String> mFavResourcesTopUrlList = mFavResourcesStore
                .getListString("resourceTopicUrl_fav");

        HomeActivity.setCountValue(mFavResourcesTopNamesList.size());

        // An empty topic list shows the placeholder layout instead of an empty RecyclerView.
        if (!mFavResourcesTopNamesList.isEmpty()) {

            try {
                FavoriteResourcesAdapter mAdapter = new FavoriteResourcesAdapter(
                        getActivity(),
                        this,
                        mFavResourcesTopNamesList,
                        mFavResourcesTopUrlList,
                        mFavResourcesCatNamesList,
                        false);

                RecyclerView mRecyclerView = rootView.findViewById(R.id.listview);
                // The touch helper wraps the same adapter, so swipe or drag gestures on a row are
                // reported to the adapter that holds the lists.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
                ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                // The RecyclerView lays out no rows until a layout manager is set.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.setAdapter(mAdapter);

            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }

        } else {
            // Hides the list container and shows the empty-favorites block in its place.
            LinearLayout RecylerListView = rootView.findViewById(R.id.Listview_fav);
            RecylerListView.setVisibility(View.GONE);

            LinearLayout mFavListLayout = rootView.findViewById(R.id.mLFavList);
            mFavListLayout.setVisibility(View.VISIBLE);
        }

        // The next arrow is forced visible only when a forward target is stored.
        if (getBundle() != null) {
            mFavResourcesNext.setVisibility(View.VISIBLE);
        }
        mFavResourcesNext.setOnClickListener(this);
        mFavResourcesPrevious.setOnClickListener(this);
        mFavResourcesAbout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Runs before onResume replaces the toolbar title, so the text read here is the title of the
     * screen that was showing when this fragment attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        try {
            mFavResourcesTextView = activity.findViewById(R.id.toolbartext);
            mFavResourcesParentTitle = mFavResourcesTextView.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Restores the toolbar title on leaving. If AboutClicked is true, the flag is reset and the
     * captured parent title is put back, with the favorites title swapped for the
     * resource-favorites title. Otherwise the stored Home key is matched case-insensitively
     * against section names: for example, Home = "calculator" gives the clinical calculators
     * title, and an unmatched value gives the favorites title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mFavResourcesStore.getBoolean("AboutClicked")) {
                mFavResourcesStore.setBoolean("AboutClicked", false);
                if (mFavResourcesParentTitle.equalsIgnoreCase(getString(R.string.favourites))) {
                    setAppBarText(getString(R.string.resources_fav));
                } else {
                    setAppBarText(mFavResourcesParentTitle);
                }
            } else if (!mFavResourcesParentTitle.equalsIgnoreCase("")
                    && !mFavResourcesParentTitle
                    .equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mFavResourcesStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.favourites));
                }
            } else {
                // Reached when no parent title was captured or it equals the about title.
                if (mFavResourcesStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mFavResourcesStore.getString("Home").equalsIgnoreCase(
                        "SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.favourites));
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and no further title change is made.
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the fragment becomes visible, so returning from a detail page puts the
     * resource-favorites title back.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            mFavResourcesTextView = getActivity()
                    .findViewById(R.id.toolbartext);
            setAppBarText(R.string.resources_fav);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Handle click events for back, next and about buttons
     */
    @Override
    public void onClick(View view) {
        // Back acts only when the fragment manager has back-stack entries; with an empty stack the
        // press does nothing.
        if (view == mFavResourcesPrevious) {
            if (getFragmentManager().getBackStackEntryCount() > 0)
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
        } else if (view == mFavResourcesNext) {
            if (getBundle() != null) {
                // The "next" value selects the detail fragment, and the same bundle becomes that
                // fragment's arguments. A missing or unmatched value opens nothing.
                String mFavResourcesFragment = getBundle().getString("next");
                // Written into the shared static bundle itself, so the mark stays on it for every
                // later open.
                getBundle().putString("favorite_page", "favoriteResourceFragment");
                if (mFavResourcesFragment != null) {
                    switch (mFavResourcesFragment) {
                        case "FavoriteMedicalWebViewFragment": {
                            FavoriteMedicalWebViewFragment fragment = new FavoriteMedicalWebViewFragment();
                            fragment.setArguments(getBundle());
                            addFragment(fragment, "FavoriteMedicalWebViewFragment", "favoriteResourceFragment");
                            break;
                        }
                        case "ResourceImageDetail": {
                            ResourceImageDetail fragment = new ResourceImageDetail();
                            fragment.setArguments(getBundle());
                            addFragment(fragment, null, "favoriteResourceFragment");
                            break;
                        }
                        case "Tables": {
                            ResourceTableDetail fragment = new ResourceTableDetail();
                            fragment.setArguments(getBundle());
                            addFragment(fragment, null, "favoriteResourceFragment");
                            break;
                        }
                        case "QuizzesCaseStudies": {
                            QuizzesQuestionFragment fragment = new QuizzesQuestionFragment();
                            fragment.setArguments(getBundle());
                            addFragment(fragment, "QuizzesQuestionFragment", "favoriteResourceFragment");
                            break;
                        }
                        case "Abbreviations": {
                            // Abbreviations and Conversion Tables both open CommonWebView with the
                            // same bundle and differ only in the name passed as the second
                            // argument.
                            CommonWebView fragment = new CommonWebView();
                            fragment.setArguments(getBundle());
                            try {
                                addFragment(fragment, "AbbrevationsFragment", "favoriteResourceFragment");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                            break;
                        }
                        case "Conversion Tables": {
                            CommonWebView fragment = new CommonWebView();
                            fragment.setArguments(getBundle());
                            try {
                                addFragment(fragment, null, "favoriteResourceFragment");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                            break;
                        }
                        case "Normal Lab Values": {
                            LabValuesDetailFragment fragment = new LabValuesDetailFragment();
                            fragment.setArguments(getBundle());
                            try {
                                addFragment(fragment, null, "favoriteResourceFragment");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                            break;
                        }
                        // The fragment is also constructed inside the try here, so a failure while
                        // creating it is logged as well.
                        case "Audios":
                            try {
                                ResourceAudioDetailFragment fragment = new ResourceAudioDetailFragment();
                                fragment.setArguments(getBundle());
                                addFragment(fragment, null, "favoriteResourceFragment");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                            break;
                    }
                }
            } else if (mFavResourcesNextFragment.equals("AboutHomeFragment")) {
                // Reached after the about button has cleared the bundle; the about page is
                // reopened with "AboutHomeFragment" as its nextFragment.
                Bundle mFavResourcesBundle = new Bundle();
                mFavResourcesBundle.putString("nextFragment", mFavResourcesNextFragment);
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(mFavResourcesBundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            }

        } else if (view == mFavResourcesAbout) {
            // The bundle stores the old value before the field is reassigned, so on the first
            // press nextFragment is "" and on a later press it is "AboutHomeFragment". Clearing
            // the static bundle and showing the next arrow then make the next button lead back to
            // the about page.
            Bundle mFavResourcesBundle = new Bundle();
            mFavResourcesBundle.putString("nextFragment", mFavResourcesNextFragment);
            mFavResourcesNextFragment = "AboutHomeFragment";
            setBundle(null);
            AboutHomeFragment fragment = new AboutHomeFragment();
            fragment.setArguments(mFavResourcesBundle);
            addFragment(fragment, "AboutHomeFragment", "homeFragment1");
            mFavResourcesNext.setVisibility(View.VISIBLE);
        }
    }
}
