/*
 * Shows the medical topics screen: a list of sections parsed from a JSON file under the app files
 * directory, and an overlay of recently opened topics read from the database. Tapping a section
 * opens the chapters screen, tapping a recent topic opens the topic screen, and the icon with id
 * mIvLcAbout opens the about screen. Section and about taps record a pending destination in
 * nextFragment and nextFragmentBundle, which the forward arrow reuses to open that screen again.
 * The toolbar title is captured in onAttach and restored in onDetach from the "Home" value in
 * StorageUtil. Most failures during setup and title handling are caught and logged instead of
 * propagated.
 */
package com.mivonia.professionalFrench.ui.medicaltopics;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.RecentTopic;
import com.mivonia.professionalFrench.model.SectionResponse;
import com.mivonia.professionalFrench.model.Sections;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.RecentTopicAdapter;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.SectionsAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Description: This Class contains list of sections(list of chapters), the list of recent topics and navigation to other
 * fragments.
 */

@SuppressWarnings("deprecation")
public class SectionFragment extends BaseFragment {

    /**
     * Forward arrow. Both click handlers that record a destination make it visible, so the user
     * can reopen the last section or about screen.
     */
    private ImageView ivBmNext;
    private TextView sectionTextView;
    private StorageUtil mStore;
    private SectionsAdapter mAdapter;
    /**
     * Toolbar text captured in onAttach before this screen retitles it. It stays empty if the
     * toolbar view or its text could not be read.
     */
    private String sectionParentTitle = "";
    /**
     * Arguments for the forward arrow. They are set only with a "Section" destination and reset to
     * null when the about screen is chosen.
     */
    private Bundle nextFragmentBundle = null;
    /**
     * Pending forward destination: "Section", "AboutHomeFragment", or empty. While it is empty the
     * forward arrow does nothing.
     */
    private String nextFragment = "";
    /**
     * Static, so it is shared by every instance and outlives any single fragment. In this file it
     * is only reached through the two accessors below.
     */
    private static Bundle nextTopicBundle = null;
    private List<RecentTopic> recentTopics;
    private RecyclerView recyclerViewRecentTopics;
    RecentTopicAdapter recentTopicAdapter;
    private TextView overlayCloseText;
    private RelativeLayout overlayLayout;
    private TextView tv1;

    public static Bundle getNextTopicBundle() {
        return nextTopicBundle;
    }

    public static void setNextTopicBundle(Bundle bundle) {
        nextTopicBundle = bundle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_medical_topics, container, false);
        ImageView ivLcAbout = mView.findViewById(R.id.mIvLcAbout);
        ListView medicalList = mView.findViewById(R.id.medical_list);
        ivBmNext = mView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mView.findViewById(R.id.mIvBmbPrevious);
        // Uses the application context so the stored reference does not hold the activity.
        // onDetach reads this field; if the view was never created, the resulting exception is
        // caught there.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        tv1 = mView.findViewById(R.id.tv1);

        // The label color follows the stored dark_mode flag: white in dark mode, otherwise the
        // bottom bar color.
        if (StorageUtil.getInstance(getActivity()).getBoolean("dark_mode")) {
            tv1.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv1.setTextColor(getResources().getColor(R.color.bottomBarColor));
        }

        overlayLayout = mView.findViewById(R.id.overlayLayout);
        overlayCloseText = mView.findViewById(R.id.overlayTextView);
        recyclerViewRecentTopics = mView.findViewById(R.id.overlayRecyclerView);
        // The overlay is shown at first and then corrected once the recent list is known to be
        // empty or not.
        overlayLayout.setVisibility(View.VISIBLE);

        recentTopics = new ArrayList<>();
        DbHelper dbHelper = new DbHelper(getActivity());
        recentTopics = dbHelper.getRecentTopicData();
        // The LinkedHashSet drops repeated entries (as judged by RecentTopic equality) and keeps
        // each one's first position; the reverse then flips the database order. Example: [A, B, A,
        // C] becomes [A, B, C], then [C, B, A].
        Set<RecentTopic> set = new LinkedHashSet<>(recentTopics);
        recentTopics = new ArrayList<>(set);
        Collections.reverse(recentTopics);
        recyclerViewRecentTopics.setLayoutManager(new LinearLayoutManager(getActivity()));

        recentTopicAdapter = new RecentTopicAdapter(recentTopics);

