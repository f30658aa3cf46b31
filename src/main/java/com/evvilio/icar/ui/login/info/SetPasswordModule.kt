/*
 * Binds SetPasswordViewModel so that one instance exists per Fragment lifecycle scope. It is built
 * from the Api bound under the "api" tag and the Kodein context.
 */
package com.evvilio.icar.ui.login.info

import androidx.fragment.app.Fragment

import com.evvilio.icar.domain.api.Api

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import org.kodein.di.android.x.AndroidLifecycleScope

const val SET_PASSWORD_MODULE_TAG = "SET_PASSWORD_MODULE_TAG"

val setPasswordKodeinModule = Kodein.Module(SET_PASSWORD_MODULE_TAG) {
    bind<SetPasswordViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        SetPasswordViewModel.instance(instance<Api>("api"), context)
    }


}
