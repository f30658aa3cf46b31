/*
 * Makes each activity KodeinAware, with the activity itself as the injection context and a local
 * container built by extending the nearest parent Kodein.
 */
package com.evrivik.baselibrary.baselib.base.activity

import androidx.appcompat.app.AppCompatActivity
import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.kcontext

abstract class InjectionActivity:AutoDisposeActivity(),KodeinAware {
    override val kodeinContext: KodeinContext<AppCompatActivity> by lazy { kcontext<AppCompatActivity>(this) }
    protected val parentKodein:Kodein by closestKodein()
    /**
     * retainedKodein keeps this container across configuration changes instead of rebuilding it
     * when the activity is recreated.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein,copy=Copy.All)//保留 parent内的override，并且把他和local的合并到新的kodein实例中
    }
}
