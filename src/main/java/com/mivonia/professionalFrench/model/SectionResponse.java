/*
 * Gson maps the top-level sections file onto this holder through the key "Sections"; each entry's
 * id leads to that section's chapter file.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** sections.json: the sections of the medical topics. */
public class SectionResponse implements Serializable {

    @SerializedName("Sections")
    private List<Sections> sections;

    public List<Sections> getSections() {
        return sections;
    }
}
