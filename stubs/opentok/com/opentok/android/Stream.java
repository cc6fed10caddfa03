// Stand-in for the OpenTok Android SDK, which no registry serves: only the members this app calls.
package com.opentok.android;

/**
 * Stand-in for an OpenTok stream, which no registry serves: the width of the last frame that reached it.
 */
public class Stream {

    int videoWidth;

    public int getVideoWidth() {
        return videoWidth;
    }
}
