/*
 * Declares two Kodein modules, each binding one view model through its instance factory. Each
 * binding passes the Api bound under the tag "api" and the FragmentActivity that serves as the
 * scope context.
 */
package com.evvilio.icar.ui.home.list

import androidx.fragment.app.FragmentActivity
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val WARNING_LIST_MODULE_TAG = "WARNING_LIST_MODULE_TAG"
const val MESSAGE_MODULE_TAG = "MESSAGE_MODULE_TAG"

val warningListKodeinModule = Kodein.Module(WARNING_LIST_MODULE_TAG) {
    // The multiItem activity scope with singleton keeps one WarningListViewModel per
    // FragmentActivity for as long as that activity's scope lives.
    bind<WarningListViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
        WarningListViewModel.instance(instance("api"), context)
    }
}

val messageKodeinModule = Kodein.Module(MESSAGE_MODULE_TAG) {
    bind<MessageViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
        MessageViewModel.instance(instance("api"), context)
    }
}
