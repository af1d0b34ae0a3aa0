/*
 * Draws a rounded horizontal bar whose filled part shows progress out of maxProgress, both longs.
 * Every setter stores its value and then calls changed(), which asks for a redraw and passes the
 * new percentage text to the listener. Both the drawing and the text go through fraction(), which
 * keeps the share between 0 and 1.
 */
package com.rensario.apptosd.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A horizontal progress bar over a long range, with the progress as a percentage text.
 */
public class RHSLinearProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(String percentage);
    }

    public long progress;
    public long maxProgress = 100;
    public OnProgressChangedListener onProgressChangedListener;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RHSLinearProgressView(Context context) {
        this(context, null);
    }

    public RHSLinearProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RHSLinearProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setColor(0xFF1565C0);
    }

    public void setProgress(long progress) {
        this.progress = progress;
        changed();
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        changed();
    }

    /**
     * The amount adds to the current value: progress 40 plus 25 gives 65.
     */
    public void addProgress(long amount) {
        this.progress += amount;
        changed();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.onProgressChangedListener = listener;
    }

    /** Progress as a share of maxProgress, e.g. "12.34%"; "0.00%" while maxProgress is 0. */
    public String getProgressPercentage() {
        return String.format(Locale.ENGLISH, "%.2f%%", fraction() * 100);
    }

    /**
     * The long is cast to float before dividing, so the division is not integer division. For
     * example, 250 of 1000 gives 0.25, shown as "25.00%" and drawn at a quarter of the width.
     * Values below 0 or above maxProgress are held at 0 or 1.
     */
    private float fraction() {
        if (maxProgress <= 0) return 0f;
        return Math.min(1f, Math.max(0f, (float) progress / maxProgress));
    }

    /**
     * The listener is called right away on the thread that changed the value.
     */
    private void changed() {
        invalidate();
        if (onProgressChangedListener != null) {
            onProgressChangedListener.onProgressChanged(getProgressPercentage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is 6 dp tall, for example 12 px at density 2. resolveSize lets an exact or
        // smaller height from the parent win.
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both ends round. The track is drawn first so
        // the bar paints over it.
        float w = getWidth(), h = getHeight(), r = h / 2;
        canvas.drawRoundRect(0, 0, w, h, r, r, trackPaint);
        canvas.drawRoundRect(0, 0, w * fraction(), h, r, r, barPaint);
    }
}
