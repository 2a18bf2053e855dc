/*
 * Shows the topics of the chapter that holds a given topic, as the chapter tab of the navigation
 * panel. onCreateView resolves the topic to section and chapter ids through DbHelper, reads that
 * section's JSON file from app storage and parses it with Gson. It then records which chapter in
 * the list matches. loadViews fills the list from that chapter's topics. A tap hands the chosen
 * topic to TopicsFragment and to SymtomsSubTopicFragment, whichever has a live instance. Any
 * exception while loading is logged, and loadViews still runs with whatever state was set.
 */
package com.mivonia.professionalFrench.ui.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.BmNavigationChapterAdapter;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;

import java.io.File;
import java.util.List;

public class TabChapterFragment extends Fragment{

    /**
     * Lists the topics of the chapter found at mChapterParentPosition.
     */
    private ListView lvBnChapters;
    private TextView tvBmChapter;
    /**
     * Index in mChapters of the chapter whose id matches the database record; it stays 0 when none
     * matches, so the first chapter is shown.
     */
    private int mChapterParentPosition;
    /**
     * Null until the section JSON is parsed; loadViews draws nothing while it is null or empty.
     */
    private List<Chapters> mChapters;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_content_chapter, null);

        lvBnChapters=rootView.findViewById(R.id.lvBnChapters);
        tvBmChapter=rootView.findViewById(R.id.tvBmChapterHead);

        try {
            // Arguments come from TabMainFragment's own arguments; a missing Bundle throws here
            // and is caught below.
            String topicName = getArguments().getString("topicName");
            String topicId = getArguments().getString("topicId");
            // fetching chapter ID and section ID from the DB
            DbHelper dbHelper = new DbHelper(getActivity());
            DbData dbData = dbHelper.getSingleData(topicName);
            // A non-empty topicId takes priority over the name; when both are null or empty, the
            // record from the name lookup above is kept.
            if (topicId != null && !topicId.isEmpty()) {
                dbData = dbHelper.getSingleDataWithTopicID(topicId);
            } else if (topicName != null) {
                dbData = dbHelper.getSingleData(topicName);
            }
            // With no matching record mChapters stays null and the list stays empty.
            if (dbData != null) {
                String sectionId = dbData.getSectionId();
                String chapteId = dbData.getChapterId();

                // The file path is <files dir>/MSDProfessionalFR/Json/<sectionId>.json, so
                // sectionId "12" reads "12.json".
                File filesDir = new File(ProfessionalApplication.getFilesDirectory(),"MSDProfessionalFR");
                File jsonFile = new File(filesDir.getAbsolutePath(),"Json");
                File file=new File(jsonFile.getAbsolutePath(),sectionId+".json");
                String jsonString = HomeActivity.readFile(file.getAbsolutePath());

                ChapterResponse chapterResponse = new Gson().
                        fromJson(jsonString, ChapterResponse.class);
                mChapters = chapterResponse.getChapters();
                int chapterCount=0;
                // The loop does not stop at a match, so with duplicate chapter ids the last one
                // wins; for chapter ids A, B, C and chapteId "B" the position becomes 1.
                for(Chapters chapters: mChapters){
                    if(chapters.getChapterId().equals(chapteId)) {
                        mChapterParentPosition = chapterCount;
                        List<ChapterTopics> topicsList = chapters.getTopics();
                        for (ChapterTopics topics : topicsList) {
                            topics.getTitle().equals(topicName);
                        }
                    }
                    chapterCount++;
                }
            }
        }catch (Exception e){
            Log.w("EXCEPTION",e);
        }

        // Called outside the try so the view is still set up after a failed load.
        loadViews();

        return rootView;
    }

    private void loadViews() {

        if(mChapters!=null && mChapters.size()!=0){
            try {
                // The adapter is built from the same topics list that the click handler indexes,
                // so a row position is also a topic index.
                BmNavigationChapterAdapter navigationAdapter = new BmNavigationChapterAdapter(getActivity(),
                        mChapters.get(mChapterParentPosition).getTopics());
                lvBnChapters.setAdapter(navigationAdapter);

                // The header is the "topics in" string, a space, then the chapter title.
                tvBmChapter.setText(String.format("%s%s", getString(R.string.topicsin) + " ", mChapters.get(mChapterParentPosition).getTitle()));
                lvBnChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The two checks are independent, so both fragments are notified when both
                        // instances exist.
                        if(TopicsFragment.getInstance()!=null) {
                            String topicName = mChapters.get(mChapterParentPosition).getTopics().get(position).getTitle();
                            String topicID = mChapters.get(mChapterParentPosition).getTopics().get(position).getTopicId();
                            TopicsFragment.getInstance().setValues(topicName, topicID);
                        }
                        if(SymtomsSubTopicFragment.getInstance()!=null) {
                            String topicName = mChapters.get(mChapterParentPosition).getTopics().get(position).getTitle();
                            String topicID = mChapters.get(mChapterParentPosition).getTopics().get(position).getTopicId();
                            // This fragment takes only the topic id, not the title.
                            SymtomsSubTopicFragment.getInstance().setValues(topicID);
                        }
                    }
                });
            } catch (Exception e){
                Log.w("EXCEPTION",e);
            }
        }
    }
}
