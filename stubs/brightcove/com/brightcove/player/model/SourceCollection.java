/*
 * Stand-in for the video catalogue SDK (not the vendor's code): the sources of one delivery type.
 */
package com.brightcove.player.model;

import java.util.Set;

public class SourceCollection {
    private final Set<Source> mSources;

    public SourceCollection(Set<Source> sources) {
        mSources = sources;
    }

    public Set<Source> getSources() {
        return mSources;
    }
}
