/*
 * Feeds an ExpandableListView from a list of chapters and a position-keyed map of their typed
 * topic lists. getChildrenCount sets the child count and also decides whether a group row shows an
 * arrow and an expand or collapse description. Html.fromHtml renders every title. Ids are
 * positions, which hasStableIds reports as unstable.
 */
package com.mivonia.professionalFrench.ui.medicaltopics.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.ChapterTopics;
import com.mivonia.professionalFrench.model.Chapters;
import com.mivonia.professionalFrench.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Chapters as groups and their topics as children. Every bound group view is tagged with its
 * Chapters and every child view with its ChapterTopics, which the click listeners read back.
 */
public class ExpandableChapterListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<Chapters> mChapters;
    /**
     * Keyed by group position; a missing entry counts as a chapter without topics.
     */
    private final HashMap<Integer, List<ChapterTopics>> mTopics;

    public ExpandableChapterListAdapter(Context context, List<Chapters> chapters,
                                        HashMap<Integer, List<ChapterTopics>> topics) {
        this.mContext = context;
        this.mChapters = chapters;
        this.mTopics = topics;
    }

    @Override
    public int getGroupCount() {
        // A null chapter list yields an empty list. getChildrenCount reads the map without a null
        // check, so callers pass a map even when it holds no entries.
        return mChapters != null ? mChapters.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChapterTopics> topics = mTopics.get(groupPosition);
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for child positions below getChildrenCount, so the map entry is present
        // here.
        return mTopics.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group; hasStableIds stays false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_topic_group, parent, false);
        }
        Chapters chapter = (Chapters) getGroup(groupPosition);
        // The tag is set on every bind, not just on inflation, because a recycled convertView
        // still carries the chapter it showed before.
        convertView.setTag(chapter);
        TextView title = convertView.findViewById(R.id.tvRowGroupTitle);
        // A null title becomes an empty string, so Html.fromHtml and the accessibility text both
        // get a string.
        String text = chapter.getTitle() != null ? chapter.getTitle() : "";
        title.setText(Html.fromHtml(text));
        // Only chapters with topics expand; a chapter without topics opens its own page.
        if (getChildrenCount(groupPosition) > 0) {
            title.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.drawable.expand : R.drawable.collapse, 0, 0, 0);
            AccessibilityUtils.setAccessibilityExpandOrCollapse(title, text, isExpanded);
        } else {
            // The arrow and the description are both cleared, so a recycled row from an expandable
            // chapter does not keep them.
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            title.setContentDescription(null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_topic_item, parent, false);
        }
        ChapterTopics topic = (ChapterTopics) getChild(groupPosition, childPosition);
        // The tag is set again on every bind for the same reason as the group tag: a recycled row
        // would otherwise report the topic it showed before.
        convertView.setTag(topic);
        ((TextView) convertView.findViewById(R.id.tvRowTitle))
                .setText(topic.getTitle() != null ? Html.fromHtml(topic.getTitle()) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
