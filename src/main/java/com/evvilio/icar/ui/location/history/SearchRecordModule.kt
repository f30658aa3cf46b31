/*
 * Declares two Kodein modules, each binding one view model per FragmentActivity lifecycle, built
 * from the "api"-tagged binding and the scoped activity as context.
 */
package com.evvilio.icar.ui.location.history

import androidx.fragment.app.FragmentActivity
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val SEARCH_RECORD_MODULE_TAG = "SEARCH_RECORD_MODULE_TAG"
val searchRecordKodeinModule = Kodein.Module(SEARCH_RECORD_MODULE_TAG) {
    // Fragments of one activity share this instance; AndroidLifecycleScope discards it when that
    // activity is destroyed.
    bind<SearchRecordViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope).singleton {
        SearchRecordViewModel.instance(instance(tag = "api"), context)
    }
}

const val LOCATION_DETAIL_MODULE_TAG = "LOCATION_DETAIL_MODULE_TAG"
val locationDetailKodeinModule = Kodein.Module(LOCATION_DETAIL_MODULE_TAG) {
    // Scoped the same way as above.
    bind<LocationDetailViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope).singleton {
        LocationDetailViewModel.instance(instance(tag = "api"), context)
    }
}
