package com.selrelor.giqrscanner.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Factory for creating a tracker to be associated with a new barcode.  The
 * multi-processor uses this factory to create barcode trackers as needed -- one for each barcode.
 */
final class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    /**
     * Handed to every tracker, so it must implement BarcodeListener.
     */
    private Context context;

    BarcodeTrackerFactory(Context c) {
        this.context = c;
    }

    @Override
    public final Tracker<Barcode> create(Barcode barcode) {

        return new BarcodeTracker(this.context);
    }
}
