package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A heading of a topic page (uniqueID is its anchor) and the headings under it. */
public class ChapterSubTopics implements Serializable {

    @SerializedName("UniqueID")
    private String uniqueID;
    @SerializedName("Title")
    private String title;
    @SerializedName("Children")
    private List<ChapterSubTopics> children;

    public String getUniqueID() {
        return uniqueID;
    }

    public String getTitle() {
        return title;
    }

    public List<ChapterSubTopics> getChildren() {
        return children;
    }
}
