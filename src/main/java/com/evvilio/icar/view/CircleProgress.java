/*
 * Draws a ring progress indicator inside the view's padded square: a full background circle, a
 * round-capped arc that starts at the top for the progress, and the percentage centred inside.
 * setProgress clamps the value and invalidates. onDraw works out the stroke, text size and
 * geometry again on every pass from the current size, so the look scales with the view.
 */
package com.evvilio.icar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上从12点方向顺时针画出进度弧，中间显示百分比文字
 */
public class CircleProgress extends View {

    /**
     * The paints and the oval are created once and reused by onDraw, which only changes their
     * sizes and bounds.
     */
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * 0..100
     */
    private int progress = 0;

    public CircleProgress(Context context) {
        super(context);
        initPaint();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Only style, cap, colour and alignment are fixed here; the widths and text size depend on the
     * view size and are set in onDraw.
     */
    private void initPaint() {
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(0xffe5e5e5);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xff4688f1);

        textPaint.setColor(0xff4688f1);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0..100 are clamped to the nearest end.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Before layout, or when padding fills the view, the size is zero or negative and nothing
        // is drawn.
        if (size <= 0) {
            return;
        }
        // The ring width and text size follow the view size, so the same view serves the small
        // home card and the larger download dialog.
        float stroke = size / 12f;
        bgPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 5f);

        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius is inset by half the stroke because a stroke is centred on its path. For size
        // 120 the stroke is 10 and the radius 55, so the outer edge lands exactly at 60 from the
        // centre.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Angles are in degrees with 0 at three o'clock. The full background ring is drawn first,
        // and the progress arc starting at -90 begins at twelve.
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // At 0 percent only the background ring and the text are drawn.
        if (progress > 0) {
            // The sweep is 3.6 degrees per percent: 25 gives 90, a quarter ring that ends at three
            // o'clock.
            canvas.drawArc(oval, -90, 360f * progress / 100f, false, progressPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically on cy. With ascent -20 and descent 6 the baseline is cy + 7.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
