// Stand-in for the OpenTok Android SDK, which no registry serves: only the members this app calls.
package com.opentok.android;

/**
 * Stand-in for the OpenTok video capturer base, which no registry serves; the publisher drives it.
 */
public abstract class BaseVideoCapturer {

    Publisher publisher;

    public static class CaptureSettings {
        public int fps;
        public int width;
        public int height;
        public int format;
        public int expectedDelay;
    }

    public abstract void init();

    public abstract int startCapture();

    public abstract int stopCapture();

    public abstract void destroy();

    public abstract boolean isCaptureStarted();

    public abstract CaptureSettings getCaptureSettings();

    public abstract void onPause();

    public abstract void onResume();

    public void provideByteArrayFrame(byte[] data, int format, int width, int height, int rotation, boolean mirrorX) {
        if (publisher != null) {
            publisher.frame(format, width);
        }
    }
}
