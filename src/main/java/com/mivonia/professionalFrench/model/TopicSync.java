package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Answer of the topicsyncdate API: date of the latest content update and whether it needs a full download. */
public class TopicSync implements Serializable {

    @SerializedName("TopicSyncDate")
    private String topicSyncDate;
    @SerializedName("UpdateFull")
    private String updateFull;

    public String getTopicSyncDate() {
        return topicSyncDate;
    }

    public String getUpdateFull() {
        return updateFull;
    }
}
