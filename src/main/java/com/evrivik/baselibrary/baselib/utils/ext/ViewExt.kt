/*
 * Adds View and EditText helpers: a press-scale pulse, an alpha fade in and out, focusing an
 * EditText with the soft keyboard forced visible, throttled RxBinding click streams, deleting
 * emoji as they are typed, and testing whether the keyboard covers a root view. The emoji filter
 * depends on the private isNonEmojiCharacter test.
 */
package com.evrivik.baselibrary.baselib.utils.ext

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlin.Unit

/**
 * viewExt
 */
/**
 * View Utilities
 */
fun View.anim() {
    val anim1 = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.8f)
    val anim1y = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.8f)
    val anim2 = ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1.0f)
    val anim2y = ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1.0f)
    val animSet = AnimatorSet()
    animSet.run {
        play(anim1).with(anim1y)
        // The grow pair starts after the shrink pair ends. The duration applies to each child, so
        // the whole pulse lasts about 200 ms.
        play(anim2).with(anim2y).after(anim1y)
        duration = 100
        start()
    }
}

fun View.fade(show: Boolean) {
    // Cancelling first keeps a running fade from finishing on top of this one.
    ViewCompat.animate(this).cancel()
    if (show) {
        // isShown is also false when an ancestor is hidden, so a fade-in can run while the view
        // stays off screen.
        if (!isShown) {
            visibility = View.VISIBLE
            alpha = 0f
            ViewCompat.animate(this).alpha(1f).start()
        }
    } else if (isShown) {
        alpha = 1f
        ViewCompat.animate(this).alpha(0f)
            .setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View?) {
                    if (view == null) return
                    // The listener is cleared because ViewCompat reuses the view's animator.
                    // Without this, a later fade-in would run it and hide the view again.
                    ViewCompat.animate(view).setListener(null)
                    view.visibility = View.INVISIBLE
                }
            }).start()
    }
}

/**
 * 软件盘显示 并获取焦点
 */
fun EditText.showSoftInput(activity: Activity?) {
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    if (activity != null) {
        val window: Window? = activity.getWindow()
        if (window != null) {
            // Without an activity or window, only the focus change happens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

}

/**
 * 单次点击事件
 */
fun View.clicksThrottleFirst(): Observable<Unit> = clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
/**
 * 长时间点击事件
 */
fun View.clicksLongThrottleFirst(): Observable<Unit> = clicks().throttleFirst(1000, TimeUnit.MILLISECONDS)

/**
 * 屏蔽EditText 内表情键盘
 */
fun EditText.forbidEmoji() {
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // The character just before the cursor is treated as the new one. It is deleted when
            // isNonEmojiCharacter is false, and the deletion runs this watcher again.
            val selEndIndex = Selection.getSelectionStart(s)
            //新输入的字符
            if (selEndIndex - 1 > 0 || selEndIndex - 1 == 0) {
                //对emoji判断
                if (s != null && !isNonEmojiCharacter(s[selEndIndex - 1])) {
                    // getSelectionStart gives -1 when there is no cursor, and the check above
                    // skips that case. A typed surrogate pair is removed one half per pass.
                    text.delete(selEndIndex - 1, selEndIndex)
                }
            }

        }
    })
}

/**
 * 判断键盘是否显示
 */
fun isKeyboardShown(rootView: View): Boolean {
    val SOFT_KEY_BOARD_MIN_HEIGHT = 128

    val r = Rect()
    rootView.getWindowVisibleDisplayFrame(r)

    val dm = rootView.getResources().getDisplayMetrics()
    // The keyboard counts as shown when the visible frame ends more than 128dp above the root's
    // bottom, which is 384 px at density 3.
    val heightDiff = rootView.getBottom() - r.bottom
    return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density
}

/**
 * 由于部分表情emoji占两个char，故定义此种方法加以区分。判断是否是emoji表情
 */
private fun isNonEmojiCharacter(codePoint: Char): Boolean {
    // Surrogate halves 0xD800 to 0xDFFF, 0xFFFE, 0xFFFF and control characters other than 0x0,
    // tab, line feed and carriage return fall outside every range, so they are treated as emoji.
    return codePoint == 0x0.toChar() ||
            codePoint == 0x9.toChar() ||
            codePoint == 0xA.toChar() ||
            codePoint == 0xD.toChar() ||
            codePoint >= 0x20.toChar() && codePoint <= 0xD7FF.toChar() ||
            codePoint >= 0xE000.toChar() && codePoint <= 0xFFFD.toChar() ||
            codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF
}
