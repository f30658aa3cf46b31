/*
 * Registers a Kodein module that provides a HomeFragmentViewModel for each fragment, built from
 * the Api bound under the tag "api".
 */
package com.evvilio.icar.ui.home

import androidx.fragment.app.Fragment

import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val HOME_FRAGMENT_MODULE_TAG = "HOME_FRAGMENT_MODULE_TAG"

val homeFragmentKodeinModule = Kodein.Module(HOME_FRAGMENT_MODULE_TAG) {
    // The singleton lives in the fragment's lifecycle scope, so repeated lookups from one fragment
    // share an instance until that fragment is destroyed.
    bind<HomeFragmentViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // Inside a Fragment scope, context is the fragment itself, which instance() hands to
        // ViewModelProviders.
        HomeFragmentViewModel.instance(instance("api"), context)
    }
}
