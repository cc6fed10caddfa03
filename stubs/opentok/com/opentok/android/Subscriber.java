package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok subscriber, which no registry serves. Its view stands in for the
 * renderer of a remote stream and is labelled with that stream's id.
 */
public class Subscriber {

    private final View view;

    public Subscriber(Context context, Stream stream) {
        view = new View(context);
        view.setContentDescription(stream.getStreamId());
    }

    public View getView() {
        return view;
    }
}
