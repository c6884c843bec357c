/*
 * A FrameLayout that owns a CameraSource and forwards start, stop, release and flash changes to
 * it. Every call except start is a no-op while no source is held.
 */
package com.selrelor.giqrscanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view showing the camera picture; it starts and stops the camera source with itself.
 */
public class CameraSourcePreview extends FrameLayout {
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null source is stored as given and nothing starts.
     */
    public void start(CameraSource cameraSource) {
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            cameraSource.start();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Dropping the reference after release turns later stop and setFlashMode calls into no-ops.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    public void setFlashMode(boolean useFlash) {
        if (cameraSource != null) {
            // true selects the torch mode and false turns flash off.
            cameraSource.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
    }
}
