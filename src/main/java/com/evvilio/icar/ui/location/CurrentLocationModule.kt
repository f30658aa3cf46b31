/*
 * Binds the current-location view model per Fragment lifecycle scope, so each Fragment gets one
 * instance built from the Api bound under the "api" tag.
 */
package com.evvilio.icar.ui.location

import androidx.fragment.app.Fragment
import com.evvilio.icar.domain.api.Api
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val CURRENT_LOCATION_MODULE_TAG = "CURRENT_LOCATION_MODULE_TAG"

val currentLocationKodeinModule = Kodein.Module(CURRENT_LOCATION_MODULE_TAG){

    bind<CurrentLocationViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // Here context is the Fragment that owns the scope, which instance() passes to
        // ViewModelProviders.
        CurrentLocationViewModel.instance(instance<Api>("api"), context)
    }

}
