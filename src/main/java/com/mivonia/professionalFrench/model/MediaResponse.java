/*
 * Gson maps this media record, which is shared by the content pack's items and by the media API's
 * quiz entries. Most fields are plain strings copied from PascalCase JSON keys, and topicLocations
 * ties the item to the topics that show it. The one field without a key name, isOnline, is set
 * through setIsOnline rather than read back by a getter here.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A media item of the content pack (figure, image, table, audio, 3D model, calculator) or of the media API (quiz). */
public class MediaResponse implements Serializable {

    @SerializedName("Title")
    private String title;
    @SerializedName("TopicId")
    private String topicId;
    @SerializedName("Url")
    private String url;
    @SerializedName("Tag")
    private String tag;
    @SerializedName("Description")
    private String description;
    @SerializedName("Copyright")
    private String copyright;
    @SerializedName("Extension")
    private String extension;
    @SerializedName("SectionName")
    private String sectionName;
    @SerializedName("TableUrl")
    private String tableUrl;
    /**
     * Every topic the item appears in; Gson leaves the list null when the key is absent, so a
     * reader must check for null.
     */
    @SerializedName("TopicLocations")
    private List<TopicLocations> topicLocations;
    /**
     * This field has no SerializedName, so Gson matches it only to a key spelled isOnline; without
     * that key it stays false until setIsOnline sets it.
     */
    private boolean isOnline;

    public String getTitle() {
        return title;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getExtension() {
        return extension;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getTableUrl() {
        return tableUrl;
    }

    public List<TopicLocations> getTopicLocations() {
        return topicLocations;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
