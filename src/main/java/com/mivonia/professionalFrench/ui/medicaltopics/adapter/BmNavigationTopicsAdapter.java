/*
 * Feeds an ExpandableListView with sub-topics as groups and, for each group position, an optional
 * list of children shown as single title rows. getChildrenCount sets the child count and also
 * decides whether a group row gets an expand arrow. Every title goes through Html.fromHtml. Ids
 * are plain positions, and hasStableIds reports them as unstable.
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
import com.mivonia.professionalFrench.model.ChapterSubTopics;
import com.mivonia.professionalFrench.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The table of contents' topic tab: the sub-topics of the current topic as groups, and their
 * children (keyed by group position; no entry means none).
 */
public class BmNavigationTopicsAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<ChapterSubTopics> mSubTopics;
    /**
     * Raw List values: getChildView casts every child to ChapterSubTopics, so each list put here
     * must hold only that type. A group position that is absent from the map counts as zero
     * children.
     */
    private final HashMap<Integer, List> mChildren;

    public BmNavigationTopicsAdapter(Context context, List<ChapterSubTopics> subTopics, HashMap<Integer, List> children) {
        this.mContext = context;
        this.mSubTopics = subTopics;
        this.mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mSubTopics != null ? mSubTopics.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List children = mChildren.get(groupPosition);
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSubTopics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for child positions below getChildrenCount, so the map entry exists for any
        // group that has children.
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group; because hasStableIds is false, the list does not
        // rely on them being unique.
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
        TextView title = convertView.findViewById(R.id.tvRowGroupTitle);
        String text = ((ChapterSubTopics) getGroup(groupPosition)).getTitle();
        // A null title becomes an empty string, so both Html.fromHtml and the accessibility text
        // receive a value.
        text = text != null ? text : "";
        title.setText(Html.fromHtml(text));
        // Groups without children cannot expand, so they get neither an arrow nor a description.
        // Both are cleared explicitly because convertView may be a recycled row that had them.
        if (getChildrenCount(groupPosition) > 0) {
            title.setCompoundDrawablesWithIntrinsicBounds(isExpanded ? R.drawable.expand : R.drawable.collapse, 0, 0, 0);
            AccessibilityUtils.setAccessibilityExpandOrCollapse(title, text, isExpanded);
        } else {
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
        String title = ((ChapterSubTopics) getChild(groupPosition, childPosition)).getTitle();
        ((TextView) convertView.findViewById(R.id.tvRowTitle)).setText(title != null ? Html.fromHtml(title) : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
