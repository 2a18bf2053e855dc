package com.mivonia.professionalFrench.ui.resources.adapter;

import android.content.Context;

import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.ui.medicaltopics.adapter.BmNavigationChapterAdapter;

import java.util.List;

/**
 * Rows of the normal lab values list, one per topic, showing its title: the rows of the table of
 * contents' chapter tab.
 */
public class LabValuesAdapter extends BmNavigationChapterAdapter {

    public LabValuesAdapter(Context context, List<ChapterTopics> topics) {
        super(context, topics);
    }
}
