// Stand-in for the OpenTok Android SDK, which no registry serves: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the OpenTok publisher, which no registry serves: it starts its capturer and hands
 * frames in the announced format to its stream. The view stands in for the renderer.
 */
public class Publisher {

    private final View view;
    private final BaseVideoCapturer capturer;
    private PublisherListener listener;
    private BaseVideoCapturer.CaptureSettings settings;
    private Stream stream;

    public Publisher(Context context, BaseVideoCapturer capturer) {
        this.view = new View(context);
        this.capturer = capturer;
        if (capturer != null) {
            capturer.publisher = this;
        }
    }

    public View getView() {
        return view;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    Stream getStream() {
        return stream;
    }

    boolean start(Stream stream) {
        if (capturer != null) {
            capturer.init();
            settings = capturer.getCaptureSettings();
            if (capturer.startCapture() != 0) {
                if (listener != null) {
                    listener.onError(this, new Exception("The video capturer did not start"));
                }
                return false;
            }
        }
        this.stream = stream;
        if (listener != null) {
            listener.onStreamCreated(this, stream);
        }
        return true;
    }

    void frame(int format, int width) {
        if (stream != null && format == settings.format) {
            stream.videoWidth = width;
        }
    }

    void destroy() {
        if (capturer != null) {
            capturer.destroy();
        }
        stream = null;
    }

    public interface PublisherListener {
        void onStreamCreated(Publisher publisher, Stream stream);

        void onError(Publisher publisher, Exception error);
    }
}
