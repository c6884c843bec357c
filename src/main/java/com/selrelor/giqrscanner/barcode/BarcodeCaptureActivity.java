/*
 * Scans QR codes and returns the first one it delivers. In onCreate it either builds the camera
 * source right away or asks for the camera permission, and the permission result builds the source
 * or closes the activity. Each resume starts the preview when the source exists, each pause stops
 * it, and onDestroy releases it. Detected barcodes arrive through BarcodeTracker on the detector
 * side and are moved to the UI thread. There the preview is stopped and the string hook gets the
 * first chance to handle the value before the Barcode is put in the result intent.
 */
package com.selrelor.giqrscanner.barcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.selrelor.andorid.util.PermissionUtils;
import com.selrelor.giqrscanner.R;
import com.selrelor.giqrscanner.camera.CameraSource;
import com.selrelor.giqrscanner.camera.CameraSourcePreview;

/**
 * Activity that scans QR codes with the rear facing camera and returns the detected barcode
 * as its result.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeTracker.BarcodeListener{
    /**
     * Ties the permission request made in onCreate to the branch taken in
     * onRequestPermissionsResult; any other code goes to super.
     */
    private static final int VISION_PERMISSION_REQUEST_CODE = 2;
    /**
     * Key under which the detected Barcode is put in the result intent.
     */
    public static final String BarcodeObject = "Barcode";

    private CameraSourcePreview cameraPreview;

    public boolean mUseFlash = false;
    private CameraSource cameraSource;
    /**
     * Only permissions[0] is requested, but the granted check covers the whole array.
     */
    final String[] permissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Use this method to pass the result directly to the activity.
     *
     * @param activity    The current {@link Activity} from which the app starts.
     * @param requestCode Request code passed back with the result.
     */
    public static void startActivityForResult(
            final @NonNull Activity activity,
            final int requestCode) {
        // The caller gets the outcome in its onActivityResult with this requestCode, with the
        // Barcode under the BarcodeObject key.
        activity.startActivityForResult(new Intent(activity, BarcodeCaptureActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // A subclass may supply its own layout, but it must still contain a view with id preview,
        // which every camera call goes through.
        setContentView(getCustomLayoutResID());

        cameraPreview = findViewById(R.id.preview);

        if (PermissionUtils.checkIfPermissionsGranted(this, permissions)) {
            setupCameraSource(mUseFlash);
        } else {
            PermissionUtils.initializeRequestPermissionProcess(this, null, permissions[0], VISION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Toggles the preview Flash (On/Off)
     */
    @SuppressWarnings("SameParameterValue")
    public final void toggleFlash() {
        mUseFlash = !mUseFlash;
        // The flash is switched on the live preview; mUseFlash is only read again when a new
        // camera source is built.
        if (cameraPreview != null) {
            cameraPreview.setFlashMode(mUseFlash);
        }
    }

    protected int getCustomLayoutResID() {
        return R.layout.barcode_capture;
    }

    /**
     * Called when a barcode is detected
     *
     * @param barcode Barcode objects containing the data from the QR code.
     */
    @Override
    public void onDetectedQrCode(final Barcode barcode) {

        // Called from the detector side, so all UI and lifecycle work below is posted to the UI
        // thread.
        if (barcode != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The preview stops before the result is handled, so it stays stopped even
                    // when the hook consumes the value and the activity remains open.
                    stopCameraPreview();
                    // A false return, which is what the default hook gives, sends the whole
                    // Barcode back with SUCCESS and closes the activity.
                    if (!BarcodeCaptureActivity.this.onDetectedQrCode(barcode.displayValue)) {
                        // we are not using processed data
                        // let's try sending back through data intent.
                        Intent data = new Intent();
                        data.putExtra(BarcodeObject, barcode);
                        setResult(CommonStatusCodes.SUCCESS, data);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Creates camera source
     *
     * @param useFlash        whether the torch is turned on
     */

    private void setupCameraSource(boolean useFlash) {
        Context context = getApplicationContext();

        // Restricting the detector to QR_CODE keeps other symbologies from reaching the trackers.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        // The MultiProcessor asks the factory for one BarcodeTracker per tracked barcode, and each
        // tracker calls back into this activity.
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only returns the current sticky low-storage broadcast,
            // so a non-null result means storage is low now.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {

                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                String lowStorageError = getString(R.string.low_storage_error);
            }
        }

        // Creates the camera source.

        DisplayMetrics metrics = new DisplayMetrics();
        // The requested preview size is the full screen size in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraSource.CameraSourceBuilder cameraSourceBuilder = new
                CameraSource.CameraSourceBuilder(getApplicationContext(), barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels)
                .setRequestedFps(24.0f);

        // make sure that auto focus is an available option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Continuous-picture focus is only requested from ICE_CREAM_SANDWICH upward.
            cameraSourceBuilder = cameraSourceBuilder
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        cameraSource = cameraSourceBuilder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The default returns true, so the camera starts on resume unless a subclass overrides
        // this.
        if (shouldStartCameraPreview()) {
            // Does nothing until setupCameraSource has built a source, for example while the
            // permission is still pending.
            startCameraSource();
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing only stops the preview and keeps the source, so the next onResume can restart
        // it; releasing is left to onDestroy.
        stopCameraPreview();
    }

    protected final void stopCameraPreview() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (cameraPreview != null) {
            cameraPreview.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the camera request code is handled here.
        if (requestCode != VISION_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        PermissionUtils.onRequestPermissionsResult(this, permissions);
        // Re-reads the actual grant state rather than trusting grantResults.
        checkCameraPermission();
    }

    protected final void checkCameraPermission() {
        if (PermissionUtils.checkIfPermissionsGranted(this, permissions)) {
            setupCameraSource(mUseFlash);
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int id) {
                    BarcodeCaptureActivity.this.finish();
                }
            };

            // Without the permission the activity cannot scan, so OK just finishes it without
            // setting a result.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, listener)
                    .show();
        }

    }

    /**
     * Override and return false to keep onResume from starting the camera.
     */
    protected boolean shouldStartCameraPreview() {
        return true;
    }

    public void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A missing or outdated Play services install shows its error dialog, but the code still
        // goes on and tries to start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            if (dlg != null) {
                dlg.show();
            }
        }

        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource);
            } catch (Exception e) {
                // Any start failure releases the source and nulls it, so later resumes skip the
                // start until a new source is built.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Return true to consume the scanned text and keep the activity open; false falls back to
     * returning the Barcode.
     */
    protected boolean onDetectedQrCode(String qrCode) {
        return false;
    }

}
