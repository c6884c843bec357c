/*
 * Callbacks from a QR scan: rescan, report an error marked recoverable or not, or deliver the
 * scanned text.
 */
package com.selrelor.passwordmanager.binding;

public interface QrScanListener {

    void reScan();

    void errorHandlingQR(String message, boolean isRecoverable);

    void qrHandledSuccessfully(String qr);
}
