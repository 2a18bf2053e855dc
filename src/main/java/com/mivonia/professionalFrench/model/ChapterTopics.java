/*
 * Gson maps each topic entry onto this class, linking a chapter to its page through topicId;
 * subTopics holds the topic's heading tree, and each heading nests further headings through its
 * own children.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A topic; its page is MSDProfessionalFR/<topicId>.html. */
public class ChapterTopics implements Serializable {

    @SerializedName("TopicId")
    private String topicId;
    @SerializedName("Title")
    private String title;
    @SerializedName("SubTopics")
    private List<ChapterSubTopics> subTopics;

    public String getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public List<ChapterSubTopics> getSubTopics() {
        return subTopics;
    }
}
