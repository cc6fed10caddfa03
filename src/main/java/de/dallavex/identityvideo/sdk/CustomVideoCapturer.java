/*
 * Feeds preview frames from the legacy android.hardware.Camera API into an OpenTok
 * BaseVideoCapturer. init() must open the camera first; without a camera, startCapture() returns
 * -1. startCapture() picks a size of at most 800x600 and the highest listed frame rate, applies
 * the flash and focus modes, queues NV21 buffers, then starts the preview. onPreviewFrame()
 * forwards each filled buffer with a rotation derived from the display and the sensor, then hands
 * the buffer back to the camera. mPreviewBufferLock guards the running flag and expected size,
 * which control calls and the preview callback share; swapping cameras or toggling the flash
 * reopens the camera and restarts capture if it was started.
 */
package de.dallavex.identityvideo.sdk;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.opentok.android.BaseVideoCapturer;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CustomVideoCapturer extends BaseVideoCapturer implements Camera.PreviewCallback {
    /**
     * Null until init() opens a camera, and again after destroy() or when an open fails.
     */
    private Camera mCamera;

    // camera index to be used
    private int mCameraIndex = 0;

    // used for querying camera rotation and facing
    private Camera.CameraInfo mCurrentDeviceInfo = null;

    // Reentrant lock that guards the preview running state and expected frame size
    private ReentrantLock mPreviewBufferLock = new ReentrantLock();

    // Number of capture buffers handed to the camera
    private final int mNumCaptureBuffers = 3;

    /**
     * Set after the preview is running, and cleared at the end of stopCapture(). isCaptureRunning
     * is the flag the preview callback reads under the lock.
     */
    private boolean isCaptureStarted = false;
    private boolean isCaptureRunning = false;
    /**
     * Byte length each preview buffer must have; frames of any other length are ignored.
     */
    private int mExpectedFrameSize = 0;
    /**
     * Width, height and frame rate stay -1 until configureCaptureSize() runs.
     */
    private int mCaptureWidth = -1;
    private int mCaptureHeight = -1;
    // Frame rate to be used for video capture
    private int mCaptureFPS = -1;
    private Display mCurrentDisplay;


    private SurfaceTexture mSurfaceTexture;

    //flashlight
    boolean flashOn = false;


    public CustomVideoCapturer(Context context) {
        // Falls back to index 0 when no front camera is found.
        mCameraIndex = getFrontCameraIndex(); //set _default to front camera
        mCurrentDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }

    @Override
    public int startCapture() {
        // Returns -1 instead of reconfiguring a capture that is already started, or without a camera.
        if (isCaptureStarted || mCamera == null) return -1;

        configureCaptureSize(800, 600);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(mCaptureWidth, mCaptureHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewFrameRate(mCaptureFPS);

        // Torch mode keeps the light on for the whole preview, not only for a still shot.
        if (isFlashOn()) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        try {
            // Continuous-picture focus is preferred; otherwise auto; if neither is listed, the
            // camera's default mode stays in place.
            final List<String> supportedFocusModes = parameters.getSupportedFocusModes();

            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
        } catch (RuntimeException ex) {
            Log.e("customer-video-capturer", "setParameters failed", ex);
            // Returning here leaves no buffers queued and capture not started.
            return -1;
        }

        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(ImageFormat.NV21, info);

        // NV21 uses 12 bits per pixel, so 800x600 gives 800 * 600 * 12 / 8 = 720000 bytes per
        // buffer.
        int bufSize = mCaptureWidth * mCaptureHeight * info.bitsPerPixel / 8;

        // With buffered callbacks the camera fills only buffers queued here. onPreviewFrame()
        // queues each one back after use.
        for (int i = 0; i < mNumCaptureBuffers; i++) {
            byte[] cameraBuffer = new byte[bufSize];
            mCamera.addCallbackBuffer(cameraBuffer);
        }

        try {
            // The camera needs a preview target before startPreview; nothing here draws this
            // texture. The one of an earlier start is released.
            if (mSurfaceTexture != null) mSurfaceTexture.release();
            mSurfaceTexture = new SurfaceTexture(42);
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCamera.setPreviewCallbackWithBuffer(this);
        mCamera.startPreview();

        // Size and running flag change together under the lock, so the callback never sees one
        // without the other.
        mPreviewBufferLock.lock();
        mExpectedFrameSize = bufSize;
        isCaptureRunning = true;
        mPreviewBufferLock.unlock();
        isCaptureStarted = true;

        return 0;
    }

    @Override
    public int stopCapture() {
        // The running flag is cleared under the lock first, so a frame delivered during shutdown
        // is ignored.
        mPreviewBufferLock.lock();
        try {
            if (isCaptureRunning) {
                isCaptureRunning = false;
                mCamera.stopPreview();
                mCamera.setPreviewCallbackWithBuffer(null);
            }
        } catch (RuntimeException ex) {
            Log.e("customer-video-capturer", "Failed to stop camera", ex);
            // On failure the lock is released and -1 returned, and isCaptureStarted stays true.
            mPreviewBufferLock.unlock();
            return -1;
        }
        mPreviewBufferLock.unlock();

        isCaptureStarted = false;

        return 0;
    }

    @Override
    public void destroy() {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped before the camera is released; otherwise the release would cut
        // off a running preview.
        stopCapture();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public boolean isCaptureStarted() {
        return isCaptureStarted;
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        // Without a camera the size and rate stay unset.
        if (mCamera != null) configureCaptureSize(800, 600);

        CaptureSettings settings = new CaptureSettings();
        settings.fps = mCaptureFPS;
        settings.width = mCaptureWidth;
        settings.height = mCaptureHeight;
        settings.format = 1;
        settings.expectedDelay = 0;

        return settings;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    // Returns how the camera is rotated against its "natural" orientation (the way
    // it looks when held upright in portrait mode)
    private int getNaturalCameraOrientation() {
        // Gives 0 when no camera info has been read yet.
        int orientationDegrees = 0;

        if (mCurrentDeviceInfo != null) {
            orientationDegrees = mCurrentDeviceInfo.orientation;
        }

        return orientationDegrees;
    }

    public boolean isFrontCamera() {
        return (mCurrentDeviceInfo != null && mCurrentDeviceInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Swap camera to be used from current active camera to another
     *
     * @throws Exception Thrown when an error happens while trying to swap camera
     */
    public void swapCamera(int index) throws Exception {
        // Basically if capture is already running, we need to stop it and update
        // capture index. Then start capturing again.
        boolean captureIsRunning = isCaptureStarted;

        if (mCamera != null) {
            stopCapture();
            mCamera.release();
            mCamera = null;
        }

        mCameraIndex = index;
        mCamera = Camera.open(mCameraIndex);
        mCurrentDeviceInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraIndex, mCurrentDeviceInfo);

        if (captureIsRunning) {
            startCapture();
        }
    }

    public void toggleFlashLight() {
        // Does nothing on a front camera. The camera is reopened because the flash mode is applied
        // only in startCapture().
        if (isFrontCamera()) return;

        boolean captureIsRunning = isCaptureStarted;

        if (mCamera != null) {
            stopCapture();
            mCamera.release();
            mCamera = null;
        }

        mCamera = Camera.open(mCameraIndex);
        mCurrentDeviceInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraIndex, mCurrentDeviceInfo);

        setFlashOn(!isFlashOn());

        if (captureIsRunning) {
            startCapture();
        }
    }

    public void toggleFlashLight(boolean onOff) {
        // Same as the toggle above, but sets the given state instead of flipping it.
        if (isFrontCamera()) return;

        boolean captureIsRunning = isCaptureStarted;

        if (mCamera != null) {
            stopCapture();
            mCamera.release();
            mCamera = null;
        }

        mCamera = Camera.open(mCameraIndex);
        mCurrentDeviceInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraIndex, mCurrentDeviceInfo);

        setFlashOn(onOff);

        if (captureIsRunning) {
            startCapture();
        }
    }

    /**
     * For ROTATION_90, rotation is 270. A back sensor at 90 gives (90 + 270) % 360 = 0, and a
     * front sensor at 270 gives (270 + 90) % 360 = 0. Any unlisted value counts as 0.
     */
    private int compensateCameraRotation(int uiRotation) {
        int rotation = 0;
        switch (uiRotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 270;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 90;
                break;
        }

        int cameraOrientation = getNaturalCameraOrientation();
        int result;
        if (isFrontCamera()) {
            result = (cameraOrientation + (360 - rotation)) % 360;
        } else {
            result = (cameraOrientation + rotation) % 360;
        }

        return result;
    }

    public int getFrontCameraIndex() {
        // Returns the first front-facing index, checking each camera in order.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        //You should always have at least one camera!
        return 0;
    }

    public int getMainCameraIndex() {
        // Returns the first back-facing index, and 0 when there is none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        //You should always have at least one camera!
        return 0;
    }

    /**
     * Picks the highest supported frame rate and the largest supported preview size
     * within the given bounds, falling back to the first supported size.
     */
    private void configureCaptureSize(int maxWidth, int maxHeight) {
        // With sizes 640x480, 720x400 and 800x600 in that order, 640x480 is taken first. 720x400
        // is skipped because its height is smaller, and 800x600 is taken last. A size is accepted
        // only if neither side shrinks.
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> allSizes = params.getSupportedPreviewSizes();
        List<Integer> allFps = params.getSupportedPreviewFrameRates();
        int maxFps = 0;
        // If no frame rates are listed, the rate stays 0.
        if (allFps != null) {
            for (Integer fps : allFps) {
                if (fps > maxFps) {
                    maxFps = fps;
                }
            }
        }

        mCaptureFPS = maxFps;
        Log.d("maxFrameSize", mCaptureFPS + "");

        int maxWidthTemp = 0;
        int maxHeightTemp = 0;

        for (int i = 0; i < allSizes.size(); i++) {
            Camera.Size size = allSizes.get(i);
            Log.d("size", size.width + "," + size.height);
            if (size.width >= maxWidthTemp && size.height >= maxHeightTemp
                    && size.width <= maxWidth && size.height <= maxHeight) {
                maxWidthTemp = size.width;
                maxHeightTemp = size.height;
            }
        }

        // When no size fits the bounds, the first listed size is used.
        if (maxWidthTemp == 0 || maxHeightTemp == 0) {
            maxWidthTemp = allSizes.get(0).width;
            maxHeightTemp = allSizes.get(0).height;
        }

        Log.d("maxWidthHeight", maxWidthTemp + "," + maxHeightTemp);
        mCaptureWidth = maxWidthTemp;
        mCaptureHeight = maxHeightTemp;
    }

    @Override
    public void init() {
        Log.d("customer-video-capturer", "init() enetered");

        //  We open the default camera here, but a different camera could be opened instead.
        try {
            // A failed open is only logged, so mCamera stays null. The camera info is still read
            // for the index.
            mCamera = Camera.open(mCameraIndex);
        } catch (RuntimeException e) {
            Log.e("customer-video-capturer", "The camera is in use by another app", e);
        }
        mCurrentDeviceInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraIndex, mCurrentDeviceInfo);

        Log.d("customer-video-capturer", "init() exit");
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        mPreviewBufferLock.lock();
        // Frames that arrive after stop, or with a different length, are not forwarded and not
        // queued back.
        if (isCaptureRunning && frame.length == mExpectedFrameSize) {
            int rotation = mCurrentDisplay.getRotation();
            rotation = compensateCameraRotation(rotation);
            // The frame is passed with the format code 1, the chosen size, the compensated
            // rotation and the front-facing flag.
            provideByteArrayFrame(frame, 1, mCaptureWidth, mCaptureHeight, rotation, isFrontCamera());

            // return the byte array to be reused
            camera.addCallbackBuffer(frame);
        }
        mPreviewBufferLock.unlock();
    }
}
