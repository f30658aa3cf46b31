/*
 * Keypad cell for the unlock screen that draws its own pressed look: a touch swaps the background
 * drawable and, unless disabled, the text color, and lifting the finger restores them and fires
 * the normal click.
 */
package com.evvilio.icar.view.lock;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.evvilio.icar.R;

/**
 * 解锁界面的九宫格子
 */
public class NumberTextView extends AppCompatTextView {
    public NumberTextView(Context context) {
        super(context);
        initData(context);
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }


    private void initData(Context context) {
        initPaint();
    }
    
    Paint textGrayPaint;
    Paint textWhitePaint;
    Paint bgNormalPaint;
    Paint bgPressPaint;
    
    /**
     * Prepares two anti-aliased text paints at size 40 and two background paints, an outline
     * stroked at width 2 and a solid fill.
     */
    private void initPaint() {
        textGrayPaint = new Paint();
        textGrayPaint.setAntiAlias(true);
        textGrayPaint.setColor(0xff555555);
        textGrayPaint.setTextSize(40);

        textWhitePaint = new Paint();
        textWhitePaint.setAntiAlias(true);
        textWhitePaint.setColor(0xffffffff);
        textWhitePaint.setTextSize(40);

        bgNormalPaint = new Paint();
        bgNormalPaint.setAntiAlias(true);
        bgNormalPaint.setColor(0xff555555);
        bgNormalPaint.setStyle(Paint.Style.STROKE);
        bgNormalPaint.setStrokeWidth(2);

        bgPressPaint = new Paint();
        bgPressPaint.setAntiAlias(true);
        bgPressPaint.setColor(0xffff5252);
        bgPressPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on the down event is what lets this view receive the later up or
            // cancel events for the same gesture.
            case MotionEvent.ACTION_DOWN:
                setTextColorAndBg(true);
                return true;
            case MotionEvent.ACTION_UP:
                setTextColorAndBg(false);
                invalidate();
                // Clicks fire only on release, through performClick, because TextView's own touch
                // handling is never called here.
                performClick();
                return true;
            // A cancelled gesture restores the normal look without a click.
            case MotionEvent.ACTION_CANCEL:
                setTextColorAndBg(false);
                return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * When false, pressing changes only the background and the text keeps its current color.
     */
    public boolean isChangeTextColor = true;
    //修改background
    private void setTextColorAndBg(boolean isPressDown) {//按下
        setBackground(ContextCompat.getDrawable(getContext(),isPressDown?R.drawable.lock_checked:R.drawable.lock_normal));
        if (isChangeTextColor)
              setTextColor(ContextCompat.getColor(getContext(),isPressDown?R.color.color_ffffff:R.color.color_password));
    
    }
}
