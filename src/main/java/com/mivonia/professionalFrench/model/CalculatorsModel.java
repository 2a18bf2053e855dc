package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A calculator of calculators.json; its page is the app asset named fileName. */
public class CalculatorsModel implements Serializable {

    @SerializedName("Title")
    private String title;
    @SerializedName("FileName")
    private String fileName;
    @SerializedName("Tags")
    private String tags;

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTags() {
        return tags;
    }
}
