/*
 * Stand-in for the video catalogue SDK (not the vendor's code): one rendition of a video. Its
 * properties hold "size" (an Integer, in bytes).
 */
package com.brightcove.player.model;

import java.util.Map;

public class Source {
    private final String mUrl;
    private final Map<String, Object> mProperties;

    public Source(String url, Map<String, Object> properties) {
        mUrl = url;
        mProperties = properties;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
