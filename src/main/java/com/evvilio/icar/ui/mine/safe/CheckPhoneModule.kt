/*
 * Binds CheckPhoneViewModel as one instance per Fragment lifecycle, built from the "api"-tagged
 * instance and the context. CheckPhoneFragment imports this module into its lazily built Kodein,
 * which extends the parent container.
 */
package com.evvilio.icar.ui.mine.safe

import androidx.fragment.app.Fragment
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
需要用到的module tag
 */
const val CHECK_PHONE_MODULE_TAG = "CHECK_PHONE_MODULE_TAG"

val checkPhoneKodeinModule = Kodein.Module(CHECK_PHONE_MODULE_TAG) {
    bind<CheckPhoneViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        CheckPhoneViewModel.instance(instance(tag = "api"),context)
    }
}
