/*
 * Applies an ImageConfig to a Glide request. Any config gets its placeholder and error drawables.
 * An ImageConfigImpl also gets circle crop, a disk cache choice and a resource fallback.
 */
package com.evrivik.baselibrary.baselib.imageloader

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evrivik.baselibrary.baselib.imageloader.glide.ImageConfigImpl

/**
 * Loads images with Glide.
 */
object ImageLoader {

    @JvmStatic
    fun loadImage(context: Context, config: ImageConfig) {
        // Without a target view, nothing is requested.
        val imageView = config.imageView ?: return
        val impl = config as? ImageConfigImpl
        var options = RequestOptions()
        if (config.placeholder != 0) options = options.placeholder(config.placeholder)
        if (config.errorPic != 0) options = options.error(config.errorPic)
        if (impl != null) {
            if (impl.isCircle) options = options.circleCrop()
            options = options.diskCacheStrategy(
                when (impl.cacheStrategy) {
                    1 -> DiskCacheStrategy.NONE
                    2 -> DiskCacheStrategy.RESOURCE
                    3 -> DiskCacheStrategy.DATA
                    4 -> DiskCacheStrategy.AUTOMATIC
                    else -> DiskCacheStrategy.ALL
                }
            )
        }
        val request = Glide.with(context)
        // The resource is used only when url is null or empty and resId is not zero. Otherwise url
        // is loaded as given.
        val builder = if (config.url.isNullOrEmpty() && impl != null && impl.resId != 0) {
            request.load(impl.resId)
        } else {
            request.load(config.url)
        }
        builder.apply(options).into(imageView)
    }
}
