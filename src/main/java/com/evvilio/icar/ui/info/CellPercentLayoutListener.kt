/*
 * A one-shot layout listener that waits until the fragment's view is laid out, then sets the cell
 * percent view to the full-cell image at 100 unless bind status is 2, and finally unregisters
 * itself.
 */
package com.evvilio.icar.ui.info

import android.content.Context
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.view.DrawBitmapView

internal class CellPercentLayoutListener(
    private val context: Context,
    private val fragment: CarInfoFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (MainApplication.bindStatus() != 2) {
            ContextCompat.getDrawable(context, R.drawable.ic_cell_100)
                ?.toBitmap()
                ?.let {
                    fragment.view!!.findViewById<DrawBitmapView>(R.id.ivCellPercent)
                        .setBitmapAndPercent(it, 100)
                }
        }
        // Removing the listener here stops it from running again on later layout passes, and this
        // happens whether or not a bitmap was set.
        fragment.view!!.findViewById<DrawBitmapView>(R.id.ivCellPercent)
            .viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
