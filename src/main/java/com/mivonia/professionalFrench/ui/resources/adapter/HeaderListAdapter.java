/*
 * Feeds an ExpandableListView from a list of header strings and a map from header position to that
 * header's items. Group and child rows are inflated or reused, their text set from HTML, and
 * subclasses supply only the item text through getChildTitle. The section flag given at
 * construction decides between two header styles: an expand or collapse icon with accessibility
 * state, or groups forced open each time they are drawn. One mutable flag makes the first drawing
 * of group 0 trigger an accessibility call only once per adapter.
 */
package com.mivonia.professionalFrench.ui.resources.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of headers, each with the items of the map entry at its position. In section
 * mode the headers collapse and expand with an icon; otherwise every group is kept open. The
 * subclasses only say which text an item row shows.
 */
abstract class HeaderListAdapter<T> extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<String> mHeaders;
    /**
     * Keys are header positions 0..n-1; a header with no entry has no children.
     */
    private final HashMap<Integer, List<T>> mChildren;
    /**
     * True gives collapsible headers with icons; false keeps every group expanded and, in night
     * mode, colours the header background.
     */
    private final boolean mIsSection;
    /**
     * Cleared the first time group 0 is drawn, so the accessibility call on the first header
     * happens once for the life of this adapter, not on every redraw.
     */
    private boolean mFirstTimeAccessibility = true;

    HeaderListAdapter(Context context, List<String> headers, HashMap<Integer, List<T>> children, boolean isSection) {
        mContext = context;
        mHeaders = headers;
        mChildren = children;
        mIsSection = isSection;
    }

    /**
     * The text shown for one item, read as HTML.
     */
    abstract String getChildTitle(T item);

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only reached for child positions below getChildrenCount, which is 0 for a header with no
        // map entry.
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    @SuppressWarnings("unchecked")
    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The cast is unchecked but holds because mChildren only stores lists of T.
        T item = (T) getChild(groupPosition, childPosition);
        // A recycled row is reused as it is; only its text is reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
        }
        TextView title = convertView.findViewById(R.id.lblListItem);
        String text = getChildTitle(item);
        title.setText(text != null ? Html.fromHtml(text) : "");
        // The first child of every group triggers the accessibility call each time it is bound,
        // unlike the group header, which does so once.
        if (childPosition == 0) {
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<T> items = mChildren.get(groupPosition);
        // A header with no map entry counts as empty rather than failing; for example, headers [A,
        // B] with only key 0 give group 1 zero children.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, null);
        }
        TextView header = convertView.findViewById(R.id.lblListHeader);
        LinearLayout headerLayout = convertView.findViewById(R.id.linear_header);
        header.setText(headerTitle != null ? Html.fromHtml(headerTitle) : "");
        // Masks out the night bits of uiMode so the check is independent of the other mode flags.
        int nightMode = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only list-mode headers get the darker background in night mode; section headers keep the
        // layout's own.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES && !mIsSection) {
            headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bottomBarColor));
        }
        if (mIsSection) {
            // An expanded group with no children still shows the collapse icon and is announced as
            // collapsed: isExpanded true with 0 children gives expanded false.
            boolean expanded = isExpanded && getChildrenCount(groupPosition) > 0;
            header.setCompoundDrawablesWithIntrinsicBounds(expanded ? R.drawable.expand : R.drawable.collapse, 0, 0, 0);
            AccessibilityUtils.setAccessibilityExpandOrCollapse(header, headerTitle, expanded);
        } else {
            ((ExpandableListView) parent).expandGroup(groupPosition);
            // Clears any icon that a recycled header view may still carry.
            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (mFirstTimeAccessibility && groupPosition == 0) {
            mFirstTimeAccessibility = false;
            AccessibilityUtils.performAccessibility(convertView);
        }
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, matching the false returned by hasStableIds.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
