package com.mivonia.professionalFrench.ui.home;

import com.google.gson.annotations.SerializedName;

/**
 * A pearl of the day, one item of MSD/Json/Pearls.json: its day ("2024-06-03", compared by month
 * and day), the title and id of the topic it comes from, and its text.
 */
public class Pearl {

    @SerializedName("Id")
    private String id;
    @SerializedName("Date")
    private String date;
    @SerializedName("Title")
    private String title;
    @SerializedName("Text")
    private String text;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
