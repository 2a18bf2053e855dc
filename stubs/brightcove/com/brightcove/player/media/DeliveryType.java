/*
 * Stand-in for the video catalogue SDK (not the vendor's code): how a source is delivered. The
 * app reads only MP4 sources, so the stand-in keeps only those.
 */
package com.brightcove.player.media;

public enum DeliveryType {
    MP4
}
