package com.opentok.android;

import java.util.UUID;

/**
 * Stand-in for an OpenTok stream, which no registry serves: one party's published media, with the
 * size of the last video frame that reached it.
 */
public class Stream {

    private final String streamId = UUID.randomUUID().toString();
    int videoWidth;
    int videoHeight;

    public String getStreamId() {
        return streamId;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
