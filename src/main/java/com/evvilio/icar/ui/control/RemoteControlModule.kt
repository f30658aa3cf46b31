/*
 * Registers a Kodein module that binds RemoteControlViewModel to each Fragment's lifecycle scope,
 * so one model is built per fragment from the instance tagged "api".
 */
package com.evvilio.icar.ui.control

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val REMOTE_CONTROL_MODULE_TAG = "REMOTE_CONTROL_MODULE_TAG"

val remoteControlKodeinModule =
    Kodein.Module(REMOTE_CONTROL_MODULE_TAG) {
        /**
         * 在fragment中注册
         */
        bind<RemoteControlViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
            // Here context is the scoped Fragment, so instance() asks ViewModelProviders for that
            // fragment's model.
            RemoteControlViewModel.instance(instance("api"), context)
        }
    }
