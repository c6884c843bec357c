/*
 * Turns QR text reported through onQrRead into a one-item Barcode detection and hands it to the
 * detector's processor. start and stop toggle a flag that gates those reads and call CameraDevice
 * to open or close; release stops and then releases the detector. Instances come only from
 * CameraSourceBuilder, which sets the fields on a single object.
 */
package com.selrelor.giqrscanner.camera;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Camera feeding the barcode detector's processor: each QR the camera reads goes to the
 * detector's processor as a detection.
 */
public class CameraSource {
    private final Context context;
    private final Detector<Barcode> detector;
    private int facing;
    private int previewWidth;
    private int previewHeight;
    private float fps;
    private String focusMode;
    private String flashMode;
    /**
     * Gates onQrRead: reads arriving while false are dropped.
     */
    private boolean started;

    private CameraSource(Context context, Detector<Barcode> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * The flag is set before CameraDevice.open is called.
     */
    public void start() {
        started = true;
        CameraDevice.open(this);
    }

    /**
     * Clearing the flag first means reads arriving during close are ignored.
     */
    public void stop() {
        started = false;
        CameraDevice.close(this);
    }

    /**
     * Stops before releasing the detector, so no detection reaches a released detector through
     * this object.
     */
    public void release() {
        stop();
        detector.release();
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFlashMode() {
        return flashMode;
    }

    /**
     * Called by the camera with the text of a QR code in view.
     */
    void onQrRead(String value) {
        if (!started) {
            return;
        }
        // Both rawValue and displayValue carry the same text, with format QR_CODE and value format
        // TEXT.
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.valueFormat = Barcode.TEXT;
        barcode.rawValue = value;
        barcode.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        // Each call delivers exactly one barcode, at key 0.
        items.append(0, barcode);
        // Uses default frame metadata and marks the detector as operational.
        CameraDevice.processorOf(detector).receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
    }

    /**
     * Every setter writes straight into the one CameraSource created in the constructor.
     */
    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<Barcode> detector) {
            cameraSource = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.previewWidth = width;
            cameraSource.previewHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.fps = fps;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        /**
         * Returns that same instance on each call, so setters used after build still change it.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }
}
