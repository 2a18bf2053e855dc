/*
 * Shows the subtopics of one topic as an expandable list, and a tap scrolls the open article to
 * that subtopic's anchor. onCreateView maps topicName to section and chapter ids through DbHelper,
 * then loads and parses that section's JSON. It then finds the chapter index by id and the topic
 * index by title. loadViews makes one group per subtopic and a map from group index to that
 * subtopic's children. loadTopicUrl rewrites the URL fragment in the web view of whichever
 * fragment matches the current tab name in HomeActivity.
 */
package com.mivonia.professionalFrench.ui.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.db.DbData;
import com.mivonia.professionalFrench.db.DbHelper;
import com.mivonia.professionalFrench.model.ChapterResponse;
import com.mivonia.professionalFrench.model.ChapterSubTopics;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.BmNavigationTopicsAdapter;
import com.mivonia.professionalFrench.ui.resources.SymtomsSubTopicFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabTopicFragment extends Fragment{

   private ExpandableListView lvBnTopics;
   private TextView tvBmTopic;
   /**
    * Parent is the chapter index in mChapters, child is the topic index within that chapter; both
    * start at 0.
    */
   private int mChapterParentPosition, mChapterChildPosition;
   /**
    * Parsed chapters of the section; loadViews draws nothing while this is null or empty.
    */
   private List<Chapters> mChapters;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_content_topic, null);
        try {
            lvBnTopics=rootView.findViewById(R.id.lvBnTopics);
            tvBmTopic=rootView.findViewById(R.id.tvBmTopicHead);
            // Only the topic name is used here; the lookup ignores any topicId argument.
            String topicName = getArguments().getString("topicName");

            DbHelper dbHelper = new DbHelper(getActivity());
            DbData dbData = dbHelper.getSingleData(topicName);
            if (dbData != null) {
                String sectionId = dbData.getSectionId();
                String chapterId = dbData.getChapterId();

                File filesDir = new File(ProfessionalApplication.getFilesDirectory(),"MSDProfessionalFR");
                File jsonFile = new File(filesDir.getAbsolutePath(),"Json");
                File file=new File(jsonFile.getAbsolutePath(),sectionId+".json");
                // If reading fails the empty string is still handed to Gson below.
                String jsonString = "";
                try {
                    jsonString = HomeActivity.readFile(file.getAbsolutePath());
                } catch (IOException e) {
                    Log.w("EXCEPTION", e);
                }

                ChapterResponse chapterResponse = new Gson().fromJson(jsonString, ChapterResponse.class);
                mChapters = chapterResponse.getChapters();
                int chapterCount=0;
                // Neither loop stops at a match, so the last match wins; for topic titles X, Y, Z
                // and topicName "Y" the child position becomes 1. When no title matches, the child
                // position keeps its previous value.
                for(Chapters chapters: mChapters) {
                    if(chapters.getChapterId().equals(chapterId)) {
                        mChapterParentPosition = chapterCount;
                        List<ChapterTopics> topicsList = chapters.getTopics();
                        int topicsCount = 0;
                        for (ChapterTopics topics : topicsList) {
                            if (topics.getTitle().equals(topicName)) {
                                mChapterChildPosition = topicsCount;
                            }
                            topicsCount++;
                        }
                    }
                    chapterCount++;
                }
            }

            // Inside the try, so a failure in loadViews is also logged rather than thrown.
            loadViews();
        } catch (Exception e){
            Log.w("EXCEPTION",e);
        }

        return rootView;
    }

    private void loadViews() {

        if(mChapters!=null && mChapters.size()!=0){
            // Groups are added in subTopics order, so a group position equals the subtopic index
            // used by both click handlers.
            final List<ChapterSubTopics> chapterList = new ArrayList<>();
            // Holds keys only for groups whose children list is non-null and non-empty.
            final HashMap<Integer, List> subTopicsList = new HashMap<>();

            // Cleared first so no old header text stays if no topic is set.
            tvBmTopic.setText("");

            if (mChapterChildPosition != -1) {
                List<ChapterSubTopics> subTopics = mChapters.get(mChapterParentPosition).getTopics().get(mChapterChildPosition).getSubTopics();
                tvBmTopic.setText(String.format("%s%s", getString(R.string.subtopicsin) + " ", mChapters.get(mChapterParentPosition).getTopics().get(mChapterChildPosition).getTitle()));

                // For subtopics whose child lists have sizes 0 and 2, the map ends up as {1: those
                // two children}.
                for (int i = 0; i < subTopics.size(); i++) {
                    ChapterSubTopics chapterSubTopics = subTopics.get(i);
                    chapterList.add(chapterSubTopics);
                    if ((chapterSubTopics.getChildren() != null && chapterSubTopics.getChildren().size() != 0))
                        subTopicsList.put(i, chapterSubTopics.getChildren());
                }
            }

            // If the constructor throws, the list is given a null adapter.
            BmNavigationTopicsAdapter navigationAdapter = null;
            try {
                navigationAdapter = new BmNavigationTopicsAdapter(getActivity(), chapterList, subTopicsList);
            } catch (Exception e) {
                Log.w("EXCEPTION",e);
            }
            lvBnTopics.setAdapter(navigationAdapter);

            lvBnTopics.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false leaves the default expand and collapse of the group in
                    // place.
                    ChapterSubTopics subTopics = chapterList.get(groupPosition);
                    loadTopicUrl(subTopics.getUniqueID());
                    return false;
                }
            });
            lvBnTopics.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The children come from the map built in loadViews, keyed by the same group
                    // index.
                    ChapterSubTopics subTopics = (ChapterSubTopics) subTopicsList.get(groupPosition).get(childPosition);
                    loadTopicUrl(subTopics.getUniqueID());
                    return false;
                }
            });
        }
    }

    /**
     * A null id is ignored; otherwise the id becomes the URL fragment.
     */
    private void loadTopicUrl(String uniqueID) {
        if(uniqueID!=null) {
            // The tab name held by HomeActivity decides which web view is updated; the two checks
            // are independent.
            if(TopicsFragment.getInstance()!=null && HomeActivity.getmCurntTabFragm().equals("Topic")) {
                String entireUrl = TopicsFragment.getInstance().mTopicsWebView.getUrl();
                // Any existing fragment is dropped first, so "page.html#s1" with uniqueID "s3"
                // becomes "page.html#s3" instead of having two fragments.
                if (entireUrl.contains("#"))
                    entireUrl = entireUrl.split("\\#")[0];
                entireUrl = entireUrl + "#" + uniqueID;
                TopicsFragment.getInstance().mTopicsWebView.loadUrl(entireUrl);
            }
            if(SymtomsSubTopicFragment.getInstance()!=null && HomeActivity.getmCurntTabFragm().equals("Symptom")) {
                String entireUrl = SymtomsSubTopicFragment.getInstance().webView.getUrl();
                if (entireUrl.contains("#"))
                    entireUrl = entireUrl.split("\\#")[0];
                entireUrl = entireUrl + "#" + uniqueID;
                SymtomsSubTopicFragment.getInstance().webView.loadUrl(entireUrl);
            }
        }
    }
}
