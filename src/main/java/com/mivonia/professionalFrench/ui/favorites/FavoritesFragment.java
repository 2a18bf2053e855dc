/*
 * Shows the favorites hub: five category tiles with counts taken from stored favorite lists, a
 * draggable list of shortcuts, and back and forward arrows. Three static fields (nextFragment,
 * nextFragment1, nextBundle) outlive any one instance and decide where the forward arrow leads.
 * Tile taps and the About icon write these fields, the previous arrow clears them, and the forward
 * arrow reads them. Other classes can reach two of them through public accessors. onAttach saves
 * the toolbar title and shows the favorites title, onResume applies it again, and onDetach picks a
 * title to restore from the stored "Home" value.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.favorites.adapter.RecyclerListAdapter;
import com.mivonia.professionalFrench.ui.helper.OnStartDragListener;
import com.mivonia.professionalFrench.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.news.NewsDetail;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.MyLinearLayoutManager;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.util.List;

/**
 * Implements OnStartDragListener so that rows of the shortcut list can ask this fragment to begin
 * a drag through its ItemTouchHelper.
 */
public class FavoritesFragment extends BaseFragment
        implements OnStartDragListener {

    /**
     * Screen name the forward arrow may return to. It is static, so it survives fragment
     * recreation. It is set from the "nextFragment" argument in onCreateView, set to
     * "AboutHomeFragment" by the About icon, and cleared to "" by the previous arrow.
     */
    private static String nextFragment = "";
    /**
     * Category tile last opened from this screen; the forward arrow reopens that category. Only
     * this class writes it, through the private setter.
     */
    private static String nextFragment1 = "";
    /**
     * Arguments of a detail screen to reopen. When it is non-null it takes priority over both name
     * fields, both in the forward arrow's visibility check and in its click handling. Tile taps
     * and the previous arrow reset it to null.
     */
    private static Bundle nextBundle;
    /**
     * Toolbar title captured in onAttach before it is replaced, so that onDetach can decide
     * whether to put it back.
     */
    public static String favoritesParentTitle = "";
    private TextView favoritesTextView;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Assigned only in onCreateView, but also read by the click listeners and by onDetach.
     */
    private StorageUtil mStore;
    private RecyclerListAdapter adapter;

    public static String getNextFragment() {
        return nextFragment;
    }

    public static void setNextFragment(String nextFragment) {
        FavoritesFragment.nextFragment = nextFragment;
    }

    public static String getNextFragment1() {
        return nextFragment1;
    }

    private static void setNextFragment1(String nextFragment1) {
        FavoritesFragment.nextFragment1 = nextFragment1;
    }

    public static Bundle getNextBundle() {
        return nextBundle;
    }

    public static void setNextBundle(Bundle nextBundle) {
        FavoritesFragment.nextBundle = nextBundle;
    }

    public ImageView mIvLcAbout, mpin, ivBmPrevious, ivBmNext;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Precondition: onCreateView has already run, because mItemTouchHelper is created there.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_fragment, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.content);
        ivBmNext = view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        mIvLcAbout = view.findViewById(R.id.mIvLcAbout);
        // The title view belongs to the activity's toolbar, not to this fragment's own layout.
        favoritesTextView = getActivity().findViewById(R.id.toolbartext);
        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the bundle and the category name means a later forward tap falls
                // through to the AboutHomeFragment branch.
                setNextBundle(null);
                setNextFragment1("");
                ivBmNext.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                // The current screen name goes into the bundle before the static field is
                // overwritten. Swapping these two steps would hand "AboutHomeFragment" to itself
                // as its previous screen.
                bundle.putString("nextFragment", FavoritesFragment.getNextFragment());
                FavoritesFragment.setNextFragment("AboutHomeFragment");
                AboutHomeFragment fragment = new AboutHomeFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Precondition: arguments must have been set, because a null getArguments() throws here. A
        // missing "nextFragment" key stores null, which the visibility check below treats as
        // having no forward target.
        FavoritesFragment.setNextFragment(getArguments().getString("nextFragment"));
        try {
            // Wiring order: the adapter is built with this fragment, the touch helper is built
            // around a callback holding that adapter, the helper is attached to the list, and the
            // adapter is set last.
            recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
            adapter = new RecyclerListAdapter(getActivity(), this, this);

            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);

            mItemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setAdapter(adapter);

            // mStore is assigned last in this block, and every later read of stored lists depends
            // on it.
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        } catch (Exception e) {
            // A failure here is logged and setup goes on with whatever was already created.
            Log.w("EXCEPTION", e);
        }

        // The shortcut count is pushed to HomeActivity's static setter each time this view is
        // created.
        HomeActivity.setCountValue(mStore.getListString("medicalTopicName_shortcuts").size());

        RelativeLayout relative_layout1 = view.findViewById(R.id.relativelayout1);
        RelativeLayout relative_layout2 = view.findViewById(R.id.mRlresources);
        RelativeLayout relative_layout3 = view.findViewById(R.id.mRlCalculators);
        RelativeLayout relative_layout4 = view.findViewById(R.id.mRlnews);
        RelativeLayout relative_layout5 = view.findViewById(R.id.mRlVideos);
        try {
            relative_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the tile name lets the forward arrow reopen this category after
                    // going back. Clearing the bundle stops a stale detail screen from taking
                    // priority over it.
                    setNextFragment1("FavMedicalTopicFragment");
                    setNextBundle(null);
                    ivBmNext.setVisibility(View.VISIBLE);
                    addFragment(new FavMedicaltopicsFragment(), "FavMedicalTopicFragment", "favorites");
                    // Of the five tiles, only this one refreshes the shortcut adapter after
                    // opening its screen.
                    adapter.notifyDataSetChanged();
                }
            });
            relative_layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the medical topics tile: remember the category, drop any
                    // pending bundle, then open the screen.
                    setNextFragment1("FavResourcesFragment");
                    setNextBundle(null);
                    ivBmNext.setVisibility(View.VISIBLE);
                    addFragment(new FavResourcesFragment(), "FavResourcesFragment", "favorites");
                }
            });
            relative_layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextFragment1("FavCalculatorsFragment");
                    setNextBundle(null);
                    ivBmNext.setVisibility(View.VISIBLE);
                    addFragment(new FavCalculatorsFragment(), "FavCalculatorsFragment", "favorites");
                }
            });
            relative_layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextFragment1("FavNewsFragment");
                    setNextBundle(null);
                    ivBmNext.setVisibility(View.VISIBLE);
                    addFragment(new FavNewsFragment(), "FavNewsFragment", "favorites");
                }
            });
            relative_layout5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNextFragment1("FavVideosFragment");
                    ivBmNext.setVisibility(View.VISIBLE);
                    setNextBundle(null);
                    addFragment(new FavVideosFragment(), "FavVideosFragment", "favorites");
                }
            });

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        TextView medicalTopics_count = view.findViewById(R.id.medicaltopic_count);
        TextView mResourceCounter = view.findViewById(R.id.mResourceCounter);
        TextView mCalculatorsCounter = view.findViewById(R.id.mCalculatorscounter);
        TextView mNewsCounter = view.findViewById(R.id.mNewsCounter);
        TextView mVideosCounter = view.findViewById(R.id.mVideosCounter);
        // Each counter shows the size of the list stored under its own key. For example, three
        // saved news items set mNewsCounter to "3".
        List<String> listOfMedicalTopics = mStore.getListString("medicalTopicName_fav");
        List<String> listOfResources = mStore.getListString("resourceTopicName_fav");
        List<String> listOfCalculators = mStore.getListString("calculatorsTopicName_fav");
        List<String> listOfNews = mStore.getListString("newsTopicName_fav");
        List<String> listOfVideos = mStore.getListString("videosTopicName_fav");

        medicalTopics_count.setText(String.valueOf(listOfMedicalTopics.size()));
        mResourceCounter.setText(String.valueOf(listOfResources.size()));
        mCalculatorsCounter.setText(String.valueOf(listOfCalculators.size()));
        mNewsCounter.setText(String.valueOf(listOfNews.size()));
        mVideosCounter.setText(String.valueOf(listOfVideos.size()));

        List<String> listOfShortcuts = mStore.getListString("medicalTopicName_shortcuts");
        LinearLayout lShortcutList = view.findViewById(R.id.mLShortcutlist);
        // With no shortcuts the list is hidden and mLShortcutlist is shown in its place.
        if (listOfShortcuts.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            lShortcutList.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            lShortcutList.setVisibility(View.VISIBLE);
        }

        // The forward arrow shows when a bundle is pending, or when nextFragment is one of eight
        // known names. For example, a null bundle with nextFragment "TopicFragment" gives GONE,
        // while "FavNewsFragment" gives VISIBLE. A null or "" name gives GONE.
        if (getNextBundle() != null || (getNextFragment() != null && !getNextFragment().equals("") && (getNextFragment().equals("HomeFragment") || getNextFragment().equals("FavMedicalTopicFragment") || getNextFragment().equals("FavCalculatorsFragment") || getNextFragment().equals("FavResourcesFragment") || getNextFragment().equals("FavVideosFragment") || getNextFragment().equals("FavNewsFragment") || getNextFragment().equals("FavoriteFragment") || getNextFragment().equals("AboutHomeFragment")))) {
            ivBmNext.setVisibility(View.VISIBLE);

        } else {
            ivBmNext.setVisibility(View.GONE);
        }

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending bundle wins, and its "fragmentName" entry picks the detail screen. A
                // bundle without that entry opens nothing.
                if (getNextBundle() != null) {
                    ivBmNext.setVisibility(View.VISIBLE);
                    String getFragmentName = getNextBundle().getString("fragmentName");
                    if (getFragmentName != null) {
                        // "Figures" and "Images" are compared as literals. The other cases compare
                        // against string resources, so they match the text resolved for the
                        // current locale.
                        if (getFragmentName.equals("Figures") || getFragmentName.equals("Images")) {
                            // Each branch stores "HomePage" under "Home" before opening its
                            // screen. onDetach has no case for that value, so it then uses its
                            // fallback title.
                            mStore.setString("Home", "HomePage");
                            ResourceImageDetail item_imagesFragment = new ResourceImageDetail();
                            item_imagesFragment.setArguments(getNextBundle());
                            // Most detail screens are added with a null tag. Quizzes,
                            // abbreviations and the default topics screen get named tags.
                            addFragment(item_imagesFragment, null, "favorites");
                        } else if (getFragmentName.equals(getString(R.string.videos))) {
                            mStore.setString("Home", "HomePage");
                            VideoPlayFragment item_videofragment = new VideoPlayFragment();
                            item_videofragment.setArguments(getNextBundle());
                            addFragment(item_videofragment, null, "favorites");
                        } else if (getFragmentName.equals(getString(R.string.tables))) {
                            mStore.setString("Home", "HomePage");
                            ResourceTableDetail tableDetail = new ResourceTableDetail();
                            tableDetail.setArguments(getNextBundle());
                            addFragment(tableDetail, null, "favorites");
                        } else if (getFragmentName.equals(getString(R.string.clinical_calculators))) {
                            mStore.setString("Home", "HomePage");
                            CalculatorWebViewFragment calculatorWebViewFragment = new CalculatorWebViewFragment();
                            calculatorWebViewFragment.setArguments(getNextBundle());
                            addFragment(calculatorWebViewFragment, null, "favorites");
                        } else if (getFragmentName.equals(getString(R.string.labvalues))) {
                            mStore.setString("Home", "HomePage");
                            LabValuesDetailFragment labValuesDetailFragment = new LabValuesDetailFragment();
                            labValuesDetailFragment.setArguments(getNextBundle());
                            // Only some branches wrap addFragment in a try. An exception in those
                            // branches is logged, and the tap simply opens nothing.
                            try {
                                addFragment(labValuesDetailFragment, null, "favorites");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                        } else if (getFragmentName.equals(getString(R.string.symptoms))) {
                            mStore.setString("Home", "HomePage");
                            SymtomsSubTopicFragment symtomsSubTopicFragment = new SymtomsSubTopicFragment();
                            symtomsSubTopicFragment.setArguments(getNextBundle());
                            try {
                                addFragment(symtomsSubTopicFragment, null, "favorites");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                        } else if (getFragmentName.equals(getString(R.string.quizzes))) {
                            mStore.setString("Home", "HomePage");
                            QuizzesQuestionFragment questionFragment = new QuizzesQuestionFragment();
                            questionFragment.setArguments(getNextBundle());
                            addFragment(questionFragment, "QuizzesQuestionFragment", "favorites");
                        } else if (getFragmentName.equals(getString(R.string.news_commentary))) {
                            mStore.setString("Home", "HomePage");
                            NewsDetail newsDetail = new NewsDetail();
                            newsDetail.setArguments(getNextBundle());
                            addFragment(newsDetail, null, "favorites");
                        } else if (getFragmentName.equals(getString(R.string.abbreviations))) {
                            mStore.setString("Home", "HomePage");
                            // Abbreviations and conversion both open CommonWebView with the
                            // pending bundle. Only abbreviations adds it under the
                            // "AbbrevationsFragment" tag.
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(getNextBundle());
                            try {
                                addFragment(commonWebView, "AbbrevationsFragment", "favorites");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                        } else if (getFragmentName.equals(getString(R.string.conversion))) {
                            mStore.setString("Home", "HomePage");
                            CommonWebView commonWebView = new CommonWebView();
                            commonWebView.setArguments(getNextBundle());
                            try {
                                addFragment(commonWebView, null, "favorites");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                        } else {
                            // Any fragmentName not matched above opens TopicsFragment with the
                            // same bundle.
                            mStore.setString("Home", "HomePage");
                            TopicsFragment item_topicTitlefragment = new TopicsFragment();
                            item_topicTitlefragment.setArguments(getNextBundle());
                            try {
                                addFragment(item_topicTitlefragment, "TopicFragment", "favorites");
                            } catch (Exception e) {
                                Log.w("EXCEPTION", e);
                            }
                        }
                    }
                } else if (getNextFragment() != null && !getNextFragment().equals("")) {
                    if (getNextFragment1().equals("FavMedicalTopicFragment")) {
                        addFragment(new FavMedicaltopicsFragment(), "FavMedicalTopicFragment", "favorites");
                    } else if (getNextFragment1().equals("FavResourcesFragment")) {
                        addFragment(new FavResourcesFragment(), "FavResourcesFragment", "favorites");
                    } else if (getNextFragment1().equals("FavCalculatorsFragment")) {
                        addFragment(new FavCalculatorsFragment(), "FavCalculatorsFragment", "favorites");
                    } else if (getNextFragment1().equals("FavNewsFragment")) {
                        addFragment(new FavNewsFragment(), "FavNewsFragment", "favorites");
                    } else if (getNextFragment1().equals("FavVideosFragment")) {
                        addFragment(new FavVideosFragment(), "FavVideosFragment", "favorites");
                    } else if (getNextFragment().equals("AboutHomeFragment")) {
                        Bundle bundle = new Bundle();
                        // nextFragment is already "AboutHomeFragment" here, so that name is what
                        // the reopened About screen receives.
                        bundle.putString("nextFragment", FavoritesFragment.getNextFragment());
                        AboutHomeFragment fragment = new AboutHomeFragment();
                        fragment.setArguments(bundle);
                        addFragment(fragment, "AboutHomeFragment", "homeFragment1");
                    }
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when there is a back-stack entry to pop. Clearing both fields first
                // means forward taps open nothing until nextBundle or a non-empty nextFragment is
                // set again.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    setNextBundle(null);
                    setNextFragment("");
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // The title view is looked up through the activity argument passed to this callback.
            favoritesTextView = activity.findViewById(R.id.toolbartext);

            if (favoritesTextView != null) {
                // Saved before the favorites title is applied, so it holds the title shown by the
                // screen underneath.
                favoritesParentTitle = favoritesTextView.getText().toString();
                setAppBarText(R.string.favourites);

                // The toolbar title cannot be clicked while this fragment is attached.
                favoritesTextView.setClickable(false);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The two branches differ only in their fallback. If the saved title is neither empty
            // nor the About title, an unmatched "Home" value restores the saved title; otherwise
            // it shows the favorites title. For example, "Home" set to "HomePage" with a saved
            // non-About title restores that saved title.
            if (!favoritesParentTitle.equalsIgnoreCase("") && !favoritesParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                // Each known "Home" value, matched without regard to case, maps to its section's
                // title resource.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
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
                    setAppBarText(favoritesParentTitle);
                }
            } else {
                // Same mapping as above. The branch order differs, but every value is distinct, so
                // the result is the same.
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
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
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(getString(R.string.favourites));
                }
            }
        } catch (Exception e) {
            // Any failure, such as mStore still being null because onCreateView never ran, is
            // printed and ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar title view is fetched again on each resume. The favorites title is then
            // applied and any compound drawables on the title are removed.
            favoritesTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.favourites);
            favoritesTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // Redraws the shortcut rows when the fragment returns to the foreground. This call is
        // outside the try block, so it requires onCreateView to have created adapter.
        adapter.notifyDataSetChanged();
    }
}
