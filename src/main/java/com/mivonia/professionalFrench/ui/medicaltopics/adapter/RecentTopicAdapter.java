/*
 * Binds each RecentTopic to a row of two TextViews and builds the second line from whichever of
 * the section and chapter names are present. Each bind attaches a click handler that forwards the
 * item to the listener set through setOnItemClickListener. The listener field is read at tap time,
 * so it can be set after the adapter is attached.
 */
package com.mivonia.professionalFrench.ui.medicaltopics.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.RecentTopic;

import java.util.List;

/**
 * The recent topics, in the order given: the topic name over its section and chapter. A tap hands
 * the RecentTopic to the listener.
 */
public class RecentTopicAdapter extends RecyclerView.Adapter<RecentTopicAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecentTopic item);
    }

    private final List<RecentTopic> mTopics;
    /**
     * Optional; taps do nothing while it is null.
     */
    private OnItemClickListener mListener;

    public RecentTopicAdapter(List<RecentTopic> topics) {
        this.mTopics = topics;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final RecentTopic topic = mTopics.get(position);
        holder.mName.setText(topic.getTopicName() != null ? Html.fromHtml(topic.getTopicName()) : "");
        // The path uses only the non-empty names. Section "A" with chapter "B" gives "A › B";
        // chapter "B" alone gives "B" with no leading separator; with neither name the line is
        // empty.
        StringBuilder path = new StringBuilder();
        if (topic.getSectionName() != null && !topic.getSectionName().isEmpty()) {
            path.append(topic.getSectionName());
        }
        if (topic.getChapterName() != null && !topic.getChapterName().isEmpty()) {
            path.append(path.length() > 0 ? " › " : "").append(topic.getChapterName());
        }
        // The path is rendered as HTML too, so markup in a section or chapter name shows as
        // formatting.
        holder.mPath.setText(Html.fromHtml(path.toString()));
        // A new handler is set on each bind, so a recycled row reports the topic it now shows,
        // captured through the final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(topic);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called to read from it.
        return mTopics != null ? mTopics.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mPath;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tvRecentTopicName);
            mPath = itemView.findViewById(R.id.tvRecentTopicPath);
        }
    }
}
