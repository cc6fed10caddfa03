// Stand-in for the OpenTok Android SDK, which no registry serves: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok subscriber, which no registry serves; its view stands in for the renderer.
 */
public class Subscriber {

    private final View view;

    public Subscriber(Context context, Stream stream) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }
}
