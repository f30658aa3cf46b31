/*
 * Adds Kodein injection to the AutoDispose fragment base: the parent container comes from the
 * closest enclosing context, and the fragment itself is the injection context.
 */
package com.valvitra.baselibrary.baselib.base.fragment

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

/**
 *Kodein注入Fragment
 */
abstract class InjectionFragment : AutoDisposeFragment(), KodeinAware {

    @Suppress("LeakingThis")
    protected val parentKodein: Kodein by closestKodein()

    override val kodeinContext: KodeinContext<Fragment> by lazy { kcontext<Fragment>(this) }

}
