/*
 * Gson maps a section's chapter file onto this holder through the JSON key "Chapters"; it only
 * carries data and has no behaviour of its own.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Json/<sectionId>.json: the chapters of a section. */
public class ChapterResponse implements Serializable {

    @SerializedName("Chapters")
    private List<Chapters> chapters;

    public List<Chapters> getChapters() {
        return chapters;
    }
}
