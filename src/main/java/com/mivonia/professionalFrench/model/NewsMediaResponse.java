/*
 * Gson maps one news entry of a NewsResponse page onto this class; it keeps the title, the link,
 * the type string and the publication time, read-only through getters.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A news item. */
public class NewsMediaResponse implements Serializable {

    @SerializedName("Title")
    private String title;
    @SerializedName("Url")
    private String url;
    @SerializedName("Type")
    private String type;
    /**
     * This is kept as the raw string from the JSON; nothing in this class parses it as a date.
     */
    @SerializedName("PublishedDate")
    private String publishedDate;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getPublishedDate() {
        return publishedDate;
    }
}
