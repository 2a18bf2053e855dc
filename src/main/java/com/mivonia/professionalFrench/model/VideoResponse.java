/*
 * Gson maps one video catalogue entry from PascalCase JSON keys. Unlike the read-only model types,
 * it has setters for the name, id, citation, description and related topic, so an entry can be
 * built or adjusted in code as well as parsed. The isOnline flag is not in the JSON and records
 * whether the video is still to be streamed.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A video of video.json; isOnline is false once the video is downloaded to the device. */
public class VideoResponse implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("VideoId")
    private String videoId;
    @SerializedName("Tags")
    private String tags;
    @SerializedName("ContentType")
    private String contentType;
    @SerializedName("Citation")
    private String citation;
    @SerializedName("VasontDescription")
    private String vasontDescription;
    @SerializedName("RelatedTopicId")
    private String relatedTopicId;
    @SerializedName("RelatedTopicName")
    private String relatedTopicName;
    /**
     * relatedTopicId and relatedTopicName name one linked topic, while this list holds every topic
     * the video appears in; Gson leaves it null when the key is absent.
     */
    @SerializedName("TopicLocations")
    private List<TopicLocations> topicLocations;
    /**
     * The flag starts true, and Gson keeps this value when the JSON lacks the key, because the
     * implicit no-argument constructor runs the initializer; setIsOnline(false) marks a downloaded
     * video.
     */
    private boolean isOnline = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTags() {
        return tags;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCitation() {
        return citation;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public String getVasontDescription() {
        return vasontDescription;
    }

    public void setVasontDescription(String vasontDescription) {
        this.vasontDescription = vasontDescription;
    }

    public String getRelatedTopicId() {
        return relatedTopicId;
    }

    public void setRelatedTopicId(String relatedTopicId) {
        this.relatedTopicId = relatedTopicId;
    }

    public String getRelatedTopicName() {
        return relatedTopicName;
    }

    public void setRelatedTopicName(String relatedTopicName) {
        this.relatedTopicName = relatedTopicName;
    }

    public List<TopicLocations> getTopicLocations() {
        return topicLocations;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
}
