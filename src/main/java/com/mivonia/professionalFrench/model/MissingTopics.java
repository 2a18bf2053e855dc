package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A topic named in the content JSON whose page is missing on the device. */
public class MissingTopics implements Serializable {

    @SerializedName("TopicId")
    private String topicId;
    @SerializedName("Title")
    private String title;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
