/*
 * Gson maps this middle level of the content tree: a section's file lists chapters, each chapter
 * holds its ChapterTopics, and each topic holds its heading tree.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A chapter and its topics. */
public class Chapters implements Serializable {

    @SerializedName("ChapterId")
    private String chapterId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Topics")
    private List<ChapterTopics> topics;

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public List<ChapterTopics> getTopics() {
        return topics;
    }
}
