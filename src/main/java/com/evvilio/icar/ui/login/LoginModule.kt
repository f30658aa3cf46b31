/*
 * Supplies one LoginViewModel per FragmentActivity lifecycle scope, built from the instance bound
 * under the "api" tag and the activity's context.
 */
package com.evvilio.icar.ui.login

import androidx.fragment.app.FragmentActivity
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val LOGIN_MODULE_TAG = "LOGIN_MODULE_TAG"

val loginKodeinModule = org.kodein.di.Kodein.Module(LOGIN_MODULE_TAG) {
    bind<LoginViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope).singleton {
        LoginViewModel.instance(instance("api"), context)
    }
}
