/*
 * Draws a grey full circle as the track, with a blue arc over it that starts at twelve o'clock and
 * sweeps progress times 3.6 degrees. setProgress clamps the value and invalidates the view, so the
 * next draw shows the new value.
 */
package com.rensario.apptosd.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a progress of 0..100.
 */
public class RHSCircularProgressView extends View {

    public int progress;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RHSCircularProgressView(Context context) {
        this(context, null);
    }

    public RHSCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RHSCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp converted to pixels with the screen density, for example 24 px at density 3.
        float stroke = 8 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF1565C0);
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so that the stroke, which is centred on the path, stays inside
        // the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        // The smaller side is used so the ring stays circular; in a wider view it sits against the
        // left edge.
        float size = Math.min(getWidth(), getHeight());
        canvas.drawArc(inset, inset, size - inset, size - inset, 0, 360, false, trackPaint);
        canvas.drawArc(inset, inset, size - inset, size - inset, -90, progress * 3.6f, false, arcPaint);
    }
}