        // With no recent topics the whole overlay, including its clear control, is hidden.
        if (recentTopicAdapter.getItemCount() == 0) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
        }

        // A recent-topic tap puts chapter, section, topic name and topic id into the arguments. It
        // also writes the same four values to StorageUtil under the same keys.
        recentTopicAdapter.setOnItemClickListener(new RecentTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentTopic item) {
                TopicsFragment topicsFragment = new TopicsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("chapterName", item.getChapterName());
                bundle.putString("sectionName", item.getSectionName());
                bundle.putString("topicName", item.getTopicName());
                bundle.putString("topicId", item.getTopicID());
                StorageUtil.getInstance(getActivity()).setString("topicName", item.getTopicName());
                StorageUtil.getInstance(getActivity()).setString("sectionName", item.getSectionName());
                StorageUtil.getInstance(getActivity()).setString("chapterName", item.getChapterName());
                StorageUtil.getInstance(getActivity()).setString("topicId", item.getTopicID());

                topicsFragment.setArguments(bundle);
                // Uses the activity's platform FragmentManager and adds a back stack entry, so
                // Back returns to this list.
                getActivity().getFragmentManager().beginTransaction().replace(R.id.container_fragment, topicsFragment, "TopicFragment").addToBackStack("sectionFragment").commit();
            }
        });

        recyclerViewRecentTopics.setAdapter(recentTopicAdapter);

        overlayCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it closes only through the yes or no button.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.clear_recentTopics)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DbHelper dbHelper = new DbHelper(getActivity());
                                // Deletes the stored recent list and only hides the overlay. The
                                // adapter keeps its items until the view is created again and
                                // reloads from the database.
                                dbHelper.deleteRecentLIst();
                                overlayLayout.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });

        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bundle takes nextFragment before it is overwritten, so the about screen gets
                // the previous destination. Example: after a section tap it receives "Section"; on
                // a first tap it receives "".
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                // From now on the forward arrow reopens the about screen, and the section
                // arguments are discarded.
                nextFragment = "AboutHomeFragment";
                nextFragmentBundle = null;
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment,
                        "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        try {
            // The toolbar text view belongs to the activity layout, not to this fragment's view.
            sectionTextView = getActivity().findViewById(R.id.toolbartext);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        setAppBarText(R.string.medical_topics);

        List<Sections> sectionsLists = null;
        try {
            // If the content folder is missing, the back stack is popped but parsing is still
            // attempted. Any failure in reading or parsing is caught by the outer handler.
            File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }
            File fileJson = new File(file.getAbsolutePath(), "Json");
            File sectionJson = new File(fileJson.getAbsolutePath(), "sections.json");

            String sectionJsonResponse = HomeActivity.readFile(sectionJson.getAbsolutePath());
            Gson sectionGsonBuilder = new Gson();
            // An empty file result leaves the list without an adapter, so no sections are shown
            // and no item taps can occur.
            if (!sectionJsonResponse.equals("")) {
                // Gson maps the whole file onto SectionResponse, and its sections fill the list
                // adapter.
                SectionResponse sectionsResponse = sectionGsonBuilder.fromJson(sectionJsonResponse, SectionResponse.class);
                sectionsLists = sectionsResponse.getSections();
                try {

                    mAdapter = new SectionsAdapter(getActivity(), sectionsLists);
                    medicalList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
            }

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }


        medicalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The section id is sent under the key "chapterListResponse" and the section
                    // title under "sectionName".
                    String sectionId = ((Sections) mAdapter.getItem(position)).getSectionId();
                    Bundle sectionIdBundle = new Bundle();
                    sectionIdBundle.putString("chapterListResponse", sectionId);
                    sectionIdBundle.putString("sectionName", ((Sections) mAdapter.getItem(position)).getTitle());
                    nextFragment = "Section";
                    // The same arguments are kept so the forward arrow can open this section's
                    // chapters again.
                    nextFragmentBundle = sectionIdBundle;
                    ChaptersFragment chaptersFragment = new ChaptersFragment();
                    chaptersFragment.setArguments(sectionIdBundle);
                    // A list tap replaces this screen, whereas the forward arrow below adds the
                    // chapters screen through addFragment.
                    replaceFragment(chaptersFragment, "ChapterFragment", "sectionFragment");
                } catch (Exception e) {
                    Log.w("EXCEPTION", e);
                }
                // Runs after the try block, so the forward arrow appears even if building the
                // chapters screen failed.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        medicalList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the recorded destination. "Section" also requires saved arguments,
                // and any other value, including the initial empty one, does nothing.
                if (nextFragment.equals("Section")) {
                    if (nextFragmentBundle != null) {
                        ChaptersFragment chaptersFragment = new ChaptersFragment();
                        chaptersFragment.setArguments(nextFragmentBundle);
                        addFragment(chaptersFragment, "ChapterFragment", "sectionFragment");
                    }
                } else if (nextFragment.equals("AboutHomeFragment")) {

                    Bundle bundle = new Bundle();
                    // nextFragment already equals "AboutHomeFragment" here, so that is the value
                    // the about screen receives.
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment,
                            "AboutHomeFragment", "homeFragment1");
                    ivBmNext.setVisibility(View.VISIBLE);
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands Back to the activity, which pops whatever the back stack holds.
                getActivity().onBackPressed();
            }
        });

        return mView;
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // Re-fetches the toolbar and resets its title on every resume, because screens opened
            // from here may have changed it.
            sectionTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.medical_topics);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Runs before onCreateView, so the title read here is the one the previous screen set.
            sectionTextView = activity.findViewById(R.id.toolbartext);
            sectionParentTitle = sectionTextView.getText().toString();

        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches map the stored "Home" key to a title resource. They differ only when
            // no key matches: the first restores the captured title, and the second uses the
            // medical topics title. Example: Home = "News" gives news_commentary either way.
            if (!sectionParentTitle.equalsIgnoreCase("")  && !sectionParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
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
                }else {
                    // With no matching key, the title captured in onAttach is put back, for
                    // example a chapter title set before this screen opened.
                    setAppBarText(sectionParentTitle);
                }

            } else {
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
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                }else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                        // An empty capture or the about title is not restored; the medical topics
                        // title is used instead.
                        setAppBarText(getString(R.string.medical_topics));
                }
            }
        } catch (Exception e) {
            // Failures here, such as mStore never having been set, are printed and not rethrown.
            e.printStackTrace();
        }
    }
}
