/*
 * Gson maps one news page: news holds this page's items, and totalCount holds the API's overall
 * count, which is an int, so a missing key reads as 0.
 */
package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** One page of the news API. */
public class NewsResponse implements Serializable {

    @SerializedName("News")
    private List<NewsMediaResponse> news;
    @SerializedName("TotalCount")
    private int totalCount;

    public List<NewsMediaResponse> getNews() {
        return news;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
