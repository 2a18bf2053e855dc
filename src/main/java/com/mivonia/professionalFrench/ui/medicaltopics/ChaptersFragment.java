/*
 * Shows the chapters of one manual section as an expandable list, loaded from a JSON file on
 * device storage whose name comes from the fragment arguments. Chapters become the groups and
 * their topics the children; only one group stays expanded at a time. Tapping a topic, or a
 * chapter that has no topics, opens a TopicsFragment and remembers its arguments so the Next
 * button can open it again. The Previous button hands that bundle to SectionFragment before going
 * back. The toolbar title is read in onAttach, set to the section name in onCreateView and
 * onResume, and restored in onDetach from stored navigation keys.
 */
package com.mivonia.professionalFrench.ui.medicaltopics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.ExpandableChapterListAdapter;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChaptersFragment extends BaseFragment {

    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Chapters in file order; a group position is an index into this list.
     */
    private List<Chapters> listDataHeader;
    private TextView chapFragTextView;
    private StorageUtil chapFragStore;
    private String section;
    private String sectionName;
    /**
     * Toolbar text read in onAttach, before this fragment changes it, so onDetach can put it back.
     */
    private String chapFragParentTitle = "";
    /**
     * Title of the chapter to expand on open; null means no group is expanded at start.
     */
    private String chapterName = null;
    /**
     * Position of the one expanded group, or -1 when none has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set to "AboutHomeFragment" by the About button and reset to "" by a topic tap; it decides
     * what the Next button opens.
     */
    private String nextFragment = "";
    /**
     * Arguments of the last topic opened from here. Fields outlive the view, so when the view is
     * rebuilt after coming back this keeps the Next button working.
     */
    private Bundle nextFragmentBundle = null;
    private ImageView ivBmNext;
    Bundle saveInstance = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.expandable_listview, container, false);
        saveInstance = savedInstanceState;
        try {
            chapFragStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }

        expListView = view.findViewById(R.id.expand_list);
        ivBmNext = view.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = view.findViewById(R.id.mIvBmbPrevious);
        ImageView mIvLcAbout = view.findViewById(R.id.mIvLcAbout);
        chapFragTextView = getActivity().findViewById(R.id.toolbartext);

        try {
            // The "chapterListResponse" argument is the file name stem of the section's JSON file.
            section = getArguments().getString("chapterListResponse");
            sectionName = getArguments().getString("sectionName");
            chapterName = getArguments().getString("chapterName");

            setAppBarText(sectionName);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
        // The share title is built from the section name; if the argument was missing, sectionName
        // stays null here.
        chapFragStore.setString("SHARETITLE", sectionName + "- MSD Manuals Professional Edition");
        File file = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        if (!file.exists()) {

            // Without the content folder the fragment asks to be popped, but this method still
            // runs to the end.
            getFragmentManager().popBackStack();
        }
        File folder = new File(file.getAbsolutePath(), "Json");
        // Resolves to <files dir>/MSDProfessionalFR/Json/<section>.json.
        File jsonFile = new File(folder.getAbsolutePath(), section + ".json");

        String filePath = jsonFile.getAbsolutePath();
        // Stays empty if reading fails. Gson returns null for empty input, so the list is then
        // left without an adapter.
        String fileString = "";
        try {
            fileString = HomeActivity.readFile(filePath);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }

        Gson gson = new Gson();
        ChapterResponse chapterListResponse = gson.fromJson(fileString, ChapterResponse.class);
        if (chapterListResponse != null) {
            listDataHeader = chapterListResponse.getChapters();

            // Child lists are keyed by group position 0..n-1, in the same order as listDataHeader,
            // so the adapter can look them up by group index.
            HashMap<Integer, List<ChapterTopics>> listDataChild = new HashMap<Integer, List<ChapterTopics>>();

            int countVar = 0;
            for (Chapters chapter : listDataHeader) {
                List<ChapterTopics> topics = chapter.getTopics();
                // A chapter without a topics array gets an empty list, so it counts as having zero
                // children and the group click handler below treats it as a direct link.
                if (topics == null) {
                    topics = new ArrayList<ChapterTopics>();
                }
                listDataChild.put(countVar, topics);
                countVar++;
            }

            try {
                listAdapter = new ExpandableChapterListAdapter(getActivity(), listDataHeader, listDataChild);
                expListView.setAdapter(listAdapter);
            } catch (Exception ex) {
                Log.w("EXCEPTION", ex);
            }
        }


        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Expand the chapter passed in the arguments
        if (chapterName != null && listDataHeader != null) {
            // Finds the index of the chapter whose title matches; for example, if the third
            // chapter matches, the loop breaks with anchorPos = 2.
            int anchorPos = 0;
            for (Chapters ch : listDataHeader) {
                if (ch.getTitle().equals(chapterName)) {
                    break;
                }
                anchorPos++;
            }
            // Setting this before expanding lets the expand listener, if it fires, see the same
            // position and skip collapsing anything.
            lastExpandedPosition = anchorPos;
            expListView.expandGroup(anchorPos);
        }
        expListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                Chapters chapterReleation;
                // Only a chapter with no topics opens directly; a chapter with topics just expands
                // or collapses. The Chapters object is read from the tag on the tapped group view.
                if (listAdapter.getChildrenCount(groupPosition) == 0) {
                    if(v.getTag() != null){
                        chapterReleation = (Chapters) v.getTag();
                    }
                    else{
                        chapterReleation = null;
                    }
                    if (chapterReleation != null) {
                        final String chapterId = chapterReleation.getChapterId();
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chapterTopicResponse", chapterReleation);
                        bundle.putString("sectionId", section);
                        bundle.putString("sectionName", sectionName);
                        // Chapter name and id come from the adapter group at this position, while
                        // the topic fields reuse the tagged chapter, so a childless chapter is
                        // opened as its own topic.
                        bundle.putString("chapterName", ((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
                        bundle.putString("chapterId", ((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());
                        bundle.putString("topicName", chapterReleation.getTitle());
                        bundle.putString("topicId", chapterId);
                        nextFragmentBundle = bundle;
                        topicsFragment.setArguments(bundle);
                        // The same topic name and id are also kept in StorageUtil, apart from the
                        // bundle.
                        StorageUtil.getInstance(getActivity()).setString("topicName", chapterReleation.getTitle());
                        StorageUtil.getInstance(getActivity()).setString("topicId", chapterId);

                        try {
                            addFragment(topicsFragment, "ChapterFragment", "chapterFragment");
                        } catch (Exception ex) {
                            Log.w("EXCEPTION", ex);
                        }
                    }
                }
                // Returning false leaves the normal expand and collapse behaviour in place even
                // after navigating.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps a single group open: with group 1 expanded, expanding group 3 collapses 1
                // and records 3. The -1 check skips the collapse on the first expansion.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The ChapterTopics object is read from the tag on the tapped child view; an
                // untagged row does nothing.
                ChapterTopics chapterReleation;
                if(v.getTag() != null){
                    chapterReleation = (ChapterTopics) v.getTag();
                }
                else{
                    chapterReleation = null;
                }
                if (chapterReleation != null) {
                    // These storage keys are written before opening the topic; onDetach reads the
                    // "Home" key when it chooses which title to restore.
                    chapFragStore.setString("HomeFav", "HomeFav");
                    chapFragStore.setString("Home", "HomePage");
                    try {
                        final String topicId = chapterReleation.getTopicId();
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chapterTopicResponse", chapterReleation);
                        bundle.putString("sectionId", section);
                        bundle.putString("sectionName", sectionName);
                        // Also stores the section name under "HeaderName", in addition to the
                        // bundle.
                        chapFragStore.setString("HeaderName", sectionName);
                        bundle.putString("chapterName", ((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
                        bundle.putString("chapterId", ((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());
                        bundle.putString("topicName", chapterReleation.getTitle());
                        bundle.putString("topicId", topicId);
                        StorageUtil.getInstance(getActivity()).setString("topicName", chapterReleation.getTitle());
                        StorageUtil.getInstance(getActivity()).setString("topicId", topicId);
                        nextFragmentBundle = bundle;
                        // Clearing this sends a later Next tap to the topic bundle instead of the
                        // About screen.
                        nextFragment = "";
                        topicsFragment.setArguments(bundle);
                        addFragment(topicsFragment, "TopicFragment", "chapterFragment");
                    } catch (Exception ex) {
                        Log.w("EXCEPTION", ex);
                    }
                    // The Next button shows after a topic tap even if opening the fragment threw.
                    ivBmNext.setVisibility(View.VISIBLE);
                }
                // Returns false, so the list does not consume the child click.
                return false;
            }
        });

        // On a rebuilt view, the Next button shows again if a topic was opened earlier.
        if (nextFragmentBundle != null) {
            ivBmNext.setVisibility(View.VISIBLE);
        }
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Next target is picked in order: the About screen if it was the last
                // destination, then this fragment's last topic, then the bundle kept by
                // SectionFragment; if none is set the tap does nothing.
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "chapterFragment");
                } else {
                    if (nextFragmentBundle != null) {
                        TopicsFragment topicsFragment = new TopicsFragment();
                        topicsFragment.setArguments(nextFragmentBundle);
                        try {
                            addFragment(topicsFragment, "TopicFragment", "chapterFragment");
                        } catch (Exception ex) {
                            Log.w("EXCEPTION", ex);
                        }
                    } else {
                        // This falls back to the topic bundle shared through SectionFragment's
                        // static accessor.
                        if (SectionFragment.getNextTopicBundle() != null) {
                            TopicsFragment topicsFragment = new TopicsFragment();
                            topicsFragment.setArguments(SectionFragment.getNextTopicBundle());
                            try {
                                addFragment(topicsFragment, "TopicFragment", "chapterFragment");
                            } catch (Exception ex) {
                                Log.w("EXCEPTION", ex);
                            }
                        }
                    }
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only happens when the back stack has entries, so a tap at the root
                // does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    if (nextFragmentBundle != null) {
                        // Passes the last topic bundle to SectionFragment so the screen we return
                        // to can offer the same Next target.
                        SectionFragment.setNextTopicBundle(nextFragmentBundle);
                    }
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception ex) {
                        Log.w("EXCEPTION", ex);
                    }

                }
            }
        });

        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Recording the About screen as the Next target lets the Next button reopen it
                // after coming back.
                nextFragment = "AboutHomeFragment";
                bundle.putString("nextFragment", nextFragment);
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "chapterFragment");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Reads the toolbar text before this fragment's onCreateView sets the section name, so
            // it holds the previous screen's title.
            chapFragTextView = activity.findViewById(R.id.toolbartext);
            chapFragParentTitle = chapFragTextView.getText().toString();
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After an About visit the flag is cleared and the title goes back to the section
            // name, or to the saved parent title if no section name was passed.
            if (chapFragStore.getBoolean("AboutClicked")) {
                chapFragStore.setBoolean("AboutClicked", false);
                if (sectionName != null) {
                    setAppBarText(sectionName);
                } else {
                    setAppBarText(chapFragParentTitle);
                }
            } else if (!chapFragParentTitle.equalsIgnoreCase("")
                    && !chapFragParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (chapFragStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news_commentary);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.setting);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    setAppBarText(R.string.other_languages);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (chapFragStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(chapFragParentTitle);
                }
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("Videos")) {
                setAppBarText(R.string.videos);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("Resources")) {
                setAppBarText(R.string.resources);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("News")) {
                setAppBarText(R.string.news_commentary);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("Settings")) {
                setAppBarText(R.string.setting);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("AppsList")) {
                setAppBarText(R.string.other_languages);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("Calculator")) {
                setAppBarText(R.string.clinical_calculators);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                setAppBarText(R.string.medical_topics);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("About")) {
                setAppBarText(R.string.about_the_merck_manuals);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("FAQ")) {
                setAppBarText(R.string.faq);
            } else if (chapFragStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                setAppBarText(R.string.sync_now);
            } else {
                setAppBarText(getString(R.string.medical_topics));
            }
        } catch (Exception ex) {
            // Failures while restoring the title are only printed, so detaching always completes.
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again because the activity may have rebuilt it, and
            // the section title is shown again when the fragment returns from the back stack.
            chapFragTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(sectionName);
        } catch (Exception ex) {
            Log.w("EXCEPTION", ex);
        }
    }
}
