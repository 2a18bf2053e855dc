/*
 * Stand-in for the video catalogue SDK (not the vendor's code): the event bus a Catalog is built
 * with. The app only creates one and hands it over, so it has no members.
 */
package com.brightcove.player.event;

public interface EventEmitter {
}
