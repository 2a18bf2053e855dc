/*
 * Binds parallel lists of topic names and topic ids to a RecyclerView, one row per name. Each
 * row's click reads the holder's current position and opens a TopicsFragment with that name and
 * id. The fragment is added over R.id.container_fragment on the framework fragment manager and put
 * on the back stack. When the adapter is built through the video constructor with isVideo true,
 * the click first calls setvalues(true) on the DataTransfer, before the fragment transaction.
 */
package com.mivonia.professionalFrench.ui.resources.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.VideoResponse;
import com.mivonia.professionalFrench.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalFrench.ui.video.DataTransfer;

import java.util.ArrayList;

/**
 * The topics where a resource appears: topic names and topic ids at the same positions. A tap
 * opens that topic page over the current screen. Opened from a video, the video is stopped first
 * (the topic page has no use for the video that VideoPlayFragment hands in too).
 */
public class RecyclerLocationAdapter extends RecyclerView.Adapter<RecyclerLocationAdapter.LocationHolder> {

    private final Context mContext;
    private final ArrayList<String> mTopicNames;
    private final ArrayList<String> mTopicIds;
    /**
     * Set only by the video constructor, and used only when mIsVideo is true, which the plain
     * constructor never sets.
     */
    private DataTransfer mDataTransfer;
    private boolean mIsVideo;

    public RecyclerLocationAdapter(Context context, ArrayList<String> topicNames, ArrayList<String> topicIds) {
        mContext = context;
        mTopicNames = topicNames;
        mTopicIds = topicIds;
    }

    public RecyclerLocationAdapter(Context context, DataTransfer dataTransfer, ArrayList<String> topicNames,
                                   ArrayList<String> topicIds, boolean isVideo, VideoResponse videoResponse) {
        // Delegates the two lists to the three-argument constructor, then adds the video settings.
        this(context, topicNames, topicIds);
        mDataTransfer = dataTransfer;
        mIsVideo = isVideo;
    }

    @NonNull
    @Override
    public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocationHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LocationHolder holder, int position) {
        String name = mTopicNames.get(position);
        holder.mTitle.setText(name != null ? Html.fromHtml(name) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than capturing position, so a row
                // rebound to another topic opens the topic it shows now.
                openTopic(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null name list gives zero rows; the id list must be at least as long as the name list,
        // because openTopic indexes both at the same position.
        return mTopicNames != null ? mTopicNames.size() : 0;
    }

    private void openTopic(int position) {
        if (mIsVideo) {
            mDataTransfer.setvalues(true);
        }
        Bundle bundle = new Bundle();
        // Name and id are read from the two lists at the same index, so the lists must stay
        // aligned.
        bundle.putString("topicName", mTopicNames.get(position));
        bundle.putString("topicId", mTopicIds.get(position));
        TopicsFragment fragment = new TopicsFragment();
        fragment.setArguments(bundle);
        // The context must be an Activity for the cast; a failing cast or commit is logged and the
        // tap does nothing.
        try {
            ((Activity) mContext).getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, fragment, "TopicFragment")
                    .addToBackStack("topicFragment").commit();
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;

        LocationHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.lblListItem);
        }
    }
}
