package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Answer of the topicidbyname API: the topic a quiz title belongs to. */
public class QuizResponse implements Serializable {

    @SerializedName("TopicId")
    private String topicId;

    public String getTopicId() {
        return topicId;
    }
}
