/*
 * Camera-based barcode scanner screen that returns the first code it decodes to the calling
 * activity. onCreate asks for the camera permission and finishes the screen if it is denied. When
 * it is granted, the layout is inflated, and the detector and camera source are built on the
 * preview surface's first global layout. The detector's processor posts the first value it finds
 * to the UI thread, where returnScanResult sets RESULT_OK and finishes. The camera starts when the
 * preview surface is created, stops when it is destroyed, and is released in onDestroy.
 */
package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.permission.PermissionCallback;

import java.io.IOException;

import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd_zwd.R;

public class ScanCodeActivity extends CommonActivity {

    public CameraSource cameraSource;
    public SurfaceView previewView;
    public BarcodeDetector detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onGranted() {
                setContentView(R.layout.activity_scan_code);
                previewView = findViewById(R.id.activity_scan_code_surface_view);
                previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed first because global layout fires on every
                        // layout pass, and each pass would otherwise build another detector and
                        // camera source.
                        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        detector = new BarcodeDetector.Builder(ScanCodeActivity.this).build();
                        // The camera source feeds its frames to this detector, so the processor
                        // set on the detector below receives every detection.
                        cameraSource = new CameraSource.Builder(ScanCodeActivity.this, detector).setAutoFocusEnabled(true).build();

                        // The first code found in a frame is handed back on the UI thread.
                        class ScanResultProcessor implements Detector.Processor<Barcode> {
                            @Override
                            public void release() {
                            }

                            @Override
                            public void receiveDetections(Detector.Detections<Barcode> detections) {
                                SparseArray<Barcode> items = detections.getDetectedItems();
                                // Frames without a code are ignored. If a frame holds several
                                // codes, the entry at index 0 of the sparse array is taken, not a
                                // chosen one.
                                if (items.size() > 0) {
                                    String contents = items.valueAt(0).displayValue;
                                    // Detections arrive on the camera source's processing thread,
                                    // so the result is posted to the UI thread before it touches
                                    // the activity.
                                    runOnUiThread(() -> returnScanResult(ScanCodeActivity.this, contents));
                                }
                            }
                        }
                        ScanResultProcessor processor = new ScanResultProcessor();

                        detector.setProcessor(processor);

                        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {

                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                try {
                                    // This starts both preview and detection on the surface that
                                    // has just been created.
                                    cameraSource.start(previewView.getHolder());
                                } catch (SecurityException | IOException e) {
                                    // If start fails (permission lost or a camera IO error), the
                                    // error is only recorded, and the preview stays blank with no
                                    // result returned.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                // Stops the frame processing and releases the camera
                                cameraSource.stop();
                            }
                        });
                    }
                });
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the frame source together with its detector.
        if (cameraSource != null) {
            // cameraSource stays null when permission was denied or the first layout never ran, so
            // release is skipped then.
            cameraSource.release();
        }
        super.onDestroy();
    }

    /**
     * Both extras carry the same decoded string, so callers reading either key get the value.
     */
    public static void returnScanResult(ScanCodeActivity scanCodeActivity, String contents) {
        Intent result = new Intent();
        result.putExtra("pl.fenlalia.gjd.IntentExtras.CODE", contents);
        result.putExtra("SCAN_RESULT", contents);
        scanCodeActivity.setResult(RESULT_OK, result);
        scanCodeActivity.finish();
    }
}
