package com.mivonia.professionalFrench.ui.resources.adapter;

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
 * Rows of the normal lab values list, one per topic, showing its title.
 */
public class LabValuesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ChapterTopics> mTopics;

    public LabValuesAdapter(Context context, List<ChapterTopics> topics) {
        mContext = context;
        mTopics = topics;
    }

    @Override
    public int getCount() {
        return mTopics != null ? mTopics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.lblListItem);
        String text = mTopics.get(position).getTitle();
        title.setText(text != null ? Html.fromHtml(text) : "");
        return convertView;
    }
}
