/*
 * Parses a JSON chapter file from the app's files directory with Gson, maps each chapter's
 * position to its topic list, and shows the result through ExpandableChapterListAdapter. A tapped
 * child opens a SymtomsSubTopicFragment whose arguments carry the symptom's title, group title and
 * id. The toolbar text seen at attach time is saved and restored on detach, so leaving this screen
 * brings back the title of the screen below it.
 */
package com.mivonia.professionalFrench.ui.resources;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.common.BaseFragment;
import com.mivonia.professionalFrench.config.Configuration;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.ExpandableChapterListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The symptoms of MSDProfessionalFR/Json/<Configuration.SYMPTOMS>.json, written like a section
 * file: the groups are its chapters and the symptoms their topics. A symptom opens
 * SymtomsSubTopicFragment.
 */
public class SymptomsFragment extends BaseFragment {

    private ExpandableChapterListAdapter mAdapter;
    /**
     * Empty until onAttach reads the toolbar. If that read fails it stays empty, and onDetach then
     * sets an empty title.
     */
    private String parentTitle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expandable_listview, container, false);
        ExpandableListView expListView = view.findViewById(R.id.expand_list);
        setAppBarText(R.string.symptoms);

        try {
            File json = new File(new File(new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR"), "Json"),
                    Configuration.SYMPTOMS + ".json");
            // Any exception while reading or parsing is logged by the catch below, and the list is
            // then left without an adapter.
            ChapterResponse response = new Gson().fromJson(HomeActivity.readFile(json.getAbsolutePath()), ChapterResponse.class);
            if (response != null && response.getChapters() != null) {
                List<Chapters> groups = response.getChapters();
                HashMap<Integer, List<ChapterTopics>> symptoms = new HashMap<>();
                for (int i = 0; i < groups.size(); i++) {
                    List<ChapterTopics> topics = groups.get(i).getTopics();
                    // Every chapter gets an entry, empty when it has no topics; for example, three
                    // chapters give keys 0, 1 and 2. getChild therefore always finds a list.
                    symptoms.put(i, topics != null ? topics : new ArrayList<ChapterTopics>());
                }
                mAdapter = new ExpandableChapterListAdapter(getActivity(), groups, symptoms);
                expListView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }

        // Child clicks can only happen once an adapter with children has been set, so mAdapter is
        // non-null here.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ChapterTopics symptom = (ChapterTopics) mAdapter.getChild(groupPosition, childPosition);
                String groupName = ((Chapters) mAdapter.getGroup(groupPosition)).getTitle();
                Bundle bundle = new Bundle();
                bundle.putString("symptoms_name", symptom.getTitle());
                bundle.putString("symptomsGroup_name", groupName);
                bundle.putString("symptoms_id", symptom.getTopicId());
                // The title is also stored under topicName, which SymtomsSubTopicFragment falls
                // back to when symptoms_name is empty.
                bundle.putString("topicName", symptom.getTitle());
                SymtomsSubTopicFragment fragment = new SymtomsSubTopicFragment();
                fragment.setArguments(bundle);
                addFragment(fragment, "SymptomsSubTopicFragment", "resourceFragment");
                return true;
            }
        });

        view.findViewById(R.id.mIvBmbPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.mIvLcAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", "");
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceFragment");
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            TextView toolbarText = activity.findViewById(R.id.toolbartext);
            // onAttach runs before onCreateView sets the symptoms title, so this captures the
            // previous screen's text for onDetach to restore.
            parentTitle = toolbarText.getText().toString();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            setAppBarText(parentTitle);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }
}
