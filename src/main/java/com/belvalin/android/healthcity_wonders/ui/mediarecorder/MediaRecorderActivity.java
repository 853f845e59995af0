/*
 * Camera screen with a one-button record flow. The camera opens on resume and closes on pause, and
 * the preview starts once both the camera and the surface exist, whichever comes second.
 * startRecording hands the unlocked camera to a MediaRecorder and starts a once-a-second ticker on
 * the main thread, which updates the clock and enforces the maximum. stopRecording always finishes
 * the screen, and sets a result only when data was written.
 */
package com.belvalin.android.healthcity_wonders.ui.mediarecorder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.module.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records a video with the back camera into getExternalFilesDir(Movies). The button starts and
 * stops; stopping before minDuration seconds is refused, and recording stops by itself after
 * maxDuration seconds (0 or missing: no limit). A finished recording ends the screen with
 * RESULT_OK and the file's path under "video_path".
 */
public class MediaRecorderActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String EXTRA_MIN_DURATION = "minDuration";
    private static final String EXTRA_MAX_DURATION = "maxDuration";
    private static final String RESULT_VIDEO_PATH = "video_path";
    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so that removeCallbacks cancels exactly the ticks posted with
     * it.
     */
    private final Runnable ticker = this::tick;
    private int minDuration;
    private int maxDuration;
    private TextView timeView;
    private Button recordButton;
    private SurfaceHolder surfaceHolder;
    /**
     * Tracks the surface callbacks, because the camera may open before or after the surface
     * exists.
     */
    private boolean surfaceReady;
    private Camera camera;
    private MediaRecorder recorder;
    private File videoFile;
    private long startTime;

    public static Intent newIntent(Context context, String minDuration, String maxDuration) {
        Intent intent = new Intent(context, MediaRecorderActivity.class);
        intent.putExtra(EXTRA_MIN_DURATION, minDuration);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_media_recorder);
        // The extras arrive as strings: "15.8" becomes 15, and a missing or malformed value
        // becomes 0.
        minDuration = parseSeconds(getIntent().getStringExtra(EXTRA_MIN_DURATION));
        maxDuration = parseSeconds(getIntent().getStringExtra(EXTRA_MAX_DURATION));
        timeView = findViewById(R.id.media_recorder_time);
        recordButton = findViewById(R.id.media_recorder_button);
        recordButton.setOnClickListener(v -> {
            // recorder doubles as the state flag: null means idle, so a tap starts recording.
            // Otherwise a tap stops it, unless fewer than minDuration seconds have passed; with
            // minDuration 5, a tap at 3 s only shows a hint.
            if (recorder == null) {
                startRecording();
            } else if (SystemClock.elapsedRealtime() - startTime < minDuration * 1000L) {
                ToastUtils.showShort(this, getString(R.string.media_recorder_min_tip, minDuration));
            } else {
                stopRecording();
            }
        });
        SurfaceView preview = findViewById(R.id.media_recorder_preview);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        // When permission is missing, the camera opens from onRequestPermissionsResult after the
        // grant; openCamera ignores a repeated call from onResume because camera is already set.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denying either permission ends the screen, since recording needs both the camera and
        // audio.
        if (hasPermissions()) {
            openCamera();
        } else {
            ToastUtils.showShort(this, getString(R.string.module_permission_denied));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Recording must stop before the camera is released, because releaseRecorder locks that
        // camera again. Stopping also finishes the screen.
        if (recorder != null) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // If the camera opened first, the preview starts here; otherwise openCamera starts it.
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
        // Stops drawing into the surface that is going away; surfaceCreated starts the preview
        // again.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and throws RuntimeException when it
            // is busy or cannot be opened.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtils.showShort(this, getString(R.string.module_camera_open_failed));
            finish();
            return;
        }
        // Rotates the preview 90 degrees for the portrait screen; setOrientationHint gives the
        // recorded file the same turn.
        camera.setDisplayOrientation(90);
        if (surfaceReady) {
            startPreview();
        }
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

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // Named by the current time in milliseconds, so each recording gets a new file in the
        // app's Movies folder.
        videoFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4");
        // The camera must be unlocked for MediaRecorder to use it; releaseRecorder locks it back.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs its sources set first, then the output format, then the encoders and
        // other settings; prepare fails if this order is broken.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(640, 480);
        // The video bit rate is 1024 * 1024 = 1048576 bits per second.
        recorder.setVideoEncodingBitRate(1024 * 1024);
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Resets the recorder and locks the camera again, so the preview keeps running and the
            // user can retry; the screen stays open.
            releaseRecorder();
            ToastUtils.showShort(this, getString(R.string.media_recorder_failed));
            return;
        }
        // Timing starts only after start() has succeeded, so minDuration and the ticker measure
        // real recording time.
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText(R.string.media_recorder_stop);
        handler.post(ticker);
    }

    private void tick() {
        // Integer division gives whole elapsed seconds: 125 s shows as 02:05.
        long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
        timeView.setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
        // With maxDuration 30, the first tick that sees 30 whole seconds stops recording, so a
        // clip can run up to about one tick past the limit.
        if (maxDuration > 0 && seconds >= maxDuration) {
            stopRecording();
        } else {
            handler.postDelayed(ticker, 1000);
        }
    }

    private void stopRecording() {
        // The pending tick is cancelled first, so it cannot call stopRecording again after
        // recorder has been nulled.
        handler.removeCallbacks(ticker);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no data was recorded yet.
            recorded = false;
        }
        // Runs on both outcomes, so the camera is always locked again before finish.
        releaseRecorder();
        if (recorded) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_VIDEO_PATH, videoFile.getAbsolutePath()));
        } else {
            // A failed stop leaves an unusable file, so it is deleted and no result is set; the
            // caller then gets the default canceled result.
            videoFile.delete();
            ToastUtils.showShort(this, getString(R.string.media_recorder_failed));
        }
        finish();
    }

    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
        // Locks the camera back so this activity owns it again for the preview and for the release
        // in onPause.
        camera.lock();
    }

    private static int parseSeconds(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // Fractions are cut toward zero, so "12.9" gives 12. A negative value leaves that
            // limit unenforced, just like 0.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
