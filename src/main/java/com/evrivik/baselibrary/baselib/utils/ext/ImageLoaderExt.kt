/*
 * Wraps ImageLoader.loadImage for an ImageView by building an ImageConfigImpl from either a
 * resource id, or a URL with placeholder and error images, with isCircle optionally set. Every
 * call passes the view's own context and the view itself as the target.
 */
package com.evrivik.baselibrary.baselib.utils.ext

import android.widget.ImageView

import com.evrivik.baselibrary.baselib.imageloader.ImageLoader
import com.evrivik.baselibrary.baselib.imageloader.glide.ImageConfigImpl

fun ImageView.loadImage(resId: Int) {
    ImageLoader.loadImage(
        context, ImageConfigImpl
            .builder()
            .resId(resId)
             .imageView(this)
            .build()
    )
}
fun ImageView.loadImage(url:String,placeholder: Int,error:Int) {
    ImageLoader.loadImage(context, ImageConfigImpl
        .builder()
        .url(url)
        .placeholder(placeholder)
        .errorPic(error)
        .imageView(this)
        .build())
}
/**
 * Same as the URL loader above, but with isCircle set to true.
 */
fun ImageView.loadImageCircle(url:String,placeholder: Int,error:Int){
    ImageLoader.loadImage(context, ImageConfigImpl
        .builder()
        .url(url)
        .isCircle(true)
        .placeholder(placeholder)
        .errorPic(error)
        .imageView(this)
        .build())
}
fun ImageView.loadImageCircle(resId: Int){
    ImageLoader.loadImage(context, ImageConfigImpl
        .builder()
        .resId(resId)
        .isCircle(true)
        .imageView(this)
        .build())
}
