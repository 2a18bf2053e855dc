/*
 * Shows the saved medical-topic favorites in a swipeable list and manages the toolbar title and
 * the forward, back and About icons around it. onCreateView reads four string lists from
 * StorageUtil, passes the count to HomeActivity, and then either fills a RecyclerView or shows the
 * empty-state layout. onAttach captures the toolbar title before onResume replaces it with the
 * favorites title. onDetach later restores a title chosen from that captured value and from stored
 * flags. A static Bundle shared by every instance and set from outside decides, together with the
 * About click, whether the forward arrow appears and what it opens.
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
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.FavoriteMedicalTopicsAdapter;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Favorites list screen for medical topics; it is the click listener for its own three icons.
 */
public class FavMedicaltopicsFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * Forward arrow; it is made visible when the shared bundle is present or after About is opened
     * from this screen.
     */
    public ImageView mFavMedicalTopicsIvBmNext;
    private ImageView mFavMedicalTopicsIvBmPrevious,mFavMedicalTopicsIvLcAbout;
    /**
     * The next-fragment name starts empty and becomes "AboutHomeFragment" after the first About
     * click; the parent title holds the toolbar text read in onAttach.
     */
    private String mFavMedicalTopicsNxtFrag = "", mFavMedicalTopicsParentTitle = "";
    /**
     * Set to "AboutHomeFragment" by the About click; the forward arrow reopens About only when
     * this matches and the shared bundle is null.
     */
    private String next = "";
    private TextView mFavMedicalTopicsText;
    private StorageUtil mFavMedicalTopicsStore;
    /**
     * Returns the static bundle shared by all instances; null means there is no favorite to move
     * forward to.
     */
    public static Bundle getBundle() {
        return mFavMedicalTopicsbundle;
    }

    /**
     * Replaces the shared bundle for every instance; the About click passes null to clear it.
     */
    public static void setBundle(Bundle mFavMedicalTopicsbundle) {
        FavMedicaltopicsFragment.mFavMedicalTopicsbundle = mFavMedicalTopicsbundle;
    }

    /**
     * Static, so a value set while one instance is shown is still there for the next instance
     * created.
     */
    private static Bundle mFavMedicalTopicsbundle ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav_medicaltopics, container, false);

        // The icons come from this fragment's layout, while the toolbar text below comes from the
        // activity's layout.
        mFavMedicalTopicsIvBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        mFavMedicalTopicsIvBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);

        mFavMedicalTopicsIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        mFavMedicalTopicsText = getActivity().findViewById(R.id.toolbartext);
        // Failures in this block are logged and not rethrown, so the method goes on to read the
        // lists.
        try{
        mFavMedicalTopicsStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        ImageView mImImLogo = (ImageView) view.findViewById(R.id.mImResImg);
        mImImLogo.setImageResource(R.drawable.icon_folder_topics_gray_96dp);
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
        // Each list is read by its own storage key; the counter in HomeActivity is set from the
        // topic-name list size, including zero.
        final List<String> mListTopicName ,mListTopicUrl,mListSectionName,mListChapterName;
        mListTopicName = mFavMedicalTopicsStore.getListString("medicalTopicName_fav");
        mListTopicUrl = mFavMedicalTopicsStore.getListString("medicalTopicUrl_fav");
        mListSectionName = mFavMedicalTopicsStore.getListString("medicalSectionName_fav");
        mListChapterName = mFavMedicalTopicsStore.getListString("medicalChapterName_fav");
        HomeActivity.setCountValue(mListTopicName.size());
        // Only the topic-name list decides whether the list or the empty-state view is shown.
        if (!mListTopicName.isEmpty()) {
            final FavoriteMedicalTopicsAdapter mAdapter;
            try {
                // The adapter also receives this fragment, along with all four lists.
                mAdapter = new FavoriteMedicalTopicsAdapter(getActivity(), this, mListTopicName, mListTopicUrl, mListSectionName, mListChapterName, false);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
                // Swipe and drag gestures go to the adapter through SimpleItemTouchHelperCallback,
                // so the helper must be attached to the same RecyclerView that gets the adapter.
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

        // When the shared bundle is null, the arrow keeps whatever visibility the layout gives it.
        if(getBundle() != null)
            mFavMedicalTopicsIvBmNext.setVisibility(View.VISIBLE);
        // All three icons are handled by onClick, which tells them apart by reference.
        mFavMedicalTopicsIvLcAbout.setOnClickListener(this);
        mFavMedicalTopicsIvBmNext.setOnClickListener(this);
        mFavMedicalTopicsIvBmPrevious.setOnClickListener(this);

        return view;
    }

    /**
     * Runs before onCreateView and onResume, so the title read here is the previous screen's
     * title, for example the favourites title when the user comes from the favourites list.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
        mFavMedicalTopicsText = activity.findViewById(R.id.toolbartext);
        mFavMedicalTopicsParentTitle = mFavMedicalTopicsText.getText().toString();
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
    }

    // Restores the toolbar title of the section the user returns to
    @Override
    public void onDetach() {
        super.onDetach();
        try{
        // The AboutClicked flag is cleared here, so it takes effect only once; the captured parent
        // title is restored, except that the favourites title is replaced by the
        // medical-topics-favorites title.
        if(mFavMedicalTopicsStore.getBoolean("AboutClicked")){
            mFavMedicalTopicsStore.setBoolean("AboutClicked",false);
            if(mFavMedicalTopicsParentTitle.equalsIgnoreCase(getString(R.string.favourites))){
                setAppBarText(getString(R.string.medicaltopicsfavorites));
            }
            else {
                setAppBarText(mFavMedicalTopicsParentTitle);
            }
        }
        else if(!mFavMedicalTopicsParentTitle.equalsIgnoreCase("") && !mFavMedicalTopicsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals) ) ){
            // Maps the stored "Home" value, ignoring case, to a section title; for example "news"
            // gives news_commentary, and an unmatched value gives the favourites title.
            if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Videos"))
                setAppBarText(R.string.videos);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Resources"))
                setAppBarText(R.string.resources);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("News"))
                setAppBarText(R.string.news_commentary);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Settings"))
                setAppBarText(R.string.setting);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("AppsList"))
                setAppBarText(R.string.other_languages);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("SyncNow"))
                setAppBarText(R.string.sync_now);
            else
                setAppBarText(getString(R.string.favourites));
        } else {
            // Reached when the parent title is empty or equals the About screen's title; the
            // mapping is the same, and the different test order does not change the result because
            // every value is distinct.
            if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Videos"))
                setAppBarText(R.string.videos);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Resources"))
                setAppBarText(R.string.resources);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("News"))
                setAppBarText(R.string.news_commentary);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Settings"))
                setAppBarText(R.string.setting);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("AppsList"))
                setAppBarText(R.string.other_languages);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Favorites"))
                setAppBarText(R.string.favourites);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("Calculator"))
                setAppBarText(R.string.clinical_calculators);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                setAppBarText(R.string.medical_topics);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("About"))
                setAppBarText(R.string.about_the_merck_manuals);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("FAQ"))
                setAppBarText(R.string.faq);
            else if(mFavMedicalTopicsStore.getString("Home").equalsIgnoreCase("SyncNow"))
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
        // Runs each time the screen returns to the foreground, so the favorites title overrides
        // anything a child screen left behind.
        super.onResume();
        try{
        // The toolbar view is looked up again, because the stored reference may belong to an
        // earlier activity.
        mFavMedicalTopicsText = getActivity().findViewById(R.id.toolbartext);
        setAppBarText(R.string.medicaltopicsfavorites);
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }
    }

    @Override
    public void onClick(View v) {
        // About icon: opens AboutHomeFragment and prepares the forward arrow to reopen it.
        if(v == mFavMedicalTopicsIvLcAbout){
            Bundle bundle = new Bundle();
            // The value is stored before it is reassigned, so the first click passes "" and later
            // clicks pass "AboutHomeFragment".
            bundle.putString("nextFragment", mFavMedicalTopicsNxtFrag);
            mFavMedicalTopicsNxtFrag = "AboutHomeFragment";
            next = "AboutHomeFragment";
            // Clearing the shared bundle sends later forward clicks to the About branch.
            setBundle(null);
            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            addFragment(aboutHomeFragment,"AboutHomeFragment","homeFragment1");
            // Makes the arrow available so the user can return to About after going back.
            mFavMedicalTopicsIvBmNext.setVisibility(View.VISIBLE);
        }
        else if(v == mFavMedicalTopicsIvBmNext){
            if (getBundle() != null) {
                // Writes into the shared bundle itself, so the opened fragment can see which
                // favorites page it came from.
                getBundle().putString("favorite_page","favoriteMedicalFragment");
                // The stored "NextFavorite" value picks the target; "Symptoms" (ignoring case)
                // opens the symptoms screen and anything else opens TopicsFragment.
                if(mFavMedicalTopicsStore.getString("NextFavorite").equalsIgnoreCase("Symptoms")) {
                    SymtomsSubTopicFragment symptomsSubTopicFrag = new SymtomsSubTopicFragment();
                    try{
                    // Added straight into container_fragment with tag "TopicFragment" and a
                    // back-stack entry; no arguments are set on this fragment.
                    getFragmentManager().beginTransaction().add(R.id.container_fragment,symptomsSubTopicFrag,"TopicFragment").addToBackStack("favoriteMedicalFragment").commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    TopicsFragment viewTopics = new TopicsFragment();
                    // The shared bundle object itself becomes the arguments, including the
                    // favorite_page key added above.
                    viewTopics.setArguments(getBundle());
                    try{
                    addFragment(viewTopics, "TopicFragment", "favoriteMedicalFragment");
                    }catch (Exception e){
                        Log.w("EXCEPTION",e);
                    }
                }
            } else if (next.equals("AboutHomeFragment")) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", next);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
            }
        }
        else if(v == mFavMedicalTopicsIvBmPrevious) {
            try {
                // Hands the back action to the activity, which pops whatever is on top of the back
                // stack.
                getActivity().onBackPressed();
            }catch (Exception e){
                Log.w("EXCEPTION",e);
            }
        }
    }


}
