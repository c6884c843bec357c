package com.selrelor.giqrscanner.barcode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracker that passes each newly detected barcode with a display value on to the
 * {@link BarcodeListener} given as context.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
final class BarcodeTracker extends Tracker<Barcode> {
    private BarcodeListener listener;

    BarcodeTracker(Context context) {
        // The context must implement BarcodeListener, or construction throws ClassCastException.
        this.listener = (BarcodeListener) context;
    }

    /**
     * Notifies the listener of a newly detected barcode that has a display value.
     */
    @Override
    public final void onNewItem(int id, Barcode item) {
        // Barcodes without a display value are dropped. Only onNewItem reports, so each tracked
        // barcode is reported once.
        if (item.displayValue != null) {
            this.listener.onDetectedQrCode(item);
        }
    }

    public interface BarcodeListener {
        void onDetectedQrCode(Barcode barcode);
    }
}
