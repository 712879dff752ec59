/*
 * Binds ScannerJoinActivity's scanner view and cancel text to its layout and routes taps on the
 * cancel text to cancel() through a debouncing listener. unbind clears both fields and the
 * listener, and throws if called twice.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScannerJoinActivity_ViewBinding implements Unbinder {
    private ScannerJoinActivity target;

    private View viewCancel;

    public ScannerJoinActivity_ViewBinding(final ScannerJoinActivity target, View source) {
        this.target = target;

        View view;
        target.barcodeView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'barcodeView'", DecoratedBarcodeView.class);
        // One lookup serves both the field and the click handler, so the view is cast to TextView
        // separately for the field.
        view = Utils.findRequiredView(source, R.id.tv_camera_scanner_cancel, "field 'tvCameraScannerCancel' and method 'cancel'");
        target.tvCameraScannerCancel = Utils.castView(view, R.id.tv_camera_scanner_cancel, "field 'tvCameraScannerCancel'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        ScannerJoinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.barcodeView = null;
        target.tvCameraScannerCancel = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
