/*
 * Tells Kodein how to build LocationHistoryRecordViewModel for each FragmentActivity, from the Api
 * bound under the tag "api" and from the activity itself.
 */
package com.evvilio.icar.ui.location.history

import androidx.fragment.app.FragmentActivity
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val LOCATION_HISTORY_RECORD_MODULE_TAG = "LOCATION_HISTORY_RECORD_MODULE_TAG"

val locationHistoryRecordKodeinModule =
    Kodein.Module(LOCATION_HISTORY_RECORD_MODULE_TAG) {
        // multiItem keeps one singleton for each live activity and drops it when that activity's
        // lifecycle is destroyed.
        bind<LocationHistoryRecordViewModel>() with scoped<FragmentActivity>(
            AndroidLifecycleScope.multiItem
        ).singleton {
            LocationHistoryRecordViewModel.instance(
                instance(tag = "api"),
                context
            )
        }
    }
