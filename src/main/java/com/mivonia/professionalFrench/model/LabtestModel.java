/*
 * Gson maps each lab test entry onto this class, from the PascalCase JSON keys to plain fields
 * with getters only, so instances are read and never changed in code.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** A lab test of labtest.json; its page is the app asset named fileName. */
public class LabtestModel implements Serializable {

    @SerializedName("Name")
    private String name;
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("SectionName")
    private String sectionName;
    /**
     * The topics in which this lab test appears; Gson leaves the list null when the key is absent.
     */
    @SerializedName("TopicLocations")
    private List<TopicLocations> topicLocations;

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public List<TopicLocations> getTopicLocations() {
        return topicLocations;
    }
}
