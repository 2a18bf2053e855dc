/*
 * Backs an ExpandableListView of calculator entries. Group headers come from a list indexed by
 * group position, and each group's children come from a map keyed by that same position. Child
 * rows show the model's title parsed as HTML. Header rows show the header text and, depending on
 * the section flag, either an expand/collapse icon with matching accessibility state or no icon
 * while every group is forced open. In night mode non-section headers get the bottom-bar colour,
 * and accessibility focus is requested on the first child row each time it is drawn and on the
 * first header once per adapter.
 */
package com.mivonia.professionalFrench.ui.calculator.adapter;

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
import com.mivonia.professionalFrench.model.CalculatorsModel;
import com.mivonia.professionalFrench.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.List;

public class CalculatorsAdapter extends BaseExpandableListAdapter {

	private Context resImgAdapterContext;
	private List<String> resImgAdapterListDataHeader;
	/**
	 * Keys must match header positions 0..n-1; a group with no entry counts as having no children.
	 */
	private HashMap<Integer, List<CalculatorsModel>> resImgAdapterListDataChild;
	/**
	 * True shows groups as collapsible sections with icons; false keeps every group expanded
	 * without an icon.
	 */
	private boolean resImgAdapterIsSection;
	/**
	 * Holds the raw configuration uiMode after construction, then only the night bits once a
	 * header has been drawn.
	 */
	private int lastUiMode;
	/**
	 * Cleared after the header at position 0 is first drawn, so that header's accessibility call
	 * runs once per adapter instance.
	 */
	private boolean isFirstTimeAccessibility = true;

	public CalculatorsAdapter(Context context, List<String> resListDataHeader,
                              HashMap<Integer, List<CalculatorsModel>> listImgChildData, boolean isSection) {
		this.resImgAdapterContext = context;
		this.resImgAdapterListDataHeader = resListDataHeader;
		this.resImgAdapterListDataChild = listImgChildData;
		this.resImgAdapterIsSection = isSection;
		lastUiMode = resImgAdapterContext.getResources().getConfiguration().uiMode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this.resImgAdapterListDataChild.get(groupPosition).get(
				childPosititon);
	}

	@Override
	@SuppressLint("InflateParams")
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

		CalculatorsModel resImgModel = (CalculatorsModel) getChild(groupPosition, childPosition);
		// Views are inflated only when the list has none to recycle; a recycled row keeps the tag
		// it was first given and only its text is refreshed below.
		if (convertView == null) {
			LayoutInflater resImgInflater = (LayoutInflater) this.resImgAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (resImgInflater != null) {
                convertView = resImgInflater.inflate(R.layout.list_item, null);
                convertView.setTag(resImgModel);
            }
		}
		if (convertView != null) {
			TextView txtListChild = convertView.findViewById(R.id.lblListItem);
			txtListChild.setText(Html.fromHtml(resImgModel.getTitle()));
		}
		// Runs for every bind of the first child of any group, so scrolling back to such a row
		// triggers the call again.
		if (childPosition == 0) {
			AccessibilityUtils.performAccessibility(convertView);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CalculatorsModel> resImgModel = this.resImgAdapterListDataChild.get(groupPosition);
		// A missing map entry gives 0 rather than failing, so headers without children still
		// render.
		return resImgModel != null ? resImgModel.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.resImgAdapterListDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.resImgAdapterListDataHeader.size();
	}

	@Override
	@SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.resImgAdapterContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_group, null);
                convertView.setTag(headerTitle);
            }
		}
		if (convertView != null) {
			TextView lblListHeader = convertView
					.findViewById(R.id.lblListHeader);
			LinearLayout linear_header = convertView.findViewById(R.id.linear_header);
			lblListHeader.setText(Html.fromHtml(headerTitle));
			int cCount = getChildrenCount(groupPosition);

			final int uiMode = resImgAdapterContext.getResources().getConfiguration().uiMode;

			// Keeps only the night bits: a uiMode of 0x21 (normal type plus night yes) masked with
			// 0x30 gives 0x20, the UI_MODE_NIGHT_YES case.
			lastUiMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch (lastUiMode) {
				case Configuration.UI_MODE_NIGHT_NO:
					break;
				case Configuration.UI_MODE_NIGHT_YES:
					if (!resImgAdapterIsSection) {
						linear_header.setBackgroundColor(resImgAdapterContext.getResources().getColor(R.color.bottomBarColor));
					}
					break;
			}

			// An expanded group with at least one child gets the expand icon, and a collapsed or
			// empty group gets the collapse icon. Without sections the parent is cast to
			// ExpandableListView and the group is expanded each time its header is drawn.
			if (resImgAdapterIsSection) {
				if (isExpanded && cCount > 0) {
					lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
					        R.drawable.expand, 0, 0, 0);
					AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, true);
				} else {
					lblListHeader.setCompoundDrawablesWithIntrinsicBounds(
					        R.drawable.collapse, 0, 0, 0);
					AccessibilityUtils.setAccessibilityExpandOrCollapse(lblListHeader, headerTitle, false);
				}
			} else {
				((ExpandableListView) parent).expandGroup(groupPosition);
				lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				        0);
			}
		}
		if (isFirstTimeAccessibility && groupPosition == 0) {
			isFirstTimeAccessibility = false;
			AccessibilityUtils.performAccessibility(convertView);
		}

		return convertView;
	}

	/**
	 * IDs are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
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
