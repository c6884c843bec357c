package com.selrelor.giqrscanner.camera;

import com.google.android.gms.vision.Detector;

import java.lang.reflect.Field;

/**
 * Stand-in for the camera hardware and the on-device QR decoding (play-services vision's native
 * module): the QR in view is given as text, by a test through {@link #showQr(String)} or by the
 * system property "secureid.camera.qr", and handed to the open camera source.
 */
public final class CameraDevice {
    private static CameraSource openSource;

    private CameraDevice() {
    }

    static void open(CameraSource source) {
        openSource = source;
        String qr = System.getProperty("secureid.camera.qr");
        if (qr != null) {
            showQr(qr);
        }
    }

    static void close(CameraSource source) {
        if (openSource == source) {
            openSource = null;
        }
    }

    /**
     * Puts a QR code carrying the given text in front of the camera.
     */
    public static void showQr(String value) {
        if (openSource != null) {
            openSource.onQrRead(value);
        }
    }

    /**
     * The processor the app set on the detector (the library keeps it in a private field).
     */
    @SuppressWarnings("unchecked")
    static <T> Detector.Processor<T> processorOf(Detector<T> detector) {
        try {
            for (Field field : Detector.class.getDeclaredFields()) {
                if (Detector.Processor.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (Detector.Processor<T>) field.get(detector);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("detector has no processor");
    }
}
