/*
 * Gson maps one section entry: sectionId is both its key and the base name of the
 * Json/<sectionId>.json file that a ChapterResponse is read from.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A section of sections.json; its chapters are in Json/<sectionId>.json. */
public class Sections implements Serializable {

    @SerializedName("SectionId")
    private String sectionId;
    @SerializedName("Title")
    private String title;

    public String getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }
}
