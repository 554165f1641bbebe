package pl.fenlalia.gjd.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.permission.PermissionCallback;

import j.c.a.c.j.r.d6;
import j.c.a.c.j.r.n6;
import j.c.a.c.s.d.b;

import java.io.IOException;

import pl.fenlalia.gjd.activity.abstractActivity.CommonActivity;
import pl.fenlalia.gjd_zwd.R;

/**
 * Scanner screen: asks for the camera permission, then builds the detector and frame source once
 * the preview surface has been laid out. It returns the scanned text through returnScanResult.
 */
public class ScanCodeActivity extends CommonActivity {

    public j.c.a.c.s.a cameraSource;
    public SurfaceView previewView;
    public b detector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place while the base class's
        // onCreate runs.
        setActionBarHidden(true);
        requireSession = false;
        super.onCreate(savedInstanceState);
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The layout is inflated only after the permission is granted. If it is denied,
                // the activity finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                setContentView(R.layout.activity_scan_code);
                previewView = findViewById(R.id.activity_scan_code_surface_view);
                previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // onGlobalLayout fires on every layout pass. Removing the listener first
                        // makes the detector and source setup run only once.
                        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        detector = new b(new n6(ScanCodeActivity.this, new d6()), null);
                        j.c.a.c.s.a source = new j.c.a.c.s.a(null);
                        if (detector == null) {
                            throw new IllegalArgumentException("No detector supplied.");
                        }
                        source.a = ScanCodeActivity.this;
                        source.j = true;
                        source.n = source.new a_2(detector);
                        cameraSource = source;

                        class ScanResultProcessor implements j.c.a.c.s.b.a<j.c.a.c.s.d.a> {
                        }
                        ScanResultProcessor processor = new ScanResultProcessor();

                        j.c.a.c.s.b baseDetector = detector;
                        // The processor is assigned while holding baseDetector.a's monitor. Any
                        // reader that synchronizes on the same object sees the new value.
                        synchronized (baseDetector.a) {
                            baseDetector.b = processor;
                        }

                        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {

                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                try {
                                    // If this throws, the error is only recorded and the preview
                                    // stays empty. The activity is not finished.
                                    cameraSource.a(previewView.getHolder());
                                } catch (SecurityException | IOException e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                // Stops the frame processing and releases the camera
                                j.c.a.c.s.a source = cameraSource;
                                // Clearing the flag and waking waiters comes before the join. If
                                // the thread in source.m waits on frameProcessor.c, joining first
                                // could block forever.
                                synchronized (source.b) {
                                    j.c.a.c.s.a.a_2 frameProcessor = source.n;
                                    synchronized (frameProcessor.c) {
                                        frameProcessor.d = false;
                                        frameProcessor.c.notifyAll();
                                    }
                                    if (source.m != null) {
                                        try {
                                            source.m.join();
                                        } catch (InterruptedException e) {
                                            // Ignored
                                        }
                                        // Cleared even when the join was interrupted, so a later
                                        // teardown does not join the same thread again.
                                        source.m = null;
                                    }
                                    if (source.c != null) {
                                        source.c.stopPreview();
                                        source.c.setPreviewCallbackWithBuffer(null);
                                        try {
                                            // source.l picks which preview target is cleared,
                                            // texture or display. A failure is only logged, so the
                                            // release below still runs.
                                            if (source.l) {
                                                source.c.setPreviewTexture(null);
                                            } else {
                                                source.c.setPreviewDisplay(null);
                                            }
                                        } catch (Exception e) {
                                            Log.e("CameraSource", "Failed to clear camera preview: " + e);
                                        }
                                        source.c.release();
                                        source.c = null;
                                    }
                                    source.o.clear();
                                }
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

    /**
     * The same contents go under two extra keys, so callers reading either key get the scanned
     * text.
     */
    public static void returnScanResult(ScanCodeActivity scanCodeActivity, String contents) {
        Intent result = new Intent();
        result.putExtra("pl.fenlalia.gjd.IntentExtras.CODE", contents);
        result.putExtra("SCAN_RESULT", contents);
        scanCodeActivity.setResult(RESULT_OK, result);
        scanCodeActivity.finish();
    }
}
