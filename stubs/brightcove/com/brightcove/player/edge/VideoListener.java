/*
 * Stand-in for the video catalogue SDK (not the vendor's code): the answer to
 * Catalog.findVideoByID, delivered on the main thread.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    /**
     * The catalogue's error messages, e.g. "Request policy key is missing or invalid" or
     * "No data for video_id=123".
     */
    public abstract void onError(String error);
}
