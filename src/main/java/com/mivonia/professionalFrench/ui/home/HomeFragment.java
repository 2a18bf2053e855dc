/*
 * Builds the home screen: section tiles that open fragments in container_fragment, three favorite
 * shortcut slots, a search box, an A–Z button and a status card for pending content syncs, content
 * upgrades and app updates. onCreateView finds the views, then runs initViews, initListeners and
 * contentCheck in that order; onResume refreshes the status card and redraws the slots from the
 * StorageUtil keys Favorite1 to Favorite3. A slot's visible text is its state: the add_favourites
 * string marks it empty. A filled slot opens a detail fragment chosen by the stored item's type. A
 * back-stack listener redraws the home state whenever the stack empties.
 */
package com.mivonia.professionalFrench.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.model.Favorite1Items;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavCalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavNewsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.favorites.FavVideosFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoritesFragment;
import com.mivonia.professionalFrench.ui.homeFavoriteFragment.HomeFavoriteFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.news.NewsDetail;
import com.mivonia.professionalFrench.ui.news.NewsFragment;
import com.mivonia.professionalFrench.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalFrench.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceAudioDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceLabTestDetailFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;
import com.mivonia.professionalFrench.ui.search.AlphabetFragment;
import com.mivonia.professionalFrench.ui.search.SearchActivity;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.CheckForUpdates;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets and displays home fragment page which contains home menu button
 */

public class HomeFragment extends BaseFragment {
    /**
     * Seven section tiles. initViews finds each one and adds it to mHomeMenus, and initListeners
     * gives each a click handler that opens one section fragment in container_fragment with the
     * back-stack name homeFragment.
     */
    private TextView mHomeTopics;
    private TextView mHomeVideos;
    private TextView mHomeCalculator;
    private TextView mHomeResource;
    private TextView mHomeNews;
    /**
     * Favorite shortcut tiles. Their text doubles as slot state: the click and long-click handlers
     * treat a tile whose text equals the add_favourites string as empty and any other text as
     * filled.
     */
    private TextView mHomeFavoriteItem1;
    private TextView mHomeFavoriteItem2;
    private TextView mHomeFavoriteItem3;
    /**
     * Delete badges for the three favorite slots. They stay hidden except after a long press on a
     * filled slot, and tapping one asks whether to delete that favorite.
     */
    private ImageView mHomeIVFavoriteItem1;
    private ImageView mHomeIVFavoriteItem2;
    private ImageView mHomeIVFavoriteItem3;
    private TextView mHomeFavorite;
    private TextView mHomeAbout;
    private AutoCompleteTextView mHomeSearch;
    /**
     * All ten tappable tiles, seven sections plus three favorite slots, walked by setSelectionMenu
     * so that exactly one or none of them is marked selected.
     */
    private List<TextView> mHomeMenus;
    private Toolbar mHomeToolbar;
    private View mHomeRootView;
    /**
     * StorageUtil instance holding favorites, update flags and version strings. It is set in
     * onCreateView and read by onResume, contentCheck, the back-stack listener and every favorite
     * handler.
     */
    private StorageUtil mHomeStore;
    /**
     * Sent as the nextFragment argument when About opens; it starts as an empty string and nothing
     * in this class reassigns it.
     */
    private String mHomeNextFragment = "";
    private TextView mHomeText;
    /**
     * Last item read for each slot. Every reader fetches it again from the store under Favorite1,
     * Favorite2 or Favorite3 before use, so these fields are snapshots, not the source of truth.
     */
    private Favorite1Items mHomeFavorite1 = null;
    private Favorite1Items mHomeFavorite2 = null;
    private Favorite1Items mHomeFavorite3 = null;
    private LinearLayout mErrorPage;
    /**
     * Parallel lists read from the store during a symptoms favorite tap: the chapter at index i
     * belongs to the topic at index i.
     */
    private List<String> favorite_SymptomTopicList;
    private List<String> favorite_SymptomChapterList;
    /**
     * Status card rows. Each pair is a message text plus an underlined action link: sync (opens
     * SyncNowFragment), app (opens the store page) and content (starts DownloadActivity).
     * checkForConnection and contentCheck decide which rows are visible.
     */
    TextView content_update_txt;
    TextView sync_text;
    TextView sync_update_txt;
    private TextView app_text;
    private TextView app_update_txt;
    private TextView content_text;
    private String LastUpdatedDate;
    private CardView cardViewStatus;
    private ScrollView scrollviewstatus;
    /**
     * Kept so that initListeners can remove the previous instance before registering a new one,
     * and so that onDestroy can unregister it from the FragmentManager.
     */
    private FragmentManager.OnBackStackChangedListener mHomeBackStackListener;


    /**
     * Content-sync flag held as a string. contentCheck overwrites it from the store key
     * contentUpdateStr and treats only a case-insensitive "true" as pending content.
     */
    String contentUpdateStr = "false";
    Context mcontext;
    /**
     * Result of comparing the stored store version with the installed version in contentCheck.
     * Only the value 1 turns on the app-update rows; the 10 assigned at the start of each check is
     * simply a value other than 1.
     */
    int output;
    String playStoreAppVersion;
    /**
     * Application object cast from the hosting activity. It supplies isNetworkAvailable and is
     * passed to CheckForUpdates in onResume.
     */
    private ProfessionalApplication application;

    /**
     * This method is used to initialize View
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Looks up the toolbar title view in the activity's hierarchy rather than in this
        // fragment's layout; onAttach performs the same lookup inside a try block.
        Activity activity = getActivity();
        if (null != activity) {
            mHomeText = (TextView) activity.findViewById(R.id.toolbartext);
            mHomeText.setClickable(false); // setting toolbar text is not
            // clickable
        }

        // Inflate the layout for this fragment
        mHomeRootView = inflater.inflate(R.layout.content_main, container, false);
        // The search box is found before any listener uses it; the error-page buttons, the
        // back-stack listener and setNextBundleValues all refer to it.
        mHomeSearch = (AutoCompleteTextView) mHomeRootView.findViewById(R.id.mSearch);
        // Must be assigned before contentCheck runs at the end of set-up, because contentCheck
        // calls application.isNetworkAvailable. onResume's checkForConnection relies on it as
        // well.
        application = (ProfessionalApplication) getActivity().getApplication();

        // Error page shown in place of the search box; both of its buttons hide it again and make
        // the search box visible.
        mErrorPage = (LinearLayout) mHomeRootView.findViewById(R.id.mErrorPage);

        Button btnSetting = (Button) mHomeRootView.findViewById(R.id.button1);
        Button btnRetry = (Button) mHomeRootView.findViewById(R.id.button2);
        // All status-card views are found here, before contentCheck runs, because every branch of
        // contentCheck toggles them.
        sync_text = (TextView)mHomeRootView.findViewById(R.id.sync_text);
        sync_update_txt = (TextView)mHomeRootView.findViewById(R.id.sync_update_txt);
        app_text = (TextView)mHomeRootView.findViewById(R.id.app_text);
        app_update_txt = (TextView)mHomeRootView.findViewById(R.id.app_update_txt);
        content_text = (TextView)mHomeRootView.findViewById(R.id.content_text);
        content_update_txt = (TextView)mHomeRootView.findViewById(R.id.content_update_txt);
        // The card and its scroll view wrap the status rows. Every branch of contentCheck that
        // completes sets both to visible, so the card stays hidden only if that method throws
        // before reaching a branch.
        cardViewStatus = (CardView)mHomeRootView.findViewById(R.id.cardViewStatus);
        scrollviewstatus = (ScrollView)mHomeRootView.findViewById(R.id.scrollviewstatus);

        // Settings button: hides the error page, shows the search box and hands the hosting
        // activity to ProfessionalApplication.openWifiSettings.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeSearch.setVisibility(View.VISIBLE);
                mErrorPage.setVisibility(View.GONE);
                ProfessionalApplication.openWifiSettings(getActivity());
            }
        });

        // Retry only swaps the error page back for the search box; it repeats no request itself.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeSearch.setVisibility(View.VISIBLE);
                mErrorPage.setVisibility(View.GONE);
            }
        });


        // Failures here are only logged. mHomeToolbar backs the toolbar-menu clears, and
        // mHomeStore backs onResume, contentCheck and the favorite handlers, so all of those
        // depend on these lookups succeeding.
        try {
            mHomeToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mHomeStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // These badges must be found before initListeners runs, because it attaches the delete
        // handlers to them.
        mHomeIVFavoriteItem1 = (ImageView) mHomeRootView.findViewById(R.id.mIvFavoriteItem1);
        mHomeIVFavoriteItem2 = (ImageView) mHomeRootView.findViewById(R.id.mIvFavoriteItem2);
        mHomeIVFavoriteItem3 = (ImageView) mHomeRootView.findViewById(R.id.mIvFavoriteItem3);


        // Order matters: initViews assigns the tile fields that initListeners attaches handlers
        // to, and contentCheck needs the status views found above. Calling initListeners first
        // would dereference tiles that are still null.
        initViews(); // initializing view elements
        initListeners(); // calling set event listeners method
        // Sets the status card once at creation; onResume runs the same check again each time the
        // fragment resumes.
        contentCheck();
        /**
         * setting OnClickListener for a-z list
         */

