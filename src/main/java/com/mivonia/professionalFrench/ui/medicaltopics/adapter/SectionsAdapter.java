/*
 * Backs a plain ListView with the given Sections, inflating the topic-item row layout and
 * rendering each title as HTML. getItemId is simply the position. A null list gives a count of
 * zero, so no row is ever requested.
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
import com.mivonia.professionalFrench.model.Sections;

import java.util.List;

/**
 * The sections of sections.json, one title per row; getItem gives the Sections.
 */
public class SectionsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Sections> mSections;

    public SectionsAdapter(Context context, List<Sections> sections) {
        this.mContext = context;
        this.mSections = sections;
    }

    @Override
    public int getCount() {
        return mSections != null ? mSections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_topic_item, parent, false);
        }
        // A null title shows as an empty row instead of being passed to Html.fromHtml.
        String title = mSections.get(position).getTitle();
        ((TextView) convertView.findViewById(R.id.tvRowTitle)).setText(title != null ? Html.fromHtml(title) : "");
        return convertView;
    }
}
