/*
 * Hosts every screen of the app in one fragment container behind a toolbar and a navigation
 * drawer, using the framework FragmentManager. onCreate wires the toolbar, drawer and header,
 * sends a launch intent from search or a notification to the matching fragment or to the home
 * screen, and runs the rate-the-app and sync-reminder checks. Both checks are driven by counters
 * and dd/MM/yyyy day strings kept in StorageUtil. Back presses, drawer picks and back-stack
 * changes keep the toolbar menu and breadcrumb title in step with the fragment on top, keyed
 * mostly by the names given to addToBackStack, such as "homeFragment" and "favorites". onResume
 * shows either the one-time offline-images notice or the pearl of the day, which PearlsAsyncTask
 * loads from a JSON file off the main thread and which opens by itself at most once per "MM-dd"
 * day key. Static fields with static accessors carry state that fragments read and write across
 * transactions.
 */
package com.mivonia.professionalFrench.ui.home;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.common.CommonWebView;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.about.ContributorsWebView;
import com.mivonia.professionalFrench.ui.about.FAQFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalFrench.ui.calculator.CalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavCalculatorsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavMedicaltopicsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavNewsFragment;
import com.mivonia.professionalFrench.ui.favorites.FavResourcesFragment;
import com.mivonia.professionalFrench.ui.favorites.FavVideosFragment;
import com.mivonia.professionalFrench.ui.favorites.FavoritesFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.SectionFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.news.NewsFragment;
import com.mivonia.professionalFrench.ui.otherlanuguages.AppListFragement;
import com.mivonia.professionalFrench.ui.resources.Resource3DModelDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceFragment;
import com.mivonia.professionalFrench.ui.resources.ResourceImageDetail;
import com.mivonia.professionalFrench.ui.resources.ResourceTableDetail;
import com.mivonia.professionalFrench.ui.search.AlphabetFragment;
import com.mivonia.professionalFrench.ui.search.SearchActivity;
import com.mivonia.professionalFrench.ui.settings.SettingFragment;
import com.mivonia.professionalFrench.ui.video.VideoFragment;
import com.mivonia.professionalFrench.ui.video.VideoPlayFragment;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * StorageUtil key holding the "MM-dd" key of the day a pearl was last displayed;
     * showPearlOfTheDay writes it, and the automatic checks skip the dialog while it equals
     * today's key.
     */
    private static final String LAST_SHOWN_PEARL_DAY = "last_shown_pearl_day";
    /**
     * StorageUtil key for whether the pearl opens by itself; onResume reads it with a default of
     * false, while the check after the offline-images notice reads it with a default of true.
     */
    private static final String SHOW_PEARL_OF_THE_DAY = "show_pearl_of_the_day";
    /**
     * Tag of the most recently attached fragment, set in onAttachFragment on every attach (null
     * for an untagged fragment), and passed as the "nextFragment" argument when FavoritesFragment
     * or AboutHomeFragment is rebuilt on Back or from the drawer. Being static, it is shared by
     * every instance of this activity in the process.
     */
    private static String nextFragment = "";
    /**
     * Snapshot of the stored "dilog_open_count" taken in getRateAppFlag; flagCheckCallDialog shows
     * the rating prompt only while it is 3 or less. Dialog buttons raise the stored count, not
     * this field, so a change takes effect on the next onCreate.
     */
    public static int dialogOpenCount;
    /**
     * One-shot switch read by popAll(): when true, the next popAll leaves the back stack alone and
     * only clears the flag.
     */
    private static boolean aboutStop;
    /**
     * Compared on Back with the size of the stored favorites list for the section being left; when
     * they differ, that section's cached bundle is dropped so its fragment starts from fresh
     * state. Set through setCountValue.
     */
    private static int countValue;
    public static String mCurntTabFragm = "";
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private View header;
    /**
     * Stays 1 until this activity instance has shown the offline-images notice, then becomes 2, so
     * repeated onResume calls do not stack copies while the stored flag is still true.
     */
    int sample_flag = 1;
    private StorageUtil mStore;
    private TextView textView;
    /**
     * Pattern for every day string stored by the rate and sync prompts; getNumberOfDays parses
     * with this same instance, so each stored date must be written as dd/MM/yyyy.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    private ProfessionalApplication application;
    private ImageView image;
    /**
     * uiMode at creation; onConfigurationChanged compares the incoming uiMode with it to decide
     * whether to recreate.
     */
    private int lastUiMode;
    NavigationView navigationView;
    /**
     * The pearl dialog currently or last shown; it is dismissed before a new pearl dialog is
     * built, so two never overlap.
     */
    private AlertDialog dialog;

    /**
     * The "MM-dd" key compares pearl dates and the last shown day. The background task uses its
     * own instance with the same pattern.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private boolean toShow;

    public static String getmCurntTabFragm() {
        return mCurntTabFragm;
    }

    public static void setmCurntTabFragm(String mCurntTabFragm) {
        HomeActivity.mCurntTabFragm = mCurntTabFragm;
    }

    public static String getNextFragment() {
        return nextFragment;
    }

    public static void setNextFragment(String nextFragment) {
        HomeActivity.nextFragment = nextFragment;
    }

    public static boolean isAboutStop() {
        return aboutStop;
    }

    public static void setAboutStop(boolean aboutStop) {
        HomeActivity.aboutStop = aboutStop;
    }

    public static int getCountValue() {
        return countValue;
    }

    public static void setCountValue(int countValue) {
        HomeActivity.countValue = countValue;
    }

    /**
     * Recreates the activity when the night-mode bits of the new configuration are set to yes or
     * no and the full uiMode differs from the value seen at creation. The new instance then
     * rewrites the JS dark flag and resets lastUiMode in onCreate. UI_MODE_NIGHT_UNDEFINED matches
     * neither case and leaves the activity as it is. Afterwards, if a table detail fragment is in
     * the container, its web view is reloaded; any exception there is only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (lastUiMode != newConfig.uiMode) {
            switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                case Configuration.UI_MODE_NIGHT_NO:
                    recreate();
                    break;
            }
        }

        try {
            Fragment fragmentById = getFragmentManager().findFragmentById(R.id.container_fragment);
            if (fragmentById instanceof ResourceTableDetail){
                ((ResourceTableDetail)fragmentById).reloadWebview();
            }
        } catch (Exception e){
            Log.w("EXCEPTION", e);
        }

    }

    /**
     * Builds the shell in a fixed order: uiMode and the JS dark flag are taken before the layout
     * is set, views and the toolbar follow, then the startup prompts, then the first fragment
     * chosen from the launch intent, and last the back-stack and toolbar listeners. Every pass,
     * including one started by recreate(), counts as an app open for the rating prompt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The uiMode read here is the same one updateDarkThemeInJs uses, so the value compared
        // later in onConfigurationChanged matches what was written to the JS file.
        lastUiMode = getResources().getConfiguration().uiMode;

        updateDarkThemeInJs();

        setContentView(R.layout.activity_main);

        navigationView = findViewById(R.id.nav_view3);
        header = navigationView.getHeaderView(0);
        image = header.findViewById(R.id.imageView);
        // The header colour follows the stored "dark_mode" preference, not the system night mode
        // used for the JS flag, so the two can differ.
        if (StorageUtil.getInstance(getApplicationContext()).getBoolean("dark_mode", false)) {
            image.setBackgroundColor(getResources().getColor(R.color.black));

        } else {
            image.setBackgroundColor(getResources().getColor(R.color.nav_header_color));
        }
        toolbar = findViewById(R.id.toolbar);

        application = (ProfessionalApplication) getApplication();
        setSupportActionBar(toolbar);
        // The action bar title is hidden because the toolbartext view carries the screen titles;
        // an exception from the action bar is logged and startup continues.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        textView = findViewById(R.id.toolbartext);
        // The title view works as a breadcrumb trigger only while a TopicsFragment is on top; the
        // back-stack listener and onResume switch it on and off.
        textView.setClickable(false);
        mStore = StorageUtil.getInstance(getApplicationContext());
        // Without a complete content pack (a new install, or an unzip cut short) it is downloaded first.
        if (!mStore.getBoolean("unzipcompleted")) {
            // DownloadActivity starts over this one while onCreate carries on, so this activity
            // stays underneath it.
            startActivity(new Intent(this, DownloadActivity.class));
        }
        drawer = findViewById(R.id.drawer_layout);
        ImageView ivFacebook = findViewById(R.id.ivAmFacebook);

        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openBrowser asks the user to confirm before the page opens outside the app.
                openBrowser("https://www.facebook.com/ExamplePage/");
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The toggle turns the toolbar's navigation icon into the drawer button; syncState on the
        // next line matches the icon to the drawer's current open state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setEnabled(true);
        RelativeLayout relativeLayout = header.findViewById(R.id.headerRL);

        // Both checks read and write StorageUtil counters and dates, and each can open a
        // non-cancelable dialog during startup.
        getRateAppFlag();
        getSyncNowAppFlag();

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the drawer header returns to a fresh HomeFragment: the back stack is
                // emptied (unless aboutStop is set), each favorites screen loses its cached
                // bundle, and Home goes in with no back-stack entry, so Back from it leaves the
                // activity.
                popAll();
                FavMedicaltopicsFragment.setBundle(null);
                FavNewsFragment.setBundle(null);
                FavVideosFragment.setBundle(null);
                FavResourcesFragment.setBundle(null);
                FavoritesFragment.setNextBundle(null);
                FavoritesFragment.setNextFragment(null);
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        // A launch from the sync notification opens SyncNowFragment directly and stores
        // "notificationSyncNow" as false and "homeFragment" as true. The extras bundle is then
        // non-null, so the search routing below runs instead of adding a HomeFragment.
        String from = getIntent().getStringExtra("From");
        if (from != null && from.equalsIgnoreCase("notifyFrag")) {
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new SyncNowFragment()).commit();
            mStore.setBoolean("notificationSyncNow", false);
            mStore.setBoolean("homeFragment", true);
        }

        // The right-hand drawer starts locked; onResume unlocks it only while a TopicsFragment is
        // on top.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        try {
            onNewIntent(getIntent());
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                // The "SearchActivity" extra names the kind of result, and the whole extras bundle
                // becomes the new fragment's arguments. None of these transactions goes on the
                // back stack, so unless the fragment handles Back itself, Back finds an empty
                // stack and leaves the activity. A value that matches no branch adds no fragment.
                if (bundle.containsKey("SearchActivity")) {
                    String topicName = bundle.getString("SearchActivity");

                    if (topicName != null && topicName.equalsIgnoreCase("alphabetList")) {

                        // The A-Z list needs allchapterstopics.json in the Json folder of the
                        // downloaded content; when the file is missing, a toast asks for a content
                        // update instead.
                        File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        if (!root.exists())
                            getFragmentManager().popBackStack();
                        File json = new File(root.getAbsolutePath(), "Json");
                        File jsonFile = new File(json.getAbsolutePath(), "allchapterstopics.json");
                        if (jsonFile.exists()) {
                            AlphabetFragment fragment = new AlphabetFragment();
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "AlphabetFragment").commit();
                        } else
                            Toast.makeText(this, R.string.atoz_update_message, Toast.LENGTH_LONG).show();
                    } else if (topicName != null && topicName.equalsIgnoreCase("topics")) {
                        TopicsFragment topicsFragment = new TopicsFragment();
                        topicsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, topicsFragment, "ChapterFragment").commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("videos")) {
                        VideoPlayFragment detailsVideoFragment = new VideoPlayFragment();
                        detailsVideoFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsVideoFragment).commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("calculators")) {
                        CalculatorWebViewFragment detailsFragment = new CalculatorWebViewFragment();
                        detailsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsFragment, "CalculatorWebViewFragment").commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("tables")) {
                        ResourceTableDetail detailsFragment = new ResourceTableDetail();
                        detailsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsFragment).commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("figures/images")) {
                        ResourceImageDetail detailsFragment = new ResourceImageDetail();
                        detailsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsFragment).commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("3D Models")) {
                        Resource3DModelDetail detailsFragment = new Resource3DModelDetail();
                        detailsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsFragment).commit();

                    } else if (topicName != null && topicName.equalsIgnoreCase("faq")) {
                        FAQFragment detailsFragment = new FAQFragment();
                        detailsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.container_fragment, detailsFragment).commit();
                    }

                }
            } else {
                // Home is added only on a fresh start; after recreation the FragmentManager has
                // already restored the previous contents of the container.
                if (savedInstanceState == null) {
                    Fragment homeFragment = new HomeFragment();
                    getFragmentManager().beginTransaction().replace(R.id.container_fragment, homeFragment).commit();
                }
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
        // Runs after every back-stack change to fit the toolbar to the fragment now on top. A
        // TopicsFragment gets the search menu, a clickable title with the breadcrumb arrow and a
        // rebuilt breadcrumb, HomeFragment gets an empty menu, and any other fragment loses the
        // arrow and keeps the end drawer locked. The title text is left as it is.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    Fragment fragmentById = getFragmentManager().findFragmentById(R.id.container_fragment);
                    if (fragmentById instanceof TopicsFragment) {
                        toolbar.getMenu().clear();
                        toolbar.inflateMenu(R.menu.menu_search);
                        textView.setClickable(true);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);
                        ((TopicsFragment) fragmentById).createBreadCrumb();
                    } else if (fragmentById instanceof HomeFragment) {
                        toolbar.getMenu().clear();
                    } else {
                        textView.setClickable(false);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    }
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }
        });


        // The search action closes this activity when an A-Z list opened with the "PopOnSearch"
        // extra is on top, which returns to whatever launched it; otherwise it starts
        // SearchActivity over this one.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.search1) {

                    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container_fragment);
                    boolean popOnSearch = getIntent().getBooleanExtra("PopOnSearch", false);

                    if (currentFragment instanceof AlphabetFragment && popOnSearch) {
                        finish();
                    } else {
                        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                        startActivity(intent);

                    }
                }

                // Every toolbar item click is reported as handled, including ids other than
                // search.
                return true;
            }
        });
    }

    /**
     * Works in two phases. First, the name of the top back-stack entry (the name given to
     * addToBackStack, or "" when the stack is empty) decides how the toolbar title and menu are
     * reset; this runs even when the press only closes a drawer. Then an open drawer is closed, or
     * else the press is routed: favorites and About entries are rebuilt, VideoPlayAbout,
     * TopicsFragment, CommonWebView and ContributorsWebView get their own internalBackpress, and
     * anything else pops one entry or falls back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        String tag;
        int entryCount = getFragmentManager().getBackStackEntryCount();
        if (entryCount >= 1) {
            FragmentManager.BackStackEntry backStackEntry = getFragmentManager().getBackStackEntryAt(entryCount - 1);
            tag = backStackEntry.getName();
        } else {
            tag = "";
        }

        // An entry named "homeFragment2" returns straight to a fresh HomeFragment with an emptied
        // back stack and no new entry.
        if (tag.equals("homeFragment2")) {
            textView.setText("");
            toolbar.getMenu().clear();
            popAll();
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment()).commit();

        } else if (tag.equals("homeFragment")) {
            // Screens pushed as "homeFragment" have their title and menu cleared here; the actual
            // pop happens in the second phase.
            textView.setText("");
            toolbar.getMenu().clear();

        } else if (tag.equals("sectionFragment")) {
            // The sections and favorites below only restore the search menu here; their popping is
            // done in the second phase.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("chapterFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("topicFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("favorites")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("favoriteMedicalFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("resourceFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("calculator")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("favoriteCalculatorFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("favoriteResourceFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("favoriteNewsFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("labValuesFragment") || tag.equals("newsFragment") || tag.equals("resourceCaseStudiesFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("figureResFragment") || tag.equals("imageResFragment") || tag.equals("resourceQuizFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else if (tag.equals("tableResFragment") || tag.equals("imageResFragment") || tag.equals("resourceQuizFragment")) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_search);

        } else {
            // Any other name, including "" for an empty stack, clears the title and arrow and
            // restores the search menu.
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getMenu().clear();
            if (!(tag.equals("homeFragment"))) {
                toolbar.inflateMenu(R.menu.menu_search);
            }
        }
        // An open drawer takes the press, the start side first, so no navigation happens while
        // either drawer is open.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);

        } else {

            final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container_fragment);
            // Leaving video playback hides the video block layout of the statically held
            // VideoFragment instance, when there is one.
            if (currentFragment instanceof VideoPlayFragment){
                if (VideoFragment.getVideoFragm() != null)
                    VideoFragment.getVideoFragm().mVideoBlockLayout.setVisibility(View.GONE);
            }

            // Back on the favorites hub rebuilds it from an empty stack. Example: with countValue
            // 3 while "medicalTopicName_shortcuts" now holds 2 names, the cached next bundle is
            // dropped. FavoritesFragment then returns, with nextFragment as its argument, under a
            // "homeFragment" entry, and a later Back on it takes the plain pop path.
            if (tag.equals("favorites")) {
                List<String> strings = mStore.getListString("medicalTopicName_shortcuts");
                if (getCountValue() != strings.size()) {
                    FavoritesFragment.setNextBundle(null);
                }

                // Cleared first so that popAll below really empties the stack instead of being
                // skipped.
                setAboutStop(false);
                popAll();

                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", getNextFragment());
                FavoritesFragment fragment = new FavoritesFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "FavoriteFragment").addToBackStack("homeFragment").commit();

            } else if (tag.equals("favoriteMedicalFragment")) {
                // The same size check as for the hub, here against the list of favorite medical
                // topics.
                List<String> strings = mStore.getListString("medicalTopicName_fav");
                if (getCountValue() != strings.size()) {
                    FavMedicaltopicsFragment.setBundle(null);
                }
                // Two pops remove the top two entries, then the list fragment is added back under
                // a "favorites" entry, so the next Back reaches the hub branch above. popBackStack
                // and commit are both queued and run in the order they are called.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();

                getFragmentManager().beginTransaction().add(R.id.container_fragment, new FavMedicaltopicsFragment(), "FavMedicalTopicFragment").addToBackStack("favorites").commit();


            } else if (tag.equals("favoriteResourceFragment")) {
                // Resources, calculators, videos and news below repeat the same size check, double
                // pop and re-add under "favorites", each with its own stored list key.
                List<String> strings = mStore.getListString("resourceTopicName_fav");
                if (getCountValue() != strings.size()) {
                    FavResourcesFragment.setBundle(null);
                }
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();

                getFragmentManager().beginTransaction().add(R.id.container_fragment, new FavResourcesFragment(), "FavResourcesFragment").addToBackStack("favorites").commit();

            } else if (tag.equals("favoriteCalculatorFragment")) {
                List<String> strings = mStore.getListString("calculatorsTopicName_fav");
                if (getCountValue() != strings.size()) {
                    FavCalculatorsFragment.setBundle(null);
                }
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();

                getFragmentManager().beginTransaction().add(R.id.container_fragment, new FavCalculatorsFragment(), "FavCalculatorsFragment").addToBackStack("favorites").commit();

            } else if (tag.equals("favoriteVideoFragment")) {
                List<String> strings = mStore.getListString("videosTopicName_fav");
                if (getCountValue() != strings.size()) {
                    FavVideosFragment.setBundle(null);
                }
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();

                getFragmentManager().beginTransaction().add(R.id.container_fragment, new FavVideosFragment(), "FavVideosFragment").addToBackStack("favorites").commit();

            } else if (tag.equals("favoriteNewsFragment")) {
                List<String> strings = mStore.getListString("newsTopicName_fav");
                if (getCountValue() != strings.size()) {
                    FavNewsFragment.setBundle(null);
                }
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();

                getFragmentManager().beginTransaction().add(R.id.container_fragment, new FavNewsFragment(), "FavNewsFragment").addToBackStack("favorites").commit();
            } else if (tag.equals("AboutHome")) {

                // Back on an About sub-screen: popAll(count - 1) pops from count down to count -
                // 1, which is always two entries, so 3 entries leave 1. A fresh AboutHomeFragment
                // then replaces the container under a "homeFragment" entry.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    popAll(getFragmentManager().getBackStackEntryCount() - 1);
                }
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", getNextFragment());

                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("homeFragment").commit();

            } else if ("VideoPlayAbout".equals(tag)) {
                ((AboutHomeFragment) currentFragment).internalBackpress();
            } else if (currentFragment instanceof TopicsFragment) {
                ((TopicsFragment) currentFragment).internalBackpress();
            } else if (currentFragment instanceof CommonWebView) {
                ((CommonWebView) currentFragment).internalBackpress();
            } else if (currentFragment instanceof ContributorsWebView) {
                ((ContributorsWebView) currentFragment).internalBackpress();
            } else {
                // Default path: one entry is popped, and the breadcrumb arrow is cleared unless a
                // topic entry is being left. With an empty stack the activity's normal Back
                // applies, which finishes it.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();

                    if (!tag.equals("topicFragment")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        textView.setClickable(false);
                    }
                } else {

                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Empties the back stack by queueing one popBackStack for each entry counted at the start; the
     * pops run later, so the count is not read again inside the loop. Example: 3 entries queue 3
     * pops. When aboutStop is set, the call only clears that flag and pops nothing.
     */
    private void popAll() {
        if (isAboutStop()) {
            setAboutStop(false);
        } else {
            int entryCount = getFragmentManager().getBackStackEntryCount();

            while (entryCount >= 1) {
                getFragmentManager().getBackStackEntryAt(entryCount - 1).getName();

                getFragmentManager().popBackStack();

                entryCount--;
            }
        }
    }

    /**
     * Queues pops while a local copy of the count is at least entryCount, which gives count -
     * entryCount + 1 pops. Example: 4 entries with entryCount 2 pop at 4, 3 and 2, leaving 1.
     */
    private void popAll(int entryCount) {
        int e = getFragmentManager().getBackStackEntryCount();

        while ((e >= entryCount)) {
            getFragmentManager().popBackStack();
            e--;
        }
    }

    /**
     * Each drawer pick starts from a clean slate: the back stack is emptied (unless aboutStop is
     * set), the cached favorites bundles and the hub's next fragment are cleared, and the end
     * drawer is locked. The chosen section's name goes into the "Home" store key. Most sections
     * replace the container and push a "homeFragment" entry; FAQ, sync and other languages are
     * added over the current view instead, and Home gets no entry. The drawer always closes, and
     * returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        popAll();
        FavoritesFragment.setNextBundle(null);
        FavCalculatorsFragment.setBundle(null);
        FavMedicaltopicsFragment.setBundle(null);
        FavVideosFragment.setBundle(null);
        FavResourcesFragment.setBundle(null);
        FavNewsFragment.setBundle(null);
        FavoritesFragment.setNextFragment(null);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        if (id == R.id.nav_home) {
            mStore.setString("Home", "HomePage");
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new HomeFragment(), "HomeFragment").commit();

        } else if (id == R.id.nav_med_topics) {
            mStore.setString("Home", "MedicalTopics");
            SectionFragment fragment = new SectionFragment();
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "SectionFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_videos) {
            mStore.setString("Home", "Videos");
            VideoFragment fragment = new VideoFragment();
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "VideoFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_calculators) {
            mStore.setString("Home", "Calculator");
            CalculatorsFragment fragment = new CalculatorsFragment();
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "CalculatorsFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_resources) {
            mStore.setString("Home", "Resources");

            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new ResourceFragment(), "ResourceFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_news) {
            mStore.setString("Home", "News");
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new NewsFragment(), "NewsFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_favorites) {
            mStore.setString("Home", "Favorites");
            Bundle bundle = new Bundle();
            // From the drawer the hub always opens with no remembered sub-screen, unlike the Back
            // path, which passes getNextFragment().
            bundle.putString("nextFragment", "");
            FavoritesFragment fragment = new FavoritesFragment();
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment, "FavoriteFragment").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_about) {
            mStore.setString("Home", "About");
            toolbar.getMenu().clear();
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", getNextFragment());

            AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
            aboutHomeFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_aboutFAQ) {
            mStore.setString("Home", "FAQ");

            toolbar.getMenu().clear();

            getFragmentManager().beginTransaction().add(R.id.container_fragment, new FAQFragment(), "FAQ").addToBackStack("homeFragment").commit();

        } else if (id == R.id.nav_sync) {
            mStore.setString("Home", "SyncNow");

            toolbar.getMenu().clear();

            getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_other_languages) {
            mStore.setString("Home", "AppsList");
            toolbar.getMenu().clear();

            getFragmentManager().beginTransaction().add(R.id.container_fragment, new AppListFragement(), "AppsList").addToBackStack("homeFragment").commit();
        } else if (id == R.id.nav_pearl) {
            toolbar.getMenu().clear();
            File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!root.exists())
                getFragmentManager().popBackStack();
            File json = new File(root.getAbsolutePath(), "Json");
            File jsonFile = new File(json.getAbsolutePath(), "Pearls.json");

            if (jsonFile.exists()) {
                pearldialogcall(null);
            } else {
                Toast.makeText(this, R.string.pearls_update_message, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_contentSettings) {
            mStore.setString("Home", "Settings");
            toolbar.getMenu().clear();

            getFragmentManager().beginTransaction().replace(R.id.container_fragment, new SettingFragment(), "Settings").addToBackStack("homeFragment").commit();

        } else if (id == R.id.rate_app) {
            // Goes straight to the leave-the-app confirmation without the rating prompt; its
            // answers still update the same rating counters.
            confirmationDialogPlayStore();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The options menu stays empty only while HomeFragment is in the container; any other
     * fragment, or none, gets the search menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container_fragment);

        if (currentFragment instanceof HomeFragment)
            return true;
        else
            getMenuInflater().inflate(R.menu.menu_search, menu);

        return true;
    }

    /**
     * Called for each fragment attached to this activity. The fragment's tag becomes nextFragment,
     * the title is made plain and the menu is cleared, and then the search menu is added unless
     * the fragment is a visible HomeFragment. Fragments restored during super.onCreate attach
     * before the toolbar fields are set; the exception this raises is logged and onCreate goes on.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        try {
            setNextFragment(fragment.getTag());
            textView.setClickable(false);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getMenu().clear();

            if (!(fragment instanceof HomeFragment) || (fragment instanceof HomeFragment && !fragment.isVisible())) {
                toolbar.inflateMenu(R.menu.menu_search);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Runs after onCreate and on every return to the activity. A pending offline-images notice
     * takes priority over the pearl check, and after either of them the toolbar is fitted to the
     * fragment on top.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The stored flag stays true until the notice's OK button clears it; sample_flag keeps
        // this instance from opening the notice twice.
        boolean isOpen = mStore.getBoolean("store_images_offline_diloag");

        if (isOpen) {
            if (sample_flag == 1) {
                sample_flag = 2;
                createDialogImageOffline();
            }
        } else {
                String lastShownPearlData = mStore.getString(LAST_SHOWN_PEARL_DAY);
                toShow = StorageUtil.getInstance(getApplicationContext()).getBoolean(SHOW_PEARL_OF_THE_DAY, false);
                // The key holds only the month and day, two digits each, so the pearl opens by
                // itself only when LAST_SHOWN_PEARL_DAY holds a different key.
                final String today = dateFormat.format(new Date());
                if (toShow) {
                    if (!lastShownPearlData.equals(today)) {
                        pearldialogcall(today);
                    }
                }

        }

        try {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            final Fragment fCurrentFragment = getFragmentManager().findFragmentById(R.id.container_fragment);

            // With a topic on top, the title becomes the breadcrumb button and the end drawer is
            // unlocked. The menu and breadcrumb are built again 150 ms later through a Handler on
            // the main thread, after the current resume pass has finished.
            if (fCurrentFragment instanceof TopicsFragment) {
                textView.setClickable(true);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.getMenu().clear();
                        textView.setClickable(true);
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.breadcrumb_arrow, 0);
                        toolbar.inflateMenu(R.menu.menu_search);
                        ((TopicsFragment) fCurrentFragment).createBreadCrumb();
                    }
                }, 150);
            } else if (fCurrentFragment instanceof HomeFragment) {
                toolbar.getMenu().clear();
            } else {
                // The detail screens below get the search menu built again after the same 150 ms
                // delay; every fragment that is neither a topic nor Home then gets a plain title
                // and a locked end drawer.
                if (fCurrentFragment instanceof VideoPlayFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);

                } else if (fCurrentFragment instanceof CalculatorWebViewFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof ResourceTableDetail) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof ResourceImageDetail) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                } else if (fCurrentFragment instanceof AlphabetFragment) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.getMenu().clear();
                            toolbar.inflateMenu(R.menu.menu_search);
                        }
                    }, 150);
                }
                textView.setClickable(false);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
            }

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    /**
     * Non-cancelable notice about offline images. OK clears the stored flag for good and then runs
     * the daily pearl check itself, because onResume skipped that check while the notice was
     * pending; here a missing preference counts as on.
     */
    private void createDialogImageOffline() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dialog_image_offline)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mStore.setBoolean("store_images_offline_diloag", false);
                        final String lastShownPearlData = mStore.getString(LAST_SHOWN_PEARL_DAY);
                        final String today = dateFormat.format(new Date());
                        boolean showPearlOfTheDay = mStore.getBoolean(SHOW_PEARL_OF_THE_DAY, true);
                        if (showPearlOfTheDay) {
                            if(!lastShownPearlData.equals(today)) {
                                pearldialogcall(today);
                            }
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Starts a new PearlsAsyncTask on each call; a null day tells the task to compute today's key
     * in the background.
     */
    private void pearldialogcall(String today) {
        PearlsAsyncTask pearlsAsyncTask = new PearlsAsyncTask(today, this);
        pearlsAsyncTask.execute();
    }

    /**
     * Reached from the task's onPostExecute, so it checks again that the activity is alive before
     * building a dialog. The text views are looked up after show() because the custom layout is
     * inflated only when the dialog is shown. Recording the day after showing is what stops the
     * automatic check from showing it again.
     */
    private void showPearlOfTheDay(final String today, final Pearl pearlObject) {
        if (!this.isFinishing() && !this.isDestroyed()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setView(R.layout.dialog_pearl_of_the_day)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Learn more opens the pearl's topic over the current screen and
                            // records an analytics event with the pearl's title.
                            goToTopicsPage(pearlObject);
                            AnalyticsUtils.getInstance().postEvents(getApplicationContext(), "Pearl_Learn_More", AnalyticsUtils.getInstance().getTitle(pearlObject.getTitle()), "", "");
                        }
                    }).show();

            ((TextView) dialog.findViewById(R.id.content_text)).setText(pearlObject.getText());
            ((TextView) dialog.findViewById(R.id.content_title)).setText(pearlObject.getTitle());
            mStore.setString(LAST_SHOWN_PEARL_DAY, today);
        }
    }

    private void showPearlSettingsDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.pearl_of_the_day_settings)
                .setPositiveButton(R.string.no_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mStore.setBoolean(SHOW_PEARL_OF_THE_DAY, false);

                        AnalyticsUtils.getInstance().postEvents(getApplicationContext(), "Pearl_Disabled", "", "", "");
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mStore.setBoolean(SHOW_PEARL_OF_THE_DAY, true);
                        AnalyticsUtils.getInstance().postEvents(getApplicationContext(), "Pearl_Enabled", "", "", "");
                    }
                })
                .show();
    }

    /**
     * Passes the pearl's title and id both as fragment arguments and as the "topicName" and
     * "topicId" store values, then adds the topic over the current screen under a "learn_more"
     * entry, whose Back is handled by TopicsFragment.internalBackpress. A commit after the state
     * has been saved throws; that exception is printed and nothing opens.
     */
    private void goToTopicsPage(Pearl pearlObject) {
        TopicsFragment fragment = new TopicsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topicName", pearlObject.getTitle());
        bundle.putString("topicId", pearlObject.getId());
        StorageUtil.getInstance(getApplicationContext()).setString("topicName", pearlObject.getTitle());
        StorageUtil.getInstance(getApplicationContext()).setString("topicId", pearlObject.getId());
        fragment.setArguments(bundle);
        try {
            getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "TopicFragment").addToBackStack("learn_more").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole text file with FileReader's default charset and appends "\n" after every line,
     * so a last line without a newline gains one and "\r\n" endings become "\n". An empty file
     * gives "". The reader is closed in finally even when reading fails.
     */
    public static String readFile(String filePath) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String line = reader.readLine();

            while (line != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
                line = reader.readLine();
            }
            return stringBuilder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * The same line-by-line read as readFile, but from a stream; closing the reader also closes
     * the stream that was passed in.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private void openContentSettingsDialog(String content) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(content)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
                    Boolean aBoolean = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
                    if (aBoolean) {
                        mStore.setBoolean("ContentSettings", true);
                        mStore.setString("ImageDefault", "ImagesFigureOnly");
                        Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                        startActivity(intent);
                        finish();
                        AnalyticsUtils.getInstance().postEvents(getApplicationContext(), "Full_Content", "", "", "");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                    }

                } else if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") || mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                    AnalyticsUtils.getInstance().postEvents(getApplicationContext(), "Minimum_Content", "", "", "");
                    getUserOperationMethod();

                } else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")) {
                    getUserOperationMethod();
                }

                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete removes a
     * directory only when it is empty. A null argument does nothing, and failed deletions are
     * ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

    /**
     * Switches the app to online images: the local images folder under the downloaded content is
     * deleted, "ImageDefault" becomes "ImagesOnline", the app detail JS file is rewritten with the
     * "Min" option and "ContentSettings" is cleared. With a network, the choice is first sent to
     * the server with the device's ANDROID_ID and the local switch happens in onResponse; without
     * one, the same switch is done locally only.
     */
    @SuppressLint("HardwareIds")
    void getUserOperationMethod() {
        if (application.isNetworkAvailable()) {

            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<Boolean> userOperationCall = new RetrofitRestClient().urlInfoRetrofit("https://api.example/").getUserOperationResponse("manuals/v1/setuseroption", "professional", "fr", "MSD", android_id, "Min", "Android");
            // onResponse runs for every HTTP reply whatever its status, so any answer leads to the
            // local switch; onFailure, when no reply arrives at all, only shows a toast and keeps
            // the images.
            userOperationCall.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    try {
                        File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        if (!root.exists())
                            getFragmentManager().popBackStack();
                        // The images folder sits at "~/media/manual/professional/images" under the
                        // content root.
                        File absolutePath = new File(root.getAbsolutePath(),"~");
                        File media = new File(absolutePath.getAbsolutePath(),"media");
                        File manual = new File(media.getAbsolutePath(),"manual");
                        File professional = new File(manual.getAbsolutePath(),"professional");

                        File images = new File(professional.getAbsolutePath(),"images");

                        deleteRecursive(images);

                        mStore.setString("ImageDefault", "ImagesOnline");
                        mStore.setString("appDetailText", "\"Min\"");
                        FileUtils.appDetailjsFileCreation(getApplicationContext());
                        mStore.setBoolean("ContentSettings", false);
                        Toast.makeText(getApplicationContext(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {

                    Toast.makeText(HomeActivity.this.getApplicationContext(), "We could not process your request now.\n Please try again later", Toast.LENGTH_SHORT).show();

                }
            });
        } else {
            try {
                File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                if (!root.exists())
                    getFragmentManager().popBackStack();
                File absolutePath = new File(root.getAbsolutePath(),"~");
                File media = new File(absolutePath.getAbsolutePath(),"media");
                File manual = new File(media.getAbsolutePath(),"manual");
                File professional = new File(manual.getAbsolutePath(),"professional");

                File images = new File(professional.getAbsolutePath(),"images");

                deleteRecursive(images);

                mStore.setString("ImageDefault", "ImagesOnline");
                mStore.setString("appDetailText", "\"Min\"");
                FileUtils.appDetailjsFileCreation(getApplicationContext());
                mStore.setBoolean("ContentSettings", false);
                Toast.makeText(getApplicationContext(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether to show the sync reminder. After one cancel ("app_cancel" is "isFirstTime"),
     * it returns once 7 or more days have passed since the stored cancel day. Otherwise
     * "LastUpdatedDate", stored as yyyyMMdd, is rewritten as dd/MM/yyyy, and the reminder shows
     * once 180 or more days have passed, but only while "app_cancel" is "". A second cancel leaves
     * "isSecondTime", which neither rule accepts. Parse errors are printed and no dialog opens.
     */
    private void getSyncNowAppFlag() {
        try {
            if (StorageUtil.getInstance(getApplicationContext()).getString("app_cancel") != null && StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase("isFirstTime")) {
                String savedSyncDate = StorageUtil.getInstance(getApplicationContext()).getString("app_cancel_date");
                String reOpenDate = sdf.format(new Date());
                int noOfDays = getNumberOfDays(reOpenDate, savedSyncDate);
                if (noOfDays >= 7) {
                    syncdateAlertDialog();
                }
            } else {
                String date = mStore.getString("LastUpdatedDate");
                SimpleDateFormat spf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date newDate = spf.parse(date);
                spf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String finalDateString = spf.format(newDate);
                String reOpenDate = sdf.format(new Date());
                int noOfDays = getNumberOfDays(reOpenDate, finalDateString);
                if (noOfDays >= 180 && StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase("")) {
                    syncdateAlertDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable sync reminder. Proceed adds 2 to the rating prompt counter, resets
     * "app_cancel" to "" so the 180-day rule applies again, and adds SyncNowFragment over the
     * current screen. Cancel moves "app_cancel" from any other value to "isFirstTime" with today's
     * date for the 7-day retry, or from "isFirstTime" to "isSecondTime" with the date cleared.
     */
    private void syncdateAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.syncnow_popup_dialog);
                alertDialog.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 2));
                        mStore.setString("Home", "SyncNow");
                        StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "");
                        toolbar.getMenu().clear();
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, new SyncNowFragment(), "SyncNow").addToBackStack("homeFragment").commit();
                    }
                });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StorageUtil.getInstance(getApplicationContext()).getString("app_cancel").equalsIgnoreCase("isFirstTime")) {
                    StorageUtil.getInstance(getApplicationContext()).setString("app_cancel_date", null);
                    StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "isSecondTime");
                    dialog.dismiss();
                } else {
                    StorageUtil.getInstance(getApplicationContext()).setString("app_cancel", "isFirstTime");
                    String reOpenDate = sdf.format(new Date());
                    StorageUtil.getInstance(getApplicationContext()).setString("app_cancel_date", reOpenDate);
                    dialog.dismiss();
                }

            }
        });
        alertDialog.create().show();
    }

    /**
     * Counts opens and days for the rating prompt. "app_open_count" grows by one per onCreate
     * until it reaches 11, then stays there. On the first run today's date is stored as
     * "app_open_date" and the day count stays 0, so the prompt cannot fire on that run. The flag,
     * the count and the days then go to flagCheckCallDialog.
     */
    private void getRateAppFlag() {
        int flag = StorageUtil.getInstance(getApplicationContext()).getInt("rate_the_app_flag");
        dialogOpenCount = StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count");
        if (StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count") < 11)
            StorageUtil.getInstance(getApplicationContext()).setInt("app_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count") + 1));

        int openCount = StorageUtil.getInstance(getApplicationContext()).getInt("app_open_count");
        String firstAppOpenDate = StorageUtil.getInstance(getApplicationContext()).getString("app_open_date");
        int noOfDays = 0;
        if (firstAppOpenDate.equalsIgnoreCase("")) {
            String reOpenDate = sdf.format(new Date());
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", reOpenDate);

        } else {
            String reOpenDate = sdf.format(new Date());
            noOfDays = getNumberOfDays(reOpenDate, firstAppOpenDate);
        }
        flagCheckCallDialog(flag, openCount, noOfDays, firstAppOpenDate);
    }

    /**
     * Chooses the rating prompt by the stored flag, and only while dialogOpenCount is 3 or less.
     * Flag 0 (never answered) needs at least 10 opens and 14 days since the first open, and adds 1
     * to the counter when it shows. Flag 1 (Later or No thanks) waits 29 days and flag 2 (Dismiss)
     * waits 366, both counted from the date updatePreferences reset. Example: counter 0, the
     * prompt shows (1), then Yes in the store confirmation adds 4, giving 5, so the prompt never
     * passes the check again.
     */
    private void flagCheckCallDialog(int flag, int openCount, int noOfDays, String dateBefore) {
        if (dialogOpenCount <= 3) {
            if (flag == 0) {
                if (openCount >= 10 && noOfDays >= 14) {
                    ratingAlertDialog();
                    StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1));
                }
            } else if (flag == 1) {
                if (noOfDays >= 29) {
                    ratingAlertDialog();
                }
            } else if (flag == 2) {
                if (noOfDays >= 366) {
                    ratingAlertDialog();
                }
            }
        }
    }

    /**
     * Parses both dd/MM/yyyy strings with sdf and converts the millisecond difference to whole
     * days, dropping any part of a day; a first date 20 days after the second gives 20, and the
     * reverse order gives a negative count. A null or unparsable string is logged and gives 0,
     * which meets none of the prompt thresholds.
     */
    private int getNumberOfDays(String reOpenDate, String firstAppOpenDate) {
        int noOfDays = 0;
        try {
            Date date1 = sdf.parse(reOpenDate);
            Date date2 = sdf.parse(firstAppOpenDate);
            long diff = date1.getTime() - date2.getTime();
            noOfDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.d("EXCEPTION", e.toString());
        }
        return noOfDays;
    }

    /**
     * Non-cancelable rating prompt with three answers. Rate now, when online, opens the
     * leave-the-app confirmation; offline, a new copy is built from the same builder and shown
     * with a toast, because pressing the button dismisses the current one. Later sets flag 1 and
     * Dismiss sets flag 2; both add 1 to the counter and restart the day count from today.
     */
    private void ratingAlertDialog() {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getString(R.string.title_rate_the_app));
                alertDialog.setMessage(R.string.msg_rate_the_app);
                alertDialog.setPositiveButton(R.string.action_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Boolean aBoolean = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
                        if (aBoolean) {
                            dialog.dismiss();
                            confirmationDialogPlayStore();
                        } else {
                            alertDialog.create().show();
                            Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.action_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1));
                        updatePreferences(1);
                    }
                });
                alertDialog.setNeutralButton(R.string.action_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1));
                        updatePreferences(2);

                    }
                });
                alertDialog.create().show();

    }

    /**
     * Confirmation before opening the store page. No thanks sets flag 1, restarts the day count
     * and adds 1 to the counter. Yes, when online, launches the store and adds 4, which takes any
     * counter above the limit of 3 and so stops the prompt; offline, a new copy is shown with a
     * toast.
     */
    private void confirmationDialogPlayStore() {
        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setMessage(R.string.proceed_outside_app);
        mAlertDialog.setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updatePreferences(1);
                StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 1));

            }
        });
        mAlertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Boolean aBoolean = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
                if (aBoolean) {
                    dialog.dismiss();

                    launchMarket();
                    StorageUtil.getInstance(getApplicationContext()).setInt("dilog_open_count", (StorageUtil.getInstance(getApplicationContext()).getInt("dilog_open_count") + 4));
                } else {
                    mAlertDialog.create().show();
                    Toast.makeText(getApplicationContext(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
                }
            }
        }).show();

    }

    /**
     * Opens this app's own page through a market: URI built from the package name; if no installed
     * app handles the URI, the exception is logged and nothing else happens.
     */
    private void launchMarket() {
        try {
            String appPackageName = getPackageName();
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Log.d("EXCEPTION", e.toString());
        }
    }

    /**
     * Stores the answer flag and resets "app_open_date" to today, so later day counts start from
     * this answer; flag 0 would also reset the open count. The callers here pass 1 or 2.
     */
    private void updatePreferences(int i) {
        StorageUtil.getInstance(getApplicationContext()).setInt("rate_the_app_flag", i);
        String reOpenDate = sdf.format(new Date());
        if (i == 0) {
            StorageUtil.getInstance(getApplicationContext()).setInt("app_open_count", 0);
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", reOpenDate);

        } else if (i == 1) {
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", reOpenDate);
        } else if (i == 2) {
            StorageUtil.getInstance(getApplicationContext()).setString("app_open_date", reOpenDate);
        }
    }

    /**
     * Shows a non-cancelable confirmation and opens the URL with an ACTION_VIEW intent only on
     * Proceed.
     */
    private void openBrowser(final String url) {


                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.proceed_outside_app)
                        .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        dialog.dismiss();

                    }

                }).show();



    }

    /**
     * Writes the system night-mode state, not the stored "dark_mode" preference, to the shared JS
     * through FileUtils; onCreate calls it before any layout or fragment exists.
     */
    private void updateDarkThemeInJs() {
        boolean isDarkTheme = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        FileUtils.updateDarkThemeInJs(isDarkTheme);
    }

    /**
     * Loads the pearl off the main thread. Because it is a static nested class holding a
     * WeakReference, the task keeps no strong reference to the activity, so a closed activity can
     * be collected while the file is being read.
     */
    private static class PearlsAsyncTask extends AsyncTask<Void, Void, Pearl> {
        WeakReference<HomeActivity> activity;
        /**
         * Day key to match; it is null until doInBackground fills it with today's key, and
         * onPostExecute then hands that same value to showPearlOfTheDay.
         */
        String today;


        PearlsAsyncTask(String today, HomeActivity homeActivity) {
            this.activity = new WeakReference<>(homeActivity);
            this.today = today;
        }

        /**
         * Parses Pearls.json into a list with Gson and returns the first pearl whose date matches
         * the day key. It returns null when no pearl matches or when opening, parsing or reading a
         * date fails.
         */
        @Override
        protected Pearl doInBackground(Void... voids) {
            String jsonPath;
            File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            File json = new File(root.getAbsolutePath(), "Json");
            File jsonFile = new File(json.getAbsolutePath(), "Pearls.json");

            jsonPath = jsonFile.getAbsolutePath();
            Pearl pearl;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(jsonPath));
                Type listType = new TypeToken<ArrayList<Pearl>>() {
                }.getType();
                Gson gson = new Gson();
                List<Pearl> pearlsList = gson.fromJson(br, listType);

                // A null day comes from the drawer's manual request and is filled here, so
                // onPostExecute records today as the day shown.
                if (today == null)
                    today = new SimpleDateFormat("MM-dd").format(new Date());


                // Compare the month-day part of each pearl's date with the requested day
                for (int i = 0; i < pearlsList.size(); i++) {
                    pearl = pearlsList.get(i);
                    // Characters 5 to 9 of each pearl's date are compared with the "MM-dd" key, so
                    // every date must carry month and day at that position, for example after a
                    // four-digit year and a separator. A date shorter than 10 characters throws
                    // StringIndexOutOfBoundsException, which the catch below handles.
                    String pearlDate = pearl.getDate().substring(5, 10);
                    if (pearlDate.equals(today)) {
                        return pearl;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed whether a pearl was found, the loop ended with no match or
                // an exception was caught.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and shows nothing when the activity is gone or finishing, or
         * when no pearl matched the day.
         */
        @Override
        protected void onPostExecute(Pearl pearl) {
            HomeActivity homeActivity = activity.get();
            if (homeActivity != null && !homeActivity.isFinishing() && !homeActivity.isDestroyed() &&
                    pearl != null) {
                homeActivity.showPearlOfTheDay(today, pearl);
            }
        }
    }

}
