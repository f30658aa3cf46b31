/*
 * Kodein module that binds SetVinViewModel per fragment.
 */
package com.evvilio.icar.ui.login.info

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val SET_VIN_MODULE_TAG="SET_VIN_MODULE_TAG"

val setVinKodeinModule = Kodein.Module(SET_VIN_MODULE_TAG){

    // AndroidLifecycleScope keeps one instance per Fragment and releases it when that fragment is
    // destroyed.
    bind<SetVinViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        // context is that Fragment; the Api must be bound under tag "api".
        SetVinViewModel.instance(instance(tag = "api"),context)
    }

}
