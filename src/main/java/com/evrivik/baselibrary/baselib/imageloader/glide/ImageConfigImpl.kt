/*
 * Builds an ImageConfig that carries Glide-specific extras, which ImageLoader reads. Values are
 * copied from the Builder when the config is built, so changing the Builder afterwards does not
 * alter a config already built.
 */
package com.evrivik.baselibrary.baselib.imageloader.glide

import android.widget.ImageView
import com.evrivik.baselibrary.baselib.imageloader.ImageConfig

/**
 * Glide options on top of ImageConfig. cacheStrategy picks the disk cache:
 * 0 ALL, 1 NONE, 2 RESOURCE, 3 DATA, 4 AUTOMATIC.
 */
class ImageConfigImpl private constructor(builder: Builder) :
    ImageConfig(builder.url, builder.imageView, builder.placeholder, builder.errorPic) {

    val resId: Int = builder.resId
    val isCircle: Boolean = builder.isCircle
    val cacheStrategy: Int = builder.cacheStrategy

    /**
     * The constructor is internal, so code outside this module gets a Builder through builder().
     */
    class Builder internal constructor() {
        internal var url: String? = null
        /**
         * 0 means no resource, and ImageLoader then always loads url.
         */
        internal var resId: Int = 0
        internal var placeholder: Int = 0
        internal var errorPic: Int = 0
        internal var isCircle: Boolean = false
        internal var cacheStrategy: Int = 0
        internal var imageView: ImageView? = null

        fun url(url: String?) = apply { this.url = url }
        fun resId(resId: Int) = apply { this.resId = resId }
        fun placeholder(placeholder: Int) = apply { this.placeholder = placeholder }
        fun errorPic(errorPic: Int) = apply { this.errorPic = errorPic }
        fun isCircle(isCircle: Boolean) = apply { this.isCircle = isCircle }
        fun cacheStrategy(cacheStrategy: Int) = apply { this.cacheStrategy = cacheStrategy }
        fun imageView(imageView: ImageView) = apply { this.imageView = imageView }

        /**
         * The cast is unchecked because the caller chooses T. A T other than ImageConfig or
         * ImageConfigImpl fails with ClassCastException where the result is used.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : ImageConfig> build(): T = ImageConfigImpl(this) as T
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
