/*
 * Pairs a nullable File with a nullable Uri; either or both may be null.
 */
package com.evvilio.icar.utils

import android.net.Uri
import java.io.File

data class PicResult(
    val file: File?,
    val uri: Uri?
)
