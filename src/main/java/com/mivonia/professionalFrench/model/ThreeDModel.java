/*
 * Gson maps one 3D model entry; pageUrl names the page that shows the model, and tags is held as a
 * single unsplit string rather than a list.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A 3D model of threedmodels.json. */
public class ThreeDModel implements Serializable {

    @SerializedName("Title")
    private String title;
    @SerializedName("PageUrl")
    private String pageUrl;
    @SerializedName("Tags")
    private String tags;

    public String getTitle() {
        return title;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getTags() {
        return tags;
    }
}
