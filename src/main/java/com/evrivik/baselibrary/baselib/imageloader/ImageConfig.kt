package com.evrivik.baselibrary.baselib.imageloader

import android.widget.ImageView

/**
 * What to load (url, or a drawable resource when url is empty) and where to show it.
 * placeholder and errorPic are drawable ids; 0 means none.
 */
open class ImageConfig(
    val url: String?,
    val imageView: ImageView?,
    val placeholder: Int,
    val errorPic: Int
)
