/*
 * Gives fragments lazily built AutoDispose scope providers tied to their own lifecycle, so
 * subscriptions can end on destroy or on pause.
 */
package com.valvitra.baselibrary.baselib.base.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 *auto dispose
 */
abstract class AutoDisposeFragment : Fragment() {

    val scopeProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY) }

    protected val pauseProvider: AndroidLifecycleScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE) }

}
