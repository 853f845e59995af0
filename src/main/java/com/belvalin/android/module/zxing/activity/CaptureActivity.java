/*
 * Runs a portrait barcode scanner on the legacy Camera API. The camera is opened and set up in
 * onResume and released in onPause, while the surface callbacks track whether the preview surface
 * exists. The preview starts from whichever of the two comes last, because it needs both an open
 * camera and a ready surface. Frames arrive through onPreviewFrame, and a successful decode
 * returns the text to the caller of start through onActivityResult.
 */
package com.belvalin.android.module.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Scans a QR code (or another code zxing reads) with the back camera. Each preview frame is
 * decoded; the first hit ends the screen with RESULT_OK and the text under extras key
 * "qr_scan_result".
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String RESULT_KEY = "qr_scan_result";

    /**
     * One reader serves every frame. It is reset after each attempt so that no decode state
     * carries over from one frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; it lets onResume start the preview when
     * the surface was ready first.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Read from the camera parameters on each onResume and used as the frame width and height in
     * onPreviewFrame.
     */
    private Camera.Size previewSize;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = findViewById(R.id.capture_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back-facing camera and throws RuntimeException when the
            // camera is in use or access is refused. The screen then shows a toast and closes.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtils.showShort(this, getString(R.string.module_camera_open_failed));
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only when it is listed, because setParameters throws on an
        // unsupported mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = parameters.getPreviewSize();
        // Rotates only the on-screen preview to match the portrait lock; the bytes passed to
        // onPreviewFrame stay in sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's preview size; nothing to change.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            // Only the preview stops here; the camera stays open until onPause.
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // NV21 frames start with the full-size luminance plane, which is all the decoder needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            // No hints were set on the reader, so decodeWithState falls back to its default set of
            // formats.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            // No code in this frame. The finally block still resets the reader, and the next frame
            // is tried.
            return;
        } finally {
            reader.reset();
        }
        // Stops further frames so a second decode cannot deliver another result while the screen
        // finishes.
        camera.setPreviewCallback(null);
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_KEY, result.getText());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            ToastUtils.showShort(this, getString(R.string.module_camera_open_failed));
            finish();
        }
    }
}
