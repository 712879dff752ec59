/*
 * Scans a QR or Code 39 barcode with the camera and returns its text to the calling activity.
 * initData asks for the camera permission; only when it is granted does initScanner set the
 * decoder formats, apply the intent's scan options and start continuous decoding. The first decode
 * beeps, sets RESULT_OK with the text under SCAN_RESULT and finishes; cancelling or denying the
 * permission finishes with result code -2. onPause and onResume forward to the scanner view so the
 * camera stops while the screen is hidden.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ScannerJoinActivity extends BaseActivity {


    /**
     * Created in initScanner; plays the beep and vibration on a successful scan.
     */
    private BeepManager captureManager;

    @BindView(R.id.barcode_scanner)
    DecoratedBarcodeView barcodeView;

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            captureManager.playBeepSoundAndVibrate();

            // 结果
            if(TextUtils.isEmpty(result.getText())) {
                // An empty decode still returns RESULT_OK but with no data intent, so the caller
                // receives a null Intent.
                setResult(Activity.RESULT_OK);
            }else {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", result.getText());
                setResult(Activity.RESULT_OK, intent);
            }
            // Finishing after the first result ends continuous decoding, so only one code is
            // returned.
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @BindView(R.id.tv_camera_scanner_cancel)
    TextView tvCameraScannerCancel;

    private void initScanner() {
        // Restricting formats to QR and Code 39 keeps other barcode types from being decoded.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Applies scan options carried by the launching intent, if any.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(barcodeCallback);

        captureManager = new BeepManager(ScannerJoinActivity.this);

    }

    @OnClick(R.id.tv_camera_scanner_cancel)
    public void cancel() {
        // -2 differs from both RESULT_OK (-1) and the RESULT_CANCELED (0) that a back press
        // returns.
        setResult(-2);
        finish();
    }

    @Override
    public void initView() {
        // On Android 11 and above the layout is fitted inside the system bars; older versions hide
        // the status bar instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .init();
        }else {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                    .init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void initData() {
        new FastPermissions(this)
                .permissions(Manifest.permission.CAMERA)
                .showRationale(true)
                .rationale("为了扫描二维码，我们将使用您的摄像头权限")
                .callback(new FastPermissions.Callback() {
                    @Override
                    public void onResult(int requestCode, boolean allResultGranted, Map<String, Boolean> grantResults) {
                        if(allResultGranted) {
                            initScanner();
                        }else {
                            ToastUtils.showToast(ScannerJoinActivity.this, getString(R.string.camera_permission_denied));
                            setResult(-2);
                            finish();
                        }
                    }
                })
                .request(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanner_join;
    }
}
