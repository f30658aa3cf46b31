/*
 * Holds one page-load result: the refresh flag, the end-of-data flag, the error text and the
 * loaded items.
 */
package com.evrivik.baselibrary.baselib.base

@Suppress("unused")
data class PageUIState<T>(
    val isRefresh: Boolean = false,//是否要刷新
    val isEnd: Boolean = false,//是否加载完成
    val errorMsg: String? = null,//显示错误信息
    val newData: List<T>? = null//加载的具体数据
)
