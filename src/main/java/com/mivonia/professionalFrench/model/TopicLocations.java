package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A topic in which a media item, calculator, lab test or video appears. */
public class TopicLocations implements Serializable {

    @SerializedName("TopicId")
    private String topicId;
    @SerializedName("TopicName")
    private String topicName;

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }
}
