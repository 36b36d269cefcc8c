/*
 * Shows a BarcodeView, built in onCreateView, that decodes continuously into this fragment. The
 * fragment forwards every decoded code to the listener when one is set. onResume and onPause start
 * and stop the view. The same steps are public as resume and pause, so the holding activity can
 * stop and restart scanning while the fragment stays resumed.
 */
package com.zalvinia.eventapp.library.qr_reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

/**
 * The camera's picture, read continuously for codes while the fragment runs and isn't paused.
 */
public class EventQRScannerFragment extends Fragment implements BarcodeCallback {
    private BarcodeView mBarcodeView;
    /**
     * May be set or replaced at any time; while it is null, decoded codes are dropped.
     */
    private EventQRScannerListener mEventQRScannerListener;

    public void setEventQRScannerListener(EventQRScannerListener listener) {
        mEventQRScannerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBarcodeView = new BarcodeView(getActivity());
        mBarcodeView.decodeContinuous(this);
        return mBarcodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        pause();
        super.onPause();
    }

    public void pause() {
        // Needs onCreateView to have run, since the view is made there.
        mBarcodeView.pause();
    }

    public void resume() {
        mBarcodeView.resume();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (mEventQRScannerListener != null) {
            mEventQRScannerListener.barcodeResult(result);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
