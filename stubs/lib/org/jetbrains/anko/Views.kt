// Stand-in for Anko's org.jetbrains.anko view helpers (Anko is served by no registry):
// find<T>(id) on a View, and the imageResource / textColor properties whose setters do the work.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes

/** Finds the child view with [id]; a missing view is an error rather than null. */
inline fun <reified T : View> View.find(@IdRes id: Int): T {
    val view: T? = findViewById(id)
    // A missing view throws IllegalArgumentException here; Anko's find fails on casting the null
    // instead.
    return view ?: throw IllegalArgumentException("No view with id $id in $this")
}

/** Write-only: sets the image from a drawable resource. An ImageView does not report its resource. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)

/** Sets the text colour (an ARGB int); reading gives the current text colour. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
