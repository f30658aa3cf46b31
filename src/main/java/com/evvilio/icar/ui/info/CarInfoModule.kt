/*
 * Declares a Kodein module that binds CarInfoViewModel as one instance per Fragment lifecycle,
 * created through the ViewModelProviders path in CarInfoViewModel.instance.
 */
package com.evvilio.icar.ui.info

import androidx.fragment.app.Fragment

import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val CAR_INFO_MODULE_TAG = "CAR_INFO_MODULE_TAG"

val carInfoKodeinModule = Kodein.Module(CAR_INFO_MODULE_TAG, false, init = {
    bind<CarInfoViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // This resolves the Api bound under the "api" tag, and context here is the Fragment that
        // owns the scope.
        CarInfoViewModel.instance(instance("api"), context)
    }
})
