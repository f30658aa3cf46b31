/*
 * Two states the shared view model publishes to show or hide the loading dialog.
 */
package com.evrivik.baselibrary.baselib.base

@Suppress("unused")
enum class LoadingStatus {
    IDLE,// 显示加载完成
    LOADING,// 显示加载中
}
