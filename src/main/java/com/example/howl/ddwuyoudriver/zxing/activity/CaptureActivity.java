/*
 * Builds the scan screen in code and ties the camera to the activity's lifecycle: onResume opens
 * the camera, and onPause stops and releases it. The preview needs both the camera and the
 * surface, so whichever of onResume and surfaceCreated comes second calls startPreview, with
 * hasSurface recording whether the surface exists. Every preview frame goes to onPreviewFrame,
 * which tries to decode it. The first success sets the result and finishes.
 */
package com.example.howl.ddwuyoudriver.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.config.Config;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scan screen: shows the camera preview and decodes every preview frame as a QR code. The first
 * text found is returned with Config.RESULT_CODE_QR_SCAN under Config.INTENT_EXTRA_KEY_QR_SCAN.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private TextView tvHint;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // TRY_HARDER spends more time per frame, and POSSIBLE_FORMATS limits decoding to QR codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The box the code should be held in.
        FrameLayout box = new FrameLayout(this);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) (2 * density), Color.GREEN);
        box.setBackground(border);
        // The box only guides the user; decoding reads the whole frame, not just this area.
        int boxSize = (int) (220 * density);
        root.addView(box, new FrameLayout.LayoutParams(boxSize, boxSize, Gravity.CENTER));

        tvHint = new TextView(this);
        tvHint.setText("将二维码放入框内，即可自动扫描");
        tvHint.setTextColor(Color.WHITE);
        tvHint.setTextSize(14);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        hintParams.bottomMargin = (int) (80 * density);
        root.addView(tvHint, hintParams);

        setContentView(root);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none. It throws when the camera is busy or access is denied. Both
            // cases lead to the hint below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            tvHint.setText("无法打开摄像头");
            return;
        }
        // Frames are decoded as they come, whether or not the preview is on screen yet.
        camera.setPreviewCallback(this);
        // When the surface survived the pause, the preview starts now; otherwise surfaceCreated
        // starts it.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The callback is cleared before release so no frame reaches onPreviewFrame from a
        // released camera. Setting camera to null keeps surfaceCreated from starting a preview.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // Rotates only what is shown; the frames passed to onPreviewFrame keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after finish() until onPause clears the callback. The isFinishing
        // check stops a second decode from replacing the result.
        if (isFinishing() || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // An NV21 frame starts with its width * height luminance bytes.
        if (data.length < width * height) {
            return;
        }
        // The crop covers the whole frame (offset 0,0, full size) with no mirroring, so only the
        // luminance plane is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap, hints);
            setResult(Config.RESULT_CODE_QR_SCAN, new Intent().putExtra(Config.INTENT_EXTRA_KEY_QR_SCAN, result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame, or one that could not be read: try the next frame.
        } finally {
            // Runs after both success and failure so the reader starts clean on the next frame.
            reader.reset();
        }
    }
}
