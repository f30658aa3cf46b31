/*
 * Gives subclass activities one lazily created AutoDispose scope provider that ends bound
 * subscriptions at ON_DESTROY, whatever lifecycle state they started in.
 */
package com.evrivik.baselibrary.baselib.base.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * desc   : 自动dispose的Activity
 * 描述:内部扩展RXJAva,拓展自动绑定生命周期的RxJava 仅适用于activity onDestroy 才和activity解绑的实现
 * AutoDisposeActivity主要是为创建lifecycle对象提供便利,只适用于ONDestroy的subcribe
 */
abstract class AutoDisposeActivity : AppCompatActivity() {
 /**
  * Created on first use and then shared by every subscription bound through it.
  */
 val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this,
                                           Lifecycle.Event.ON_DESTROY)
    }
}
