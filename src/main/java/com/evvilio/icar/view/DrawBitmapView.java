/*
 * Draws a bitmap stretched over the padded area but clipped to its lower part, so the visible
 * height follows a percentage like a fill gauge. The bitmap and the percent are set together and
 * trigger a redraw. onDraw returns early whenever nothing would show.
 */
package com.evvilio.icar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池电量条：把图片铺满整个控件，只画出下面 percent% 的部分
 */
public class DrawBitmapView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    /**
     * Set from outside; a bitmap its owner has recycled is skipped when drawing.
     */
    private Bitmap bitmap;
    /**
     * 0..100
     */
    private int percent = 0;

    public DrawBitmapView(Context context) {
        super(context);
    }

    public DrawBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Percent values outside 0..100 are clamped to the nearest end.
     */
    public void setBitmapAndPercent(Bitmap bitmap, int percent) {
        this.bitmap = bitmap;
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or recycled bitmap, or zero percent, draws nothing; drawing a recycled bitmap
        // would throw.
        if (bitmap == null || bitmap.isRecycled() || percent == 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // Padding larger than the view leaves no area to draw in.
        if (right <= left || bottom <= top) {
            return;
        }
        dst.set(left, top, right, bottom);
        // The whole bitmap is scaled to the view; the clip keeps the bottom part, so 45 shows the
        // lower 45 % of the image.
        int fillTop = bottom - Math.round((bottom - top) * percent / 100f);
        // save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipRect(left, fillTop, right, bottom);
        // A null source rect takes the whole bitmap, and its aspect ratio is not kept.
        canvas.drawBitmap(bitmap, null, dst, paint);
        canvas.restore();
    }
}
