/*
 * Stand-in for the video catalogue SDK (not the vendor's code): a video as the catalogue
 * describes it. Its properties hold "stillImageUri" (a java.net.URI).
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.net.URI;
import java.util.Map;

public class Video {
    private final Map<String, Object> mProperties;
    private final Map<DeliveryType, SourceCollection> mSourceCollections;

    public Video(Map<String, Object> properties, Map<DeliveryType, SourceCollection> sourceCollections) {
        mProperties = properties;
        mSourceCollections = sourceCollections;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return mSourceCollections;
    }

    public URI getStillImageUri() {
        return (URI) mProperties.get("stillImageUri");
    }
}
