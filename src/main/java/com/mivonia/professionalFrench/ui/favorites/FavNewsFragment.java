/*
 * Shows the saved news favorites in a swipeable list, following the same pattern as the
 * medical-topics favorites screen. onCreateView reads three string lists from StorageUtil, passes
 * the count to HomeActivity, and either fills a RecyclerView or shows the empty-state layout.
 * onAttach, onResume and onDetach capture, set and restore the toolbar title, using the
 * news-favorites title. A static Bundle shared across instances lets the forward arrow open
 * NewsDetail, and the About click clears that bundle so the arrow reopens About instead.
 */
package com.mivonia.professionalFrench.ui.favorites;

import android.app.Activity;
import android.app.Fragment;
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
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.FavoriteNewsAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.news.NewsDetail;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Favorites list screen for news items; it handles clicks on its own icons by view id.
 */
public class FavNewsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Forward arrow; it is shown when the shared bundle exists or after About is opened from here.
     */
    public ImageView ivBmNext;
    private ImageView ivBmPrevious, ivLcAbout;
    /**
     * The parent title holds the toolbar text captured in onAttach; nextFragment is empty until
     * the first About click.
     */
    private String favNewsParentTitle = "", nextFragment= "";
    /**
     * Holds the activity's toolbar text view, not a view in this fragment's layout.
     */
    private TextView favNewsNextView;
    private StorageUtil favNewsStore;
    /**
     * Becomes "AboutHomeFragment" after an About click, which enables the About branch of the
     * forward arrow.
     */
    private String next = "";

    /**
     * Returns the static bundle shared by every instance; null means there is no news item to move
     * forward to.
     */
    public static Bundle getBundle() {
        return bundle;
    }

    /**
     * Replaces the shared bundle; the About click passes null.
     */
    public static void setBundle(Bundle bundle) {
        FavNewsFragment.bundle = bundle;
    }

    private static Bundle bundle ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the medical-topics favorites layout, so the icon and list ids match that screen.
        View view = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        ivLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        ImageView mImImLogo = (ImageView) view.findViewById(R.id.mImResImg);
        mImImLogo.setImageResource(R.drawable.icon_folder_topics_gray_96dp);

        favNewsNextView = getActivity().findViewById(R.id.toolbartext);

        // A failure to get the storage handle is only logged here.
        try{
        favNewsStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
        // The three lists are read by their news storage keys; the HomeActivity counter uses the
        // topic-name list size.
        final List<String> mListCategoryName ,mListTopicName,mListTopicUrl;
        mListCategoryName = favNewsStore.getListString("newsCategoryName_fav");
        mListTopicName = favNewsStore.getListString("newsTopicName_fav");
        mListTopicUrl = favNewsStore.getListString("newsTopicUrl_fav");
        HomeActivity.setCountValue(mListTopicName.size());
        // Unlike the count, emptiness is judged by the category-name list.
        if (mListCategoryName.size() != 0) {
            final FavoriteNewsAdapter mAdapter;
            try {
            mAdapter = new FavoriteNewsAdapter(getActivity(), this, mListTopicName, mListTopicUrl, mListCategoryName, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
            // Swipe and drag gestures reach the adapter through SimpleItemTouchHelperCallback,
            // which is attached to the same RecyclerView.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);

            }catch (Exception e){
                Log.w("EXCEPTION",e);
            }


        } else {
            ((LinearLayout) view.findViewById(R.id.Listview_fav)).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.mLFavList)).setVisibility(View.VISIBLE);
        }
        // When the shared bundle is null, the arrow keeps the visibility set in the layout.
        if(getBundle() != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }
        ivLcAbout.setOnClickListener(this);
        ivBmNext.setOnClickListener(this);
        ivBmPrevious.setOnClickListener(this);

        return view;
    }

    /**
     * Reads the toolbar title before onResume overwrites it, so it still names the screen the user
     * came from.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
        favNewsNextView = activity.findViewById(R.id.toolbartext);
        favNewsParentTitle = favNewsNextView.getText().toString();
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
    }

    // Restores the toolbar title of the section the user returns to
    @Override
    public void onDetach() {
        super.onDetach();
        try{
        // The flag is reset so it applies only once; a captured favourites title is replaced with
        // the news-favorites title, and any other captured title is restored unchanged.
        if(favNewsStore.getBoolean("AboutClicked")){
            favNewsStore.setBoolean("AboutClicked",false);
            if(favNewsParentTitle.equalsIgnoreCase(getString(R.string.favourites))){
                setAppBarText(getString(R.string.newsfavorites));
            }
            else {
                setAppBarText(favNewsParentTitle);
            }
        }
        else if(!favNewsParentTitle.equalsIgnoreCase("") && !favNewsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals) ) ){
            // Maps the stored "Home" value, ignoring case, to a section title; an empty or unknown
            // value falls back to the favourites title.
            if(favNewsStore.getString("Home").equalsIgnoreCase("Videos"))
                setAppBarText(R.string.videos);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Resources"))
                setAppBarText(R.string.resources);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("News"))
                setAppBarText(R.string.news_commentary);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Settings"))
                setAppBarText(R.string.setting);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("AppsList"))
                setAppBarText(R.string.other_languages);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("SyncNow"))
                setAppBarText(R.string.sync_now);
            else
                setAppBarText(getString(R.string.favourites));
        } else {
            // Handles an empty captured title or the About screen's title with the same mapping as
            // the branch above.
            if(favNewsStore.getString("Home").equalsIgnoreCase("Videos"))
                setAppBarText(R.string.videos);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Resources"))
                setAppBarText(R.string.resources);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("News"))
                setAppBarText(R.string.news_commentary);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("Settings"))
                setAppBarText(R.string.setting);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("AppsList"))
                setAppBarText(R.string.other_languages);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if(favNewsStore.getString("Home").equalsIgnoreCase("SyncNow"))
                setAppBarText(R.string.sync_now);
            else
                setAppBarText(getString(R.string.favourites));
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Looks up the toolbar again on each resume, then sets the news-favorites title.
            favNewsNextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.newsfavorites);
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
    }

    /**
     * Sets the given bundle as the fragment's arguments before delegating to the three-argument
     * addFragment, so callers can do both in one call.
     */
    public void addFragment(Fragment fragment, Bundle bundle, String title, String backStackTag){
        fragment.setArguments(bundle);
        addFragment(fragment,title,backStackTag);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id rather than on the stored references.
        switch (v.getId()){
            case R.id.mIvBmbNext:
                if (getBundle() != null) {
                    // Marks the shared bundle with its origin, then opens NewsDetail with that
                    // same bundle, an empty title and back-stack name "favoriteNewsFragment".
                    getBundle().putString("favorite_page","favoriteNewsFragment");
                    addFragment(new NewsDetail(),getBundle(),"","favoriteNewsFragment");
                } else if (next.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", next);
                    addFragment(new AboutHomeFragment(), bundle, "AboutHomeFragment", "homeFragment1");
                }
                break;
            case R.id.mIvBmbPrevious:
                // Does nothing when the back stack is empty, so the press is not passed to the
                // activity.
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    }catch (Exception e){
                        Log.w("EXCEPTION",e);
                    }
                }
                break;
            case R.id.mIvLcAbout:
                Bundle bundle = new Bundle();
                // The old value is stored before it is reassigned, so the first About click passes
                // "".
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                next = "AboutHomeFragment";
                // Clearing the shared bundle makes later forward clicks take the About branch,
                // since next is set just above.
                setBundle(null);
                addFragment(new AboutHomeFragment(), bundle, "AboutHomeFragment", "homeFragment1");
                // Shows the forward arrow so About can be reopened after the user goes back.
                ivBmNext.setVisibility(View.VISIBLE);
                break;
        }
    }



}
