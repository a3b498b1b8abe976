package com.telteno.ms.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Progress drawable of the scan bar on the anti-virus tile. The ProgressBar sets the level (0 to
 * 10000) to the scan progress; the drawable fills that share of its width over a light track.
 */
public class ScanProgressDrawable extends Drawable {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public ScanProgressDrawable(Resources resources) {
        trackPaint.setColor(0xFFDDDDDD);
        progressPaint.setColor(0xFF009900);
        radius = 2 * resources.getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, trackPaint);
        final float right = bounds.left + bounds.width() * (getLevel() / 10000f);
        if (right > bounds.left) {
            canvas.drawRoundRect(bounds.left, bounds.top, right, bounds.bottom, radius, radius, progressPaint);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        trackPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        progressPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