        ((Button) mHomeRootView.findViewById(R.id.alphabet_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The A–Z list needs allchapterstopics.json inside the Json folder of the
                        // downloaded content folder. If the content folder itself is missing, the
                        // back stack is popped; the JSON file then cannot exist either, so the
                        // toast below is shown as well.
                        File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        if (!file.exists()) {
                            getFragmentManager().popBackStack();

                        }
                        // The paths are rebuilt on every tap, so a content file that appears while
                        // home is open is found without recreating the fragment.
                        File jsonFolder = new File(file.getAbsolutePath(), "Json");
                        File JsonFile = new File(jsonFolder.getAbsolutePath(), "allchapterstopics.json");
                        // With the file present, AlphabetFragment replaces the container under the
                        // tag AlphabetFragment and the back-stack name homeFragment, so Back
                        // returns to home. Without it, only a long toast with atoz_update_message
                        // appears.
                        if (JsonFile.exists()) {
                            AlphabetFragment alphabetFragment = new AlphabetFragment();
                            getActivity()
                                    .getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment,
                                            alphabetFragment,
                                            "AlphabetFragment")
                                    .addToBackStack("homeFragment").commit();
                        } else {
                            Toast.makeText(getActivity(),R.string.atoz_update_message,Toast.LENGTH_LONG).show();
                        }

                    }
                });

        /**
         * setting OnClickListener for search
         */
        mHomeSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search box acts as a button: a tap starts SearchActivity instead of
                // accepting typed text here.
                Intent searchActivity = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchActivity);
            }
        });

        return mHomeRootView;
    }
    /**
     * Offline-only adjustment of the status card: shows the offline message in the sync row and
     * hides the sync link and the app row. Online it changes nothing. It never touches the card,
     * the scroll view or the content row; contentCheck sets those right after it in onResume.
     */
    public void checkForConnection() {
        if (!application.isNetworkAvailable())
        {
            sync_text.setVisibility(View.VISIBLE);
            sync_update_txt.setVisibility(View.GONE);
            app_text.setVisibility(View.GONE);
            app_update_txt.setVisibility(View.GONE);
            sync_text.setText(getString(R.string.offline_check_app_status));
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Order in onResume: the connection check runs first, then CheckForUpdates is built with
        // the application and both of its checks run, then contentCheck reads contentUpdateStr,
        // playStoreAppVersion and UpdateLater from the store. contentCheck overrides any row
        // visibility the connection check set.
        checkForConnection();
        CheckForUpdates updates = new CheckForUpdates(application);
        updates.checkUpdateStatus();
        updates.getVersionNum();
          contentCheck();
        // Writes the key HomeRecycleFav with its own name as the value; nothing in this class
        // reads it back.
        mHomeStore.setString("HomeRecycleFav", "HomeRecycleFav");
        // An empty back stack means home is the top screen, so the toolbar title shows the home
        // logo drawable above an empty text. Failures are only logged.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            try {
                mHomeText.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.homelogo, 0, 0);
                mHomeText.setText("");
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        }

        // Slot 1 counts as filled only when a stored item exists and its name is non-null. Filled:
        // favorite icon and the item's name, with its badge hidden. Empty: plus icon and the
        // add_favourites text, which the click handler later reads as empty. For example, a stored
        // item with a null name is drawn as empty. The empty branch hides all three badges, not
        // just its own.
        mHomeFavorite1 = (Favorite1Items) mHomeStore.getObject(
                "Favorite1", Favorite1Items.class);

        if (mHomeFavorite1 != null
                && mHomeFavorite1.getName() != null) {
            mHomeFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mHomeFavoriteItem1.setText(mHomeFavorite1.getName());
            mHomeIVFavoriteItem1.setVisibility(View.GONE);
        } else {
            mHomeFavoriteItem1.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_plus_home_selector, 0, 0);
            mHomeFavoriteItem1.setText(R.string.add_favourites);
            mHomeIVFavoriteItem1.setVisibility(View.GONE);
            mHomeIVFavoriteItem3.setVisibility(View.GONE);
            mHomeIVFavoriteItem2.setVisibility(View.GONE);
        }

        // Same rendering rule for slot 2, read from the key Favorite2; an empty slot 2 also hides
        // all three delete badges.
        mHomeFavorite2 = (Favorite1Items) mHomeStore.getObject(
                "Favorite2", Favorite1Items.class);

        if (mHomeFavorite2 != null
                && mHomeFavorite2.getName() != null) {
            mHomeFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mHomeFavoriteItem2.setText(mHomeFavorite2.getName());
            mHomeIVFavoriteItem2.setVisibility(View.GONE);
        } else {
            mHomeFavoriteItem2.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_plus_home_selector, 0, 0);
            mHomeFavoriteItem2.setText(R.string.add_favourites);
            mHomeIVFavoriteItem1.setVisibility(View.GONE);
            mHomeIVFavoriteItem3.setVisibility(View.GONE);
            mHomeIVFavoriteItem2.setVisibility(View.GONE);
        }

        // Same rule for slot 3, read from the key Favorite3. A filled slot hides its own badge and
        // an empty one hides all three, so every case ends with no delete badge visible when
        // onResume returns.
        mHomeFavorite3 = (Favorite1Items) mHomeStore.getObject(
                "Favorite3", Favorite1Items.class);

        if (mHomeFavorite3 != null
                && mHomeFavorite3.getName() != null) {
            mHomeFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_favorite_home_selector, 0, 0);
            mHomeFavoriteItem3.setText(mHomeFavorite3.getName());
            mHomeIVFavoriteItem3.setVisibility(View.GONE);
        } else {
            mHomeFavoriteItem3.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.tvmenu_plus_home_selector, 0, 0);
            mHomeFavoriteItem3.setText(R.string.add_favourites);
            mHomeIVFavoriteItem1.setVisibility(View.GONE);
            mHomeIVFavoriteItem3.setVisibility(View.GONE);
            mHomeIVFavoriteItem2.setVisibility(View.GONE);
        }

    }

    /**
     * setting all the set OnClick and setOnLongClickListeners in this method.
     */

    private void initListeners() {

        // initListeners runs on every onCreateView, while the FragmentManager outlives the view.
        // The previous listener is removed first; otherwise each time the view is recreated, one
        // more listener doing the same redraw would be added.
        if (mHomeBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mHomeBackStackListener);
        }
        mHomeBackStackListener =
                new FragmentManager.OnBackStackChangedListener() {
                    // Runs on every back-stack change but acts only once the stack count reaches
                    // zero, which means home is on top again. It then clears the search box,
                    // restores its search icon, empties the toolbar menu, shows the home logo and
                    // redraws the three favorite slots.
                    public void onBackStackChanged() {
                        try {
                            // getFragmentManager can return null once the fragment is detached, so
                            // it is checked before the count is read. Any exception in the redraw
                            // is caught and logged.
                            if (getFragmentManager() != null
                                    && getFragmentManager()
                                    .getBackStackEntryCount() == 0) {

                                mHomeSearch.setText("");
                                mHomeSearch.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.search_large, 0, 0, 0);
                                mHomeToolbar.getMenu().clear();
                                mHomeText.setCompoundDrawablesWithIntrinsicBounds(
                                        0, R.drawable.homelogo, 0, 0);

                                // The slots are read again because a favorite may have been added
                                // to or removed from the store while another fragment was on top.
                                mHomeFavorite1 = (Favorite1Items) mHomeStore
                                        .getObject("Favorite1",
                                                Favorite1Items.class);
                                mHomeFavorite2 = (Favorite1Items) mHomeStore
                                        .getObject("Favorite2",
                                                Favorite1Items.class);
                                mHomeFavorite3 = (Favorite1Items) mHomeStore
                                        .getObject("Favorite3",
                                                Favorite1Items.class);

                                // Same filled/empty rule as in onResume, except that an empty slot
                                // here leaves the badges as they are instead of hiding all three.
                                if (mHomeFavorite1 != null
                                        && mHomeFavorite1.getName() != null) {
                                    mHomeFavoriteItem1
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_favorite_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem1
                                            .setText(mHomeFavorite1.getName());
                                    mHomeIVFavoriteItem1.setVisibility(View.GONE);
                                } else {
                                    mHomeFavoriteItem1
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_plus_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem1
                                            .setText(R.string.add_favourites);
                                }

                                if (mHomeFavorite2 != null
                                        && mHomeFavorite2.getName() != null) {
                                    mHomeFavoriteItem2
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_favorite_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem2
                                            .setText(mHomeFavorite2.getName());
                                    mHomeIVFavoriteItem2.setVisibility(View.GONE);
                                } else {
                                    mHomeFavoriteItem2
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_plus_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem2
                                            .setText(R.string.add_favourites);
                                }

                                if (mHomeFavorite3 != null
                                        && mHomeFavorite3.getName() != null) {
                                    mHomeFavoriteItem3
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_favorite_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem3
                                            .setText(mHomeFavorite3.getName());
                                    mHomeIVFavoriteItem3.setVisibility(View.GONE);
                                } else {
                                    mHomeFavoriteItem3
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0,
                                                    R.drawable.tvmenu_plus_home_selector,
                                                    0, 0);
                                    mHomeFavoriteItem3
                                            .setText(R.string.add_favourites);
                                }
                            }
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }

                    }
                };
        // Registered on the same FragmentManager that runs the transactions here, so pushes and
        // pops made from home reach it.
        getFragmentManager().addOnBackStackChangedListener(mHomeBackStackListener);

        /** setting OnClickListener for favorite item1 **/
        mHomeFavoriteItem1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The store copy is read again on every tap. The text check that follows, not this
                // object, decides between the add flow and opening the item.
                mHomeFavorite1 = (Favorite1Items) mHomeStore.getObject(
                        "Favorite1", Favorite1Items.class);
                // An empty slot (text equal to add_favourites) opens HomeFavoriteFragment with
                // fromInstance set to this slot's store key, Favorite1, so the picker receives
                // which slot it fills. Back returns home through the homeFragment entry.
                if (mHomeFavoriteItem1.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment fragment = new HomeFavoriteFragment();
                    Bundle fromInstance = new Bundle();
                    fromInstance.putString("fromInstance", "Favorite1");
                    fragment.setArguments(fromInstance);
                    // This branch goes through getActivity().getFragmentManager(), while most
                    // filled-slot branches call getFragmentManager(). Either way the transaction
                    // targets container_fragment.
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_fragment, fragment,
                                    "HomeFavoriteFragment")
                            .addToBackStack("homeFragment").commit();
                } else {
                    // Filled slot: the stored type picks the destination. Types are compared with
                    // localized string resources, except for the literals "3D Models" and
                    // "LabTests". The first branch whose test passes wins, and each branch checks
                    // for nulls again, so a missing item or type skips the whole chain.
                    if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1
                            .getType()
                            .equals(getString(R.string.medical_topics))) {
                        // Medical topics are added on top of home rather than replacing it.
                        // Besides the fragment argument, the topic name is also written to the
                        // store under topicName.
                        TopicsFragment frag = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName",
                                mHomeFavorite1.getName());
                        // A fresh StorageUtil.getInstance with the activity is fetched here
                        // instead of reusing mHomeStore.
                        StorageUtil.getInstance(getActivity()).setString("topicName",mHomeFavorite1.getName());
                        frag.setArguments(bundle);

                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment, frag,
                                            "TopicFragment")
                                    .addToBackStack("homeFavoriteFragment")
                                    .commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    } else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && (mHomeFavorite1.getType().equals(getString(R.string.images)) || mHomeFavorite1
                            .getType().equals(getString(R.string.figures)))) {

                        // Images and figures share one detail screen. The Clicked argument tells
                        // it which of the two was chosen, the URL goes in as mediaResponse, the
                        // name as figure_name, and the raw type as type.
                        ResourceImageDetail frag = new ResourceImageDetail();
                        Bundle bundle = new Bundle();
                        if (mHomeFavorite1.getType().equals(getString(R.string.images))) {
                            bundle.putString("Clicked", "ImagesClicked");
                        } else if (mHomeFavorite1.getType().equals(
                                getString(R.string.figures))) {
                            bundle.putString("Clicked", "FiguresClicked");
                        }

                        bundle.putString("mediaResponse",
                                mHomeFavorite1.getUrl());
                        bundle.putString("figure_name",
                                mHomeFavorite1.getName());
                        bundle.putString("type",
                                mHomeFavorite1.getType());
                        frag.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, frag,
                                        "FavoriteMedicalWebViewFragment")
                                .addToBackStack("homeFavoriteFragment").commit();

                    } else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1
                            .getType()
                            .equals(getString(R.string.clinical_calculators))) {
                        // Calculator: the URL goes under calculatorUrl and the name under
                        // TopicName, replacing the container; no fragment tag is set.
                        CalculatorWebViewFragment fragment = new CalculatorWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite1.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite1.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1.getType().equals(getString(R.string.videos))) {
                        // Video: the same URL is passed twice, under mVideoURL and path, and the
                        // name goes under videoResponse.
                        VideoPlayFragment fragment = new VideoPlayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mVideoURL",
                                mHomeFavorite1.getUrl());
                        bundle.putString("path",
                                mHomeFavorite1.getUrl());
                        bundle.putString("videoResponse",
                                mHomeFavorite1.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();

                    } else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1
                            .getType()
                            .equals(getString(R.string.news_commentary))) {
                        // News: the URL and name are plain Strings stored through putSerializable
                        // under mediaResponse and mediaName.
                        NewsDetail newsDetail = new NewsDetail();
                        Bundle newBundle = new Bundle();
                        newBundle.putSerializable("mediaResponse",
                                mHomeFavorite1.getUrl());
                        newBundle.putSerializable("mediaName",
                                mHomeFavorite1.getName());
                        newsDetail.setArguments(newBundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, newsDetail)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1.getType().equals("3D Models")) {
                        // 3D model: the URL goes under 3DModelResponse and the name under
                        // 3DModel_name, with the back-stack name 3DModelResFragment. Commit
                        // failures are printed, not rethrown.
                        Resource3DModelDetail frag = new Resource3DModelDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("3DModelResponse",
                                mHomeFavorite1.getUrl());
                        bundle.putString("3DModel_name",
                                mHomeFavorite1.getName());
                        frag.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment, frag)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1.getType().equals(getString(R.string.symptoms))) {
                        // Symptoms need a group name as well as the topic, so the group is looked
                        // up in the stored shortcut lists below before the fragment is built.
                        SymtomsSubTopicFragment symtomsSubTopicFragment = new SymtomsSubTopicFragment();
                        Bundle b = new Bundle();
                        b.putString("symptoms_name",
                                mHomeFavorite1.getName());
                        // i tracks the index of the current topic so the chapter at the same index
                        // can be read. Example: topics [A, B, C], chapters [X, Y, Z], favorite
                        // name B: A fails and i becomes 1, then B matches and grpName is Y. With
                        // no match, grpName stays the empty string.
                        int i = 0;
                        String grpName = "";

                        favorite_SymptomTopicList = mHomeStore
                                .getListString("medicalTopicName_shortcuts");
                        favorite_SymptomChapterList = mHomeStore
                                .getListString("medicalChapterName_shortcuts");

                        // the chapter of the first matching topic is the symptom group
                        for (String fav_symtpms_topic : favorite_SymptomTopicList) {
                            if (fav_symtpms_topic
                                    .equals(mHomeFavorite1.getName())) {
                                // The loop breaks at the first match, so if a topic name appears
                                // twice, only the chapter paired with its first occurrence is
                                // used.
                                grpName = favorite_SymptomChapterList.get(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                        // The symptom name, group and URL go both into the fragment arguments and
                        // into the store under topicNameInS, symtomGroupName and symtopicid.
                        try {
                            b.putString("symptomsGroup_name",grpName);
                            b.putString("symptoms_id",
                                    mHomeFavorite1.getUrl());
                            b.putString("topicName",mHomeFavorite1
                                    .getName());
                            symtomsSubTopicFragment.setArguments(b);
                            // These store writes sit inside the try, so a failure in any of them
                            // also skips the transaction and is printed.
                            StorageUtil.getInstance(getActivity()).setString("topicNameInS",mHomeFavorite1.getName());
                            StorageUtil.getInstance(getActivity()).setString("symtomGroupName",grpName);
                            StorageUtil.getInstance(getActivity()).setString("symtopicid",mHomeFavorite1
                                    .getUrl());
                            // Like topics, symptoms are added rather than replaced: the home view
                            // stays in the container beneath the new fragment until Back removes
                            // it.
                            getActivity()
                                    .getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment,
                                            symtomsSubTopicFragment,
                                            "SymptomsSubTopicFragment")
                                    .addToBackStack("symptomsFragment")
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else if (mHomeFavorite1 != null
                            && mHomeFavorite1.getType() != null
                            && mHomeFavorite1.getType().equals("LabTests")) {

                        // Lab tests reuse the calculator argument keys, calculatorUrl and
                        // TopicName, and the back-stack name 3DModelResFragment.
                        ResourceLabTestDetailFragment labTestDetailFragment = new ResourceLabTestDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite1.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite1.getName());
                        labTestDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment,
                                            labTestDetailFragment)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Remaining types are tried in order: quizzes, lab values, tables,
                        // abbreviations, audio and conversion. Any other non-null type then opens
                        // in a generic CommonWebView.
                        if (mHomeFavorite1 != null) {

                            if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1
                                    .getType()
                                    .equals(getString(R.string.quizzes))) {
                                // Quizzes: the URL goes under quiz_res and the name under
                                // quiz_name, with the tag QuizzesQuestionFragment and the
                                // back-stack name resourceQuizFragment.
                                QuizzesQuestionFragment questionFragment = new QuizzesQuestionFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("quiz_res",
                                        mHomeFavorite1.getUrl());
                                bundle.putString("quiz_name",
                                        mHomeFavorite1.getName());
                                questionFragment.setArguments(bundle);
                                // The order of builder calls does not matter here: addToBackStack
                                // before replace still records the replace, because nothing runs
                                // until commit.
                                getFragmentManager()
                                        .beginTransaction()
                                        .addToBackStack("resourceQuizFragment")
                                        .replace(R.id.container_fragment,
                                                questionFragment,
                                                "QuizzesQuestionFragment")
                                        .commit();

                            } else if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1
                                    .getType()
                                    .equals(getString(R.string.labvalues))) {
                                // Lab values: the URL goes under labValuesResponse and the name
                                // under lab_name, with the back-stack name labValuesFragment;
                                // commit failures are logged.
                                LabValuesDetailFragment fragment = new LabValuesDetailFragment();
                                Bundle b = new Bundle();
                                b.putString("labValuesResponse",
                                        mHomeFavorite1.getUrl());
                                b.putString("lab_name",
                                        mHomeFavorite1.getName());
                                fragment.setArguments(b);
                                try {

                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container_fragment,
                                                    fragment)
                                            .addToBackStack("labValuesFragment")
                                            .commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }

                            } else if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1
                                    .getType()
                                    .equals(getString(R.string.tables))) {

                                // Tables: the name is passed as mediaResponse, while the URL is
                                // passed twice, as topicId and as url.
                                ResourceTableDetail frag = new ResourceTableDetail();
                                Bundle bundle = new Bundle();
                                bundle.putString("mediaResponse",
                                        mHomeFavorite1.getName());
                                bundle.putString("topicId",
                                        mHomeFavorite1.getUrl());
                                bundle.putString("url",
                                        mHomeFavorite1.getUrl());
                                frag.setArguments(bundle);
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container_fragment, frag)
                                        .addToBackStack("tableResFragment")
                                        .commit();

                            } else if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1.getType().equals(getString(R.string.abbreviations))) {
                                // Abbreviations ignore the favorite's URL and name;
                                // inflateAbbreviationFragment opens the local abbreviations page.
                                inflateAbbreviationFragment();
                            } else if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1
                                    .getType()
                                    .contains(getString(R.string.audio))) {
                                // Audio matches when the type contains the audio string, so it is
                                // tried after the exact-match branches. The description is the
                                // part of the type after its first slash: a type "A/B" gives "B",
                                // and a type without a slash is passed whole. The fragment is
                                // added over home.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("audioName", mHomeFavorite1.getName());
                                    bundle.putString("audioPath", mHomeFavorite1.getUrl());
                                    String type = mHomeFavorite1.getType() ;
                                    // indexOf finds the first slash only, so a type "A/B/C" yields
                                    // "B/C".
                                    if(type.contains("/"))
                                        type = type.substring(type.indexOf("/")+1,type.length());
                                    bundle.putString("description", type);
                                    ResourceAudioDetailFragment audioDetailFragment = new ResourceAudioDetailFragment();
                                    audioDetailFragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, audioDetailFragment).commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }
                            } else if (mHomeFavorite1 != null
                                    && mHomeFavorite1.getType() != null
                                    && mHomeFavorite1.getType().equals(getString(R.string.conversion))){
                                // Conversion opens the shared conversion table; the favorite's URL
                                // and name are not used.
                                inflateConversionTable();
                            } else if (mHomeFavorite1 != null && mHomeFavorite1.getType() != null) {
                                // Fallback for any other type: the URL becomes commonUrl and the
                                // name becomes parent, using the same fragment tag as the image
                                // branch.
                                CommonWebView webViewFragment = new CommonWebView();
                                Bundle fargmentBundle = new Bundle();
                                fargmentBundle
                                        .putString("commonUrl", mHomeFavorite1.getUrl());
                                fargmentBundle.putString("parent", mHomeFavorite1.getName());
                                webViewFragment.setArguments(fargmentBundle);

                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container_fragment, webViewFragment,
                                                "FavoriteMedicalWebViewFragment")
                                        .addToBackStack("homeFavoriteFragment").commit();
                            }

                        }

                    }
                }
            }
        });

        /** setting OnClickListener for favorite item2 **/
        mHomeFavoriteItem2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Slot 2 handler: the same flow as slot 1, but it reads the key Favorite2 and
                // passes Favorite2 as fromInstance when the slot is empty.
                mHomeFavorite2 = (Favorite1Items) mHomeStore.getObject(
                        "Favorite2", Favorite1Items.class);
                if (mHomeFavoriteItem2.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment fragment = new HomeFavoriteFragment();
                    Bundle fromInstance = new Bundle();
                    fromInstance.putString("fromInstance", "Favorite2");
                    fragment.setArguments(fromInstance);
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_fragment, fragment,
                                    "HomeFavoriteFragment")
                            .addToBackStack("homeFragment").commit();
                } else {
                    // Slot 2 dispatch. Its outer branches match slot 1's, but in the nested chain
                    // the audio contains-check comes before lab values and tables, and the chain
                    // ends with the conversion branch.
                    if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2
                            .getType()
                            .equals(getString(R.string.medical_topics))) {
                        // The topic name goes both into the arguments and into the store under
                        // topicName before the fragment is added over home.
                        TopicsFragment frag = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName",
                                mHomeFavorite2.getName());
                        StorageUtil.getInstance(getActivity()).setString("topicName",mHomeFavorite2.getName());
                        frag.setArguments(bundle);

                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment, frag,
                                            "TopicFragment")
                                    .addToBackStack("homeFavoriteFragment")
                                    .commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    } else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && (mHomeFavorite2.getType().equals(getString(R.string.images)) || mHomeFavorite2
                            .getType().equals(getString(R.string.figures)))) {

                        // Images, figures, calculators, videos, news and 3D models below pass the
                        // same argument keys and back-stack names as slot 1, read from
                        // mHomeFavorite2.
                        ResourceImageDetail frag = new ResourceImageDetail();
                        Bundle bundle = new Bundle();
                        if (mHomeFavorite2.getType().equals(getString(R.string.images))) {
                            bundle.putString("Clicked", "ImagesClicked");
                        } else if (mHomeFavorite2.getType().equals(
                                getString(R.string.figures))) {
                            bundle.putString("Clicked", "FiguresClicked");
                        }
                        bundle.putString("mediaResponse",
                                mHomeFavorite2.getUrl());
                        bundle.putString("figure_name",
                                mHomeFavorite2.getName());
                        bundle.putString("type",
                                mHomeFavorite2.getType());
                        frag.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, frag,
                                        "FavoriteMedicalWebViewFragment")
                                .addToBackStack("homeFavoriteFragment").commit();

                    } else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2
                            .getType()
                            .equals(getString(R.string.clinical_calculators))) {
                        CalculatorWebViewFragment fragment = new CalculatorWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite2.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite2.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2.getType().equals(getString(R.string.videos))) {
                        VideoPlayFragment fragment = new VideoPlayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mVideoURL",
                                mHomeFavorite2.getUrl());
                        bundle.putString("path",
                                mHomeFavorite2.getUrl());
                        bundle.putString("videoResponse",
                                mHomeFavorite2.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();

                    } else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2
                            .getType()
                            .equals(getString(R.string.news_commentary))) {
                        NewsDetail newsDetail = new NewsDetail();
                        Bundle newBundle = new Bundle();
                        newBundle.putSerializable("mediaResponse",
                                mHomeFavorite2.getUrl());
                        newBundle.putSerializable("mediaName",
                                mHomeFavorite2.getName());
                        newsDetail.setArguments(newBundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, newsDetail)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2.getType().equals("3D Models")) {
                        Resource3DModelDetail frag = new Resource3DModelDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("3DModelResponse",
                                mHomeFavorite2.getUrl());
                        bundle.putString("3DModel_name",
                                mHomeFavorite2.getName());
                        frag.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment, frag)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2.getType().equals(getString(R.string.symptoms))) {
                        SymtomsSubTopicFragment symtomsSubTopicFragment = new SymtomsSubTopicFragment();
                        Bundle b = new Bundle();
                        b.putString("symptoms_name",
                                mHomeFavorite2.getName());
                        // Same index-paired lookup as slot 1: the first topic equal to this
                        // favorite's name gives the chapter at the same index, or the empty string
                        // when nothing matches.
                        int i = 0;
                        String grpName = "";

                        favorite_SymptomTopicList = mHomeStore
                                .getListString("medicalTopicName_shortcuts");
                        favorite_SymptomChapterList = mHomeStore
                                .getListString("medicalChapterName_shortcuts");

                        for (String fav_symtpms_topic : favorite_SymptomTopicList) {
                            if (fav_symtpms_topic
                                    .equals(mHomeFavorite2.getName())) {
                                grpName = favorite_SymptomChapterList.get(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                        // Writes the same three symptom keys as slot 1 (topicNameInS,
                        // symtomGroupName, symtopicid), replacing whatever another slot last
                        // stored there.
                        try {
                             b.putString("symptomsGroup_name",grpName);
                             b.putString("symptoms_id",
                                    mHomeFavorite2.getUrl());
                             b.putString("topicName",mHomeFavorite2
                                    .getName());
                            symtomsSubTopicFragment.setArguments(b);
                            StorageUtil.getInstance(getActivity()).setString("topicNameInS",mHomeFavorite2.getName());
                            StorageUtil.getInstance(getActivity()).setString("symtomGroupName",grpName);
                            StorageUtil.getInstance(getActivity()).setString("symtopicid",mHomeFavorite2
                                    .getUrl());

                            getActivity()
                                    .getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment,
                                            symtomsSubTopicFragment,
                                            "SymptomsSubTopicFragment")
                                    .addToBackStack("symptomsFragment")
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else if (mHomeFavorite2 != null
                            && mHomeFavorite2.getType() != null
                            && mHomeFavorite2.getType().equals("LabTests")) {

                        // Lab tests: the same calculator-style keys and 3DModelResFragment
                        // back-stack name as in slot 1.
                        ResourceLabTestDetailFragment labTestDetailFragment = new ResourceLabTestDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite2.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite2.getName());
                        labTestDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment,
                                            labTestDetailFragment)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (mHomeFavorite2 != null) {

                            if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2
                                    .getType()
                                    .equals(getString(R.string.quizzes))) {
                                // Quizzes: same keys, tag and back-stack name as in slot 1.
                                QuizzesQuestionFragment questionFragment = new QuizzesQuestionFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("quiz_res",
                                        mHomeFavorite2.getUrl());
                                bundle.putString("quiz_name",
                                        mHomeFavorite2.getName());
                                questionFragment.setArguments(bundle);
                                getFragmentManager()
                                        .beginTransaction()
                                        .addToBackStack("resourceQuizFragment")
                                        .replace(R.id.container_fragment,
                                                questionFragment,
                                                "QuizzesQuestionFragment")
                                        .commit();

                            } else if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2.getType()
                                    .contains(getString(R.string.audio))) {
                                // Audio description: the text after the first slash of the type,
                                // so "A/B" gives "B"; the fragment is added over home.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("audioName", mHomeFavorite2.getName());
                                    bundle.putString("audioPath", mHomeFavorite2.getUrl());
                                    String type = mHomeFavorite2.getType() ;
                                    if(type.contains("/"))
                                        type = type.substring(type.indexOf("/")+1,type.length());
                                    bundle.putString("description", type);
                                    ResourceAudioDetailFragment audioDetailFragment = new ResourceAudioDetailFragment();
                                    audioDetailFragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, audioDetailFragment).commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }
                            } else if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2
                                    .getType()
                                    .equals(getString(R.string.labvalues))) {
                                // Lab values: same keys and back-stack name as in slot 1, with
                                // commit failures logged.
                                LabValuesDetailFragment fragment = new LabValuesDetailFragment();
                                Bundle b = new Bundle();
                                b.putString("labValuesResponse",
                                        mHomeFavorite2.getUrl());
                                b.putString("lab_name",
                                        mHomeFavorite2.getName());
                                fragment.setArguments(b);
                                try {

                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container_fragment,
                                                    fragment)
                                            .addToBackStack("labValuesFragment")
                                            .commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }

                            } else if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2
                                    .getType()
                                    .equals(getString(R.string.tables))) {

                                // Tables: the name is passed as mediaResponse and the URL as both
                                // topicId and url.
                                ResourceTableDetail frag = new ResourceTableDetail();
                                Bundle bundle = new Bundle();
                                bundle.putString("mediaResponse",
                                        mHomeFavorite2.getName());
                                bundle.putString("topicId",
                                        mHomeFavorite2.getUrl());
                                bundle.putString("url",
                                        mHomeFavorite2.getUrl());
                                frag.setArguments(bundle);
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container_fragment, frag)
                                        .addToBackStack("tableResFragment")
                                        .commit();

                            } else if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2.getType().equals(getString(R.string.abbreviations))) {
                                // Abbreviations and conversion open fixed pages; the favorite's
                                // own URL is not read.
                                inflateAbbreviationFragment();
                            } else if (mHomeFavorite2 != null
                                    && mHomeFavorite2.getType() != null
                                    && mHomeFavorite2
                                    .getType()
                                    .equals(getString(R.string.conversion))){
                                inflateConversionTable();
                            }

                        }

                    }
                }
            }
        });

        /** setting OnClickListener for favorite item3 **/
        mHomeFavoriteItem3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Slot 3 handler: the same flow again with the key Favorite3; when the slot is
                // empty, the picker gets fromInstance Favorite3.
                mHomeFavorite3 = (Favorite1Items) mHomeStore.getObject(
                        "Favorite3", Favorite1Items.class);
                if (mHomeFavoriteItem3.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    HomeFavoriteFragment fragment = new HomeFavoriteFragment();
                    Bundle fromInstance = new Bundle();
                    fromInstance.putString("fromInstance", "Favorite3");
                    fragment.setArguments(fromInstance);
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container_fragment, fragment,
                                    "HomeFavoriteFragment")
                            .addToBackStack("homeFragment").commit();
                } else {
                    // The outer chain for slot 3 follows slot 1's order. The nested chain tries
                    // quizzes, lab values, tables, audio, abbreviations and conversion.
                    if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3
                            .getType()
                            .equals(getString(R.string.medical_topics))) {
                        TopicsFragment frag = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName",
                                mHomeFavorite3.getName());
                        // Here the arguments are set before the store write. The order has no
                        // effect, because both happen before the transaction.
                        frag.setArguments(bundle);
                        StorageUtil.getInstance(getActivity()).setString("topicName",mHomeFavorite3.getName());
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment, frag,
                                            "TopicFragment")
                                    .addToBackStack("homeFavoriteFragment")
                                    .commit();
                        } catch (Exception e) {
                            Log.w("EXCEPTION", e);
                        }
                    } else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && (mHomeFavorite3.getType().equals(getString(R.string.images)) || mHomeFavorite3
                            .getType().equals(getString(R.string.figures)))) {

                        // The branches below pass exactly the same argument keys, tags and
                        // back-stack names as slot 1's, read from mHomeFavorite3.
                        ResourceImageDetail frag = new ResourceImageDetail();
                        Bundle bundle = new Bundle();
                        if (mHomeFavorite3.getType().equals(getString(R.string.images))) {
                            bundle.putString("Clicked", "ImagesClicked");
                        } else if (mHomeFavorite3.getType().equals(
                                getString(R.string.figures))) {
                            bundle.putString("Clicked", "FiguresClicked");
                        }
                        bundle.putString("mediaResponse",
                                mHomeFavorite3.getUrl());
                        bundle.putString("figure_name",
                                mHomeFavorite3.getName());
                        bundle.putString("type",
                                mHomeFavorite3.getType());
                        frag.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, frag,
                                        "FavoriteMedicalWebViewFragment")
                                .addToBackStack("homeFavoriteFragment").commit();

                    } else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3
                            .getType()
                            .equals(getString(R.string.clinical_calculators))) {
                        CalculatorWebViewFragment fragment = new CalculatorWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite3.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite3.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3.getType().equals(getString(R.string.videos))) {
                        VideoPlayFragment fragment = new VideoPlayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mVideoURL",
                                mHomeFavorite3.getUrl());
                        bundle.putString("path",
                                mHomeFavorite3.getUrl());
                        bundle.putString("videoResponse",
                                mHomeFavorite3.getName());
                        fragment.setArguments(bundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, fragment)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();

                    } else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3
                            .getType()
                            .equals(getString(R.string.news_commentary))) {
                        NewsDetail newsDetail = new NewsDetail();
                        Bundle newBundle = new Bundle();
                        newBundle.putSerializable("mediaResponse",
                                mHomeFavorite3.getUrl());
                        newBundle.putSerializable("mediaName",
                                mHomeFavorite3.getName());
                        newsDetail.setArguments(newBundle);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container_fragment, newsDetail)
                                .addToBackStack("homeFavoriteFragment")
                                .commit();
                    }

                    else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3.getType().equals("3D Models")) {
                        Resource3DModelDetail frag = new Resource3DModelDetail();
                        Bundle bundle = new Bundle();
                        bundle.putString("3DModelResponse",
                                mHomeFavorite3.getUrl());
                        bundle.putString("3DModel_name",
                                mHomeFavorite3.getName());
                        frag.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment, frag)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3.getType().equals(getString(R.string.symptoms))) {
                        // The two shortcut lists are loaded from the store again on this tap, so
                        // the pairing reflects the store's current contents.
                        SymtomsSubTopicFragment symtomsSubTopicFragment = new SymtomsSubTopicFragment();
                        Bundle b = new Bundle();
                        b.putString("symptoms_name",
                                mHomeFavorite3.getName());
                        int i = 0;
                        String grpName = "";
                        favorite_SymptomTopicList = mHomeStore
                                .getListString("medicalTopicName_shortcuts");
                        favorite_SymptomChapterList = mHomeStore
                                .getListString("medicalChapterName_shortcuts");

                        // Example of the pairing: with topics [A, B, C] and a favorite named C, i
                        // reaches 2 and the third chapter becomes the group name.
                        for (String fav_symtpms_topic : favorite_SymptomTopicList) {
                            if (fav_symtpms_topic
                                    .equals(mHomeFavorite3.getName())) {
                                grpName = favorite_SymptomChapterList.get(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                        try {

                             b.putString("symptomsGroup_name",grpName);
                             b.putString("symptoms_id",
                                    mHomeFavorite3.getUrl());
                             b.putString("topicName",mHomeFavorite3
                                    .getName());
                            symtomsSubTopicFragment.setArguments(b);
                            // Overwrites the same shared store keys that the other two slots
                            // write.
                            StorageUtil.getInstance(getActivity()).setString("topicNameInS",mHomeFavorite3.getName());
                            StorageUtil.getInstance(getActivity()).setString("symtomGroupName",grpName);
                            StorageUtil.getInstance(getActivity()).setString("symtopicid",mHomeFavorite3
                                    .getUrl());

                            getActivity()
                                    .getFragmentManager()
                                    .beginTransaction()
                                    .add(R.id.container_fragment,
                                            symtomsSubTopicFragment,
                                            "SymptomsSubTopicFragment")
                                    .addToBackStack("symptomsFragment")
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else if (mHomeFavorite3 != null
                            && mHomeFavorite3.getType() != null
                            && mHomeFavorite3.getType().equals("LabTests")) {

                        ResourceLabTestDetailFragment labTestDetailFragment = new ResourceLabTestDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("calculatorUrl",
                                mHomeFavorite3.getUrl());
                        bundle.putString("TopicName",
                                mHomeFavorite3.getName());
                        labTestDetailFragment.setArguments(bundle);
                        try {
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container_fragment,
                                            labTestDetailFragment)
                                    .addToBackStack("3DModelResFragment")
                                    .commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (mHomeFavorite3 != null) {

                            if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3
                                    .getType()
                                    .equals(getString(R.string.quizzes))) {
                                QuizzesQuestionFragment questionFragment = new QuizzesQuestionFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("quiz_res",
                                        mHomeFavorite3.getUrl());
                                bundle.putString("quiz_name",
                                        mHomeFavorite3.getName());
                                questionFragment.setArguments(bundle);
                                getFragmentManager()
                                        .beginTransaction()
                                        .addToBackStack("resourceQuizFragment")
                                        .replace(R.id.container_fragment,
                                                questionFragment,
                                                "QuizzesQuestionFragment")
                                        .commit();

                            } else if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3
                                    .getType()
                                    .equals(getString(R.string.labvalues))) {
                                LabValuesDetailFragment fragment = new LabValuesDetailFragment();
                                Bundle b = new Bundle();
                                b.putString("labValuesResponse",
                                        mHomeFavorite3.getUrl());
                                b.putString("lab_name",
                                        mHomeFavorite3.getName());
                                fragment.setArguments(b);

                                try {

                                    getFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container_fragment,
                                                    fragment)
                                            .addToBackStack("labValuesFragment")
                                            .commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }

                            } else if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3
                                    .getType()
                                    .equals(getString(R.string.tables))) {

                                ResourceTableDetail frag = new ResourceTableDetail();
                                Bundle bundle = new Bundle();
                                bundle.putString("mediaResponse",
                                        mHomeFavorite3.getName());
                                bundle.putString("topicId",
                                        mHomeFavorite3.getUrl());
                                bundle.putString("url",
                                        mHomeFavorite3.getUrl());
                                frag.setArguments(bundle);
                                getFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container_fragment, frag)
                                        .addToBackStack("tableResFragment")
                                        .commit();

                            } else if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3
                                    .getType()
                                    .contains(getString(R.string.audio))) {
                                // Audio: the description is the type text after its first slash,
                                // or the whole type when there is none; the fragment is added, not
                                // replaced.
                                try {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("audioName", mHomeFavorite3.getName());
                                    bundle.putString("audioPath", mHomeFavorite3.getUrl());
                                    String type = mHomeFavorite3.getType() ;
                                    if(type.contains("/"))
                                        type = type.substring(type.indexOf("/")+1,type.length());
                                    bundle.putString("description", type);
                                    ResourceAudioDetailFragment audioDetailFragment = new ResourceAudioDetailFragment();
                                    audioDetailFragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().addToBackStack("homeFavoriteFragment").add(R.id.container_fragment, audioDetailFragment).commit();
                                } catch (Exception e) {
                                    Log.w("EXCEPTION", e);
                                }
                            } else if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3.getType().equals(getString(R.string.abbreviations))) {
                                inflateAbbreviationFragment();
                            } else if (mHomeFavorite3 != null
                                    && mHomeFavorite3.getType() != null
                                    && mHomeFavorite3.getType().equals(getString(R.string.conversion))) {
                                inflateConversionTable();
                            }

                        }

                    }
                }
            }
        });

        /** setting OnLongClickListener for favorite itemText 1 **/
        mHomeFavoriteItem1.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // A long press arms the delete badge only for a filled slot, and bringToFront
                // draws the badge above the overlapping tile. Returning true consumes the press,
                // so the tile's click handler does not also fire.
                if (!mHomeFavoriteItem1.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    mHomeIVFavoriteItem1.setVisibility(View.VISIBLE);
                    mHomeIVFavoriteItem1.bringToFront();
                }
                return true;
            }
        });

        /** setting OnLongClickListener for favorite itemText 2 **/
        mHomeFavoriteItem2.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Slot 2 long press: the same rule; it shows mHomeIVFavoriteItem2 only when the
                // slot is filled.
                if (!mHomeFavoriteItem2.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    mHomeIVFavoriteItem2.setVisibility(View.VISIBLE);
                    mHomeIVFavoriteItem2.bringToFront();
                }
                return true;
            }
        });

        /** setting OnLongClickListener for favorite itemText 3 **/
        mHomeFavoriteItem3.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Slot 3 long press: the same rule for mHomeIVFavoriteItem3.
                if (!mHomeFavoriteItem3.getText().toString()
                        .equals(getString(R.string.add_favourites))) {
                    mHomeIVFavoriteItem3.setVisibility(View.VISIBLE);
                    mHomeIVFavoriteItem3.bringToFront();
                }
                return true;
            }
        });

        /** setting OnClickListener for favorite imageview 1 **/
        mHomeIVFavoriteItem1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the badge opens a non-cancelable dialog, so Back and touches outside it
                // do not close it; the user must choose Yes or No.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Yes first resets the tile to its empty look, which alone
                                        // makes later taps open the picker, then hides the badge.
                                        mHomeFavoriteItem1
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        R.drawable.tvmenu_plus_home_selector,
                                                        0, 0);
                                        mHomeFavoriteItem1
                                                .setText(R.string.add_favourites);
                                        mHomeIVFavoriteItem1
                                                .setVisibility(View.GONE);
                                        // The store write comes last; Favorite1 is overwritten
                                        // with null after the tile already shows empty.
                                        mHomeStore.putObject("Favorite1",
                                                null);

                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // No only hides the badge; the favorite and its tile stay
                                        // as they were.
                                        mHomeIVFavoriteItem1
                                                .setVisibility(View.GONE);

                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        /** setting OnClickListener for favorite imageview 2 **/
        mHomeIVFavoriteItem2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Slot 2 deletion: the tile is reset to its empty look,
                                        // then null is stored under Favorite2.
                                        mHomeFavoriteItem2
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        R.drawable.tvmenu_plus_home_selector,
                                                        0, 0);
                                        mHomeFavoriteItem2
                                                .setText(R.string.add_favourites);
                                        mHomeIVFavoriteItem2
                                                .setVisibility(View.GONE);
                                        mHomeStore.putObject("Favorite2",
                                                null);

                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        mHomeIVFavoriteItem2
                                                .setVisibility(View.GONE);

                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        /** setting OnClickListener for favorite imageview 3 **/
        mHomeIVFavoriteItem3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.wouldYouLikeToDeleteFav)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Slot 3 deletion: the tile is reset to its empty look,
                                        // then null is stored under Favorite3.
                                        mHomeFavoriteItem3
                                                .setCompoundDrawablesWithIntrinsicBounds(
                                                        0,
                                                        R.drawable.tvmenu_plus_home_selector,
                                                        0, 0);
                                        mHomeFavoriteItem3
                                                .setText(R.string.add_favourites);
                                        mHomeIVFavoriteItem3
                                                .setVisibility(View.GONE);
                                        mHomeStore.putObject("Favorite3",
                                                null);
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        mHomeIVFavoriteItem3
                                                .setVisibility(View.GONE);
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        content_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the store flags UpdateNow and unzipcompleted to true before starting
                // DownloadActivity.
                mHomeStore.setBoolean("UpdateNow", true);
                mHomeStore.setBoolean("unzipcompleted", true);
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });

        sync_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync clears the toolbar menu and adds SyncNowFragment over home, with the tag
                // SyncNow and the back-stack name homeFragment. When Back pops it and the stack
                // empties, the listener redraws home.
                mHomeToolbar.getMenu().clear();
                getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(),"SyncNow").addToBackStack("homeFragment").commit();

            }
        });


        app_update_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app update asks first, and No thanks only closes the dialog. Proceed sends
                // an ACTION_VIEW intent for Configuration.appstoreURL; if no activity can handle
                // it, startActivity throws and the toast appears. The dialog is dismissed in both
                // outcomes.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(getActivity().getString(R.string.redirect_to_app_store))
                        .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try
                                {

                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.appstoreURL));
                                    startActivity(browserIntent);

                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(getActivity(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();

                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }}).show();
            }
        });


        /** setting OnClickListener for topics **/
        mHomeTopics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each section tile follows the same steps. setNextBundleValues clears favorites
                // state, hides the keyboard and highlights the tapped tile. The section fragment
                // then replaces the container with the back-stack name homeFragment, and
                // setSelectionMenu(-1) removes the highlight again.
                setNextBundleValues(v);

                SectionFragment sectionFragment = new SectionFragment();

                getActivity()
                        .getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_fragment, sectionFragment,
                                "SectionFragment")
                        .addToBackStack("homeFragment").commit();

                // -1 equals View.NO_ID, which no tile carries, so every tile is deselected and
                // loses focus.
                setSelectionMenu(-1);
            }
        });

        /** setting OnClickListener for videos **/
        mHomeVideos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);

                // Videos replace the container under the tag VideoFragment.
                VideoFragment videoFragment = new VideoFragment();

                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, videoFragment,
                                "VideoFragment").addToBackStack("homeFragment").commit();

                setSelectionMenu(-1);
            }
        });

        /** setting OnClickListener for calculator **/
        mHomeCalculator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);

                CalculatorsFragment calculatorFragment = new CalculatorsFragment();

                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, calculatorFragment)
                        .addToBackStack("homeFragment").commit();

                // The toolbar title is set right away. commit only schedules the transaction, so
                // the calculators screen appears afterwards.
                mHomeText.setText(getString(R.string.clinical_calculators));

                setSelectionMenu(-1);
            }
        });

        /** setting OnClickListener for resource **/
        mHomeResource.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);

                ResourceFragment resourceFragment = new ResourceFragment();

                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, resourceFragment,
                                "ResourceFragment")
                        .addToBackStack("homeFragment").commit();

                // The toolbar title is set to the resources label, again before the scheduled
                // transaction runs.
                mHomeText.setText(getString(R.string.resources));

                setSelectionMenu(-1);
            }
        });

        /** setting OnClickListener for news **/
        mHomeNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);
                // Here the selection is cleared before the transaction is built; the result
                // matches the other tiles, because commit defers the work anyway.
                setSelectionMenu(-1);
                NewsFragment newsFragment = new NewsFragment();

                // News clears the toolbar menu before switching, as About and Sync do; the other
                // tiles leave the menu alone.
                mHomeToolbar.getMenu().clear();
                getFragmentManager().beginTransaction()
                        .addToBackStack("homeFragment")
                        .replace(R.id.container_fragment, newsFragment)
                        .commit();
            }
        });

        /** setting OnClickListener for favorite **/
        mHomeFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);

                // Favorites opens with its static next fragment cleared and an empty nextFragment
                // argument, on top of the static bundles setNextBundleValues already cleared.
                FavoritesFragment.setNextFragment(null);
                Bundle nextBundle = new Bundle();
                nextBundle.putString("nextFragment", "");

                FavoritesFragment favoritesFragment = new FavoritesFragment();
                favoritesFragment.setArguments(nextBundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, favoritesFragment,
                                "FavoriteFragment").addToBackStack("homeFragment").commit();

                mHomeText.setText(getString(R.string.favourites));

                setSelectionMenu(-1);
            }
        });

        /** setting OnClickListener for about **/
        mHomeAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setNextBundleValues(v);

                // About clears the toolbar menu and receives mHomeNextFragment as its nextFragment
                // argument.
                mHomeToolbar.getMenu().clear();

                Bundle nextBundle = new Bundle();
                nextBundle.putString("nextFragment", mHomeNextFragment);

                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(nextBundle);

                getFragmentManager().beginTransaction()
                        .replace(R.id.container_fragment, aboutHomeFragment,
                                "AboutHomeFragment").addToBackStack("homeFragment")
                        .commit();

                setSelectionMenu(-1);

            }
        });

    }

    /**
     * Shared set-up for section taps. It passes null to the static setters of FavoritesFragment
     * and five favorites list fragments, so values they held from earlier navigation are dropped.
     * It then hides the soft keyboard bound to the search box's window and selects the tapped tile
     * by its view id.
     */
    private void setNextBundleValues(View v) {
        FavoritesFragment.setNextBundle(null);
        FavCalculatorsFragment.setBundle(null);
        FavMedicaltopicsFragment.setBundle(null);
        FavVideosFragment.setBundle(null);
        FavResourcesFragment.setBundle(null);
        FavNewsFragment.setBundle(null);
        ProfessionalApplication.hideInputWindow(getActivity(), mHomeSearch.getWindowToken());
        setSelectionMenu(v.getId());
    }

    private void inflateConversionTable() {

        // CommonWebView builds the conversion table screen itself. This method only replaces the
        // container with it, under the back-stack name resourceFragment, and logs any commit
        // failure.
        CommonWebView commonWebView = CommonWebView.conversionTable(getActivity());


        try {

            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,commonWebView).commit();

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

    }

    private void inflateAbbreviationFragment() {
        // Points a CommonWebView at abbreviations.html in the downloaded content folder under the
        // app's files directory, with sharing turned off and the abbreviations label as its parent
        // title. The file's existence is not checked here.
        File MSDTextDir = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        File abbreviationFile = new File(MSDTextDir.getAbsolutePath(), "abbreviations.html");
        String absolutePath = abbreviationFile.getAbsolutePath();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshareIconEnable", false);
        bundle.putString("parent", getString(R.string.abbreviations));
        bundle.putString("commonUrl", absolutePath);

        CommonWebView commonWebView = new CommonWebView();
        commonWebView.setArguments(bundle);


        try {

            // The tag AbbrevationsFragment makes this screen findable by tag; Back returns through
            // the resourceFragment entry.
            getFragmentManager().beginTransaction().addToBackStack("resourceFragment").replace(R.id.container_fragment,commonWebView,"AbbrevationsFragment").commit();

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * This method set the icon for selecting menu
     */

    private void setSelectionMenu(int id) {

        // Walks every tile: the one whose id equals id is selected and requests focus, and all
        // others are deselected and lose focus. Example: passing the Videos tile's id selects only
        // Videos, while passing -1 clears all ten tiles.
        for (TextView textView : mHomeMenus) {

            if (textView.getId() == id) {
                textView.setSelected(true);
                textView.requestFocus();
            } else {
                textView.setSelected(false);
                textView.clearFocus();
            }

        }
    }

    /**
     * Initialize the view (Textview & Edittext)
     */

    private void initViews() {

        // Each field is assigned inside the add call, so one statement both finds the view and
        // registers it. The list ends up holding the seven section tiles followed by the three
        // favorite slots.
        mHomeMenus = new ArrayList<TextView>();
        mHomeMenus.add(mHomeTopics = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmTopics));
        mHomeMenus.add(mHomeVideos = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmVideos));
        mHomeMenus.add(mHomeCalculator = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmCalculator));
        mHomeMenus.add(mHomeResource = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmResource));
        mHomeMenus.add(mHomeNews = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmNews));
        mHomeMenus.add(mHomeFavorite = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmFavorite));
        mHomeMenus.add(mHomeAbout = (TextView) mHomeRootView
                .findViewById(R.id.mTvCmAbout));

        mHomeMenus.add(mHomeFavoriteItem1 = (TextView) mHomeRootView
                .findViewById(R.id.mFavoriteItem1));
        mHomeMenus.add(mHomeFavoriteItem2 = (TextView) mHomeRootView
                .findViewById(R.id.mFavoriteItem2));
        mHomeMenus.add(mHomeFavoriteItem3 = (TextView) mHomeRootView
                .findViewById(R.id.mFavoriteItem3));

        // About gets focus first, before any tile has been tapped.
        mHomeAbout.requestFocus();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title view belongs to the activity. If it is not found yet, setClickable throws; the
        // exception is only logged, and onCreateView repeats the lookup.
        if (null != activity) {
            try {
                mHomeText = (TextView) activity.findViewById(R.id.toolbartext);
                mHomeText.setClickable(false); // setting toolbar text is not
                // clickable
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters the back-stack listener so the destroyed fragment is not called on later
        // stack changes. getFragmentManager can be null once detached, hence the check.
        if (mHomeBackStackListener != null && getFragmentManager() != null) {
            getFragmentManager().removeOnBackStackChangedListener(mHomeBackStackListener);
        }
        super.onDestroy();
    }


    private void contentCheck() {
        try {
            // Every check starts with output at 10, a value other than 1, so the app-update
            // branches stay off unless a fresh comparison yields exactly 1.
            output = 10;
            // getPackageInfo declares PackageManager.NameNotFoundException, one reason the whole
            // method sits inside a try block.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            String version = pInfo.versionName;

            // Reads the sync flag from the store; only a case-insensitive "true" counts in the
            // branches below.
            contentUpdateStr= StorageUtil.getInstance(getActivity()).getString("contentUpdateStr");

            String storeVersion = StorageUtil.getInstance(getActivity()).getString("playStoreAppVersion");
            // When a stored store version is present, Version objects are built for it and for the
            // installed versionName, and compareTo's result goes to output. Example: a result of 1
            // shows the app-update rows, while 0 or -1 leaves them off.
            if(storeVersion !="" ) {
                CheckForUpdates.Version inst = new CheckForUpdates.Version(version);

                CheckForUpdates.Version onl = new CheckForUpdates.Version(storeVersion);
                output = onl.compareTo(inst);
            }

            // Online, three stages run in turn, and later stages overwrite the visibilities set by
            // earlier ones. First the update kind (content and app, content only, app only), then
            // the UpdateLater flag, then the nothing-pending case.
            if(application.isNetworkAvailable()) {

                if (contentUpdateStr.equalsIgnoreCase("true") && output ==1)
                {
                    // Content and app updates both pending: the sync and app rows are shown with
                    // underlined syncnow and update links. The content row keeps whatever state it
                    // had.
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);

                    sync_text.setText(getString(R.string.new_content_available));
                    // The UnderlineSpan covers the whole string, from 0 to length(), so the entire
                    // link text is underlined.
                    SpannableString content = new SpannableString(getString(R.string.syncnow));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);


                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString contentApp = new SpannableString(getString(R.string.update));
                    contentApp.setSpan(new UnderlineSpan(), 0, contentApp.length(), 0);
                    app_update_txt.setText(contentApp);

                }
                else if (contentUpdateStr.equalsIgnoreCase("true"))
                {
                    // Content only: the sync row with its syncnow link is shown, and the app and
                    // content rows are hidden.
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    sync_text.setText(getString(R.string.new_content_available));
                    SpannableString content = new SpannableString(getString(R.string.syncnow));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);
                }
                else if(output== 1)
                {
                    // App only: the app row is shown with an underlined update link, and the sync
                    // and content rows are hidden.
                    sync_text.setVisibility(View.GONE);
                    sync_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.VISIBLE);
                    app_update_txt.setVisibility(View.VISIBLE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);

                    app_text.setText(getString(R.string.app_update_available));
                    SpannableString content = new SpannableString(getString(R.string.update));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    app_update_txt.setText(content);
                }


                if(mHomeStore.getBoolean("UpdateLater") && !contentUpdateStr.equalsIgnoreCase("true")){
                    // UpdateLater without a pending sync replaces the sync row with the
                    // content-upgrade row. Example: flag "false", output 1 and UpdateLater true.
                    // The app-only stage shows the app row, this stage shows the content row and
                    // hides sync, and the last stage is skipped because output is 1. The app and
                    // content rows end up visible.
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    content_text.setVisibility(View.VISIBLE);
                    content_update_txt.setVisibility(View.VISIBLE);
                    sync_text.setVisibility(View.GONE);
                    sync_update_txt.setVisibility(View.GONE);
                    content_text.setText(getString(R.string.content_update_available));
                    SpannableString content = new SpannableString(getString(R.string.upgrade_now));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    content_update_txt.setText(content);

                }
                else if(mHomeStore.getBoolean("UpdateLater") && contentUpdateStr.equalsIgnoreCase("true") ){
                    // UpdateLater with a pending sync keeps the sync row and hides the content
                    // row. It uses the sync_now string, a different resource from the syncnow used
                    // above.
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.VISIBLE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);

                    sync_text.setText(getString(R.string.new_content_available));
                    SpannableString content = new SpannableString(getString(R.string.sync_now));
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    sync_update_txt.setText(content);
                }

                if(!contentUpdateStr.equalsIgnoreCase("true") && output!=1 && !mHomeStore.getBoolean("UpdateLater")){
                    // Nothing pending and no UpdateLater: only the sync row is shown, carrying the
                    // online status message.
                    cardViewStatus.setVisibility(View.VISIBLE);
                    scrollviewstatus.setVisibility(View.VISIBLE);
                    sync_text.setVisibility(View.VISIBLE);
                    sync_update_txt.setVisibility(View.GONE);
                    app_text.setVisibility(View.GONE);
                    app_update_txt.setVisibility(View.GONE);
                    content_text.setVisibility(View.GONE);
                    content_update_txt.setVisibility(View.GONE);
                    sync_text.setText(getString(R.string.online_app_status));
                }

            }
            else {
               // Offline with UpdateLater set: only the content-upgrade row is shown, with its
               // underlined upgrade_now link.
               if(mHomeStore.getBoolean("UpdateLater")){
                   cardViewStatus.setVisibility(View.VISIBLE);
                   scrollviewstatus.setVisibility(View.VISIBLE);
                   content_text.setVisibility(View.VISIBLE);
                   content_update_txt.setVisibility(View.VISIBLE);
                   app_text.setVisibility(View.GONE);
                   app_update_txt.setVisibility(View.GONE);
                   sync_text.setVisibility(View.GONE);
                   sync_update_txt.setVisibility(View.GONE);

               content_text.setText(getString(R.string.content_update_available));
               SpannableString content = new SpannableString(getString(R.string.upgrade_now));
               content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                   content_update_txt.setText(content);
            } else {
                   // Offline without UpdateLater: only the sync row is shown, with the offline
                   // status message and no link.
                   cardViewStatus.setVisibility(View.VISIBLE);
                   scrollviewstatus.setVisibility(View.VISIBLE);
                   sync_text.setVisibility(View.VISIBLE);
                   sync_update_txt.setVisibility(View.GONE);
                   app_text.setVisibility(View.GONE);
                   app_update_txt.setVisibility(View.GONE);
                   content_text.setVisibility(View.GONE);
                   content_update_txt.setVisibility(View.GONE);
                   sync_text.setText(getString(R.string.offline_check_app_status));
               }
        }


        }
        catch (Exception e) {
                // Any exception, such as a missing package entry, is printed. Rows already changed
                // before the throw keep their new state.
                e.printStackTrace();
            }
        }
}
