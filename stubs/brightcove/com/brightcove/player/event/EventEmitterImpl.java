/*
 * Stand-in for the video catalogue SDK (not the vendor's code): the default event bus the app
 * passes to new Catalog(...).
 */
package com.brightcove.player.event;

public class EventEmitterImpl implements EventEmitter {
}
