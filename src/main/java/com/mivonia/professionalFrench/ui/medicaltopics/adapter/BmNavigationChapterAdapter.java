/*
 * Serves a list of topics to a list view, one row per item: the row count comes from the list and
 * each row's title is its topic title rendered as HTML. Rows are inflated once and reused as the
 * view scrolls.
 */
package com.mivonia.professionalFrench.ui.medicaltopics.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.ChapterTopics;

import java.util.List;

/**
 * Topics, one title per row: the table of contents' chapter tab (the topics of the current
 * chapter) and, through LabValuesAdapter, the normal lab values list.
 */
public class BmNavigationChapterAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ChapterTopics> mTopics;

    public BmNavigationChapterAdapter(Context context, List<ChapterTopics> topics) {
        this.mContext = context;
        this.mTopics = topics;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the view shows nothing instead of failing.
        return mTopics != null ? mTopics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_topic_item, parent, false);
        }
        // A null title shows as empty text.
        String title = mTopics.get(position).getTitle();
        ((TextView) convertView.findViewById(R.id.tvRowTitle)).setText(title != null ? Html.fromHtml(title) : "");
        return convertView;
    }
}
