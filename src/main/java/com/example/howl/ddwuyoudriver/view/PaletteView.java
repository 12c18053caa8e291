package com.example.howl.ddwuyoudriver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing pad for the signature: each touch from down to up draws one stroke.
 */
public class PaletteView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int penColor = Color.BLACK;
    private Stroke current;
    private float lastX;
    private float lastY;
    private Callback callback;

    public interface Callback {
        void onUndoRedoStatusChanged();
    }

    /** One drawn line with the colour it was drawn in. */
    private static class Stroke {
        final Path path = new Path();
        final int color;

        Stroke(int color) {
            this.color = color;
        }
    }

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * @param colorRes a colour resource id, e.g. R.color.main_blue
     */
    public void setPenColor(int colorRes) {
        penColor = ContextCompat.getColor(getContext(), colorRes);
    }

    /** Removes every stroke. */
    public void clear() {
        synchronized (strokes) {
            strokes.clear();
        }
        current = null;
        invalidate();
        notifyChanged();
    }

    /**
     * Draws the strokes on a white bitmap of the view's size; null while the view has no size.
     * Safe to call from a worker thread.
     */
    public Bitmap buildBitmap() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint copy = new Paint(paint);
        drawStrokes(canvas, copy);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, paint);
    }

    private void drawStrokes(Canvas canvas, Paint p) {
        synchronized (strokes) {
            for (Stroke stroke : strokes) {
                p.setColor(stroke.color);
                canvas.drawPath(stroke.path, p);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keep the parent from scrolling while signing.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                current = new Stroke(penColor);
                current.path.moveTo(x, y);
                // A dot is drawn even when the finger does not move.
                current.path.lineTo(x, y);
                synchronized (strokes) {
                    strokes.add(current);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Smooth the line through the midpoints of the touch points.
                    synchronized (strokes) {
                        current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    synchronized (strokes) {
                        current.path.lineTo(x, y);
                    }
                    current = null;
                    invalidate();
                    notifyChanged();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onUndoRedoStatusChanged();
        }
    }
}
