package com.zalvinia.eventapp.library.qr_reader;

import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * Told of each code that the scanner reads.
 */
public interface EventQRScannerListener {

    void barcodeResult(BarcodeResult result);
}
