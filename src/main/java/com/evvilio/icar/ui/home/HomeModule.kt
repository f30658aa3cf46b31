/*
 * Declares Kodein modules that bind five view models, each created through its own instance
 * factory from the "api"-tagged binding and the scope context. Home and About instances are kept
 * per FragmentActivity, while Main, Info and Control instances are kept per Fragment.
 */
package com.evvilio.icar.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evvilio.icar.ui.mine.about.AboutViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

/**
 * Each tag string names one module below, so every module needs its own value.
 */
const val HOME_MODULE_TAG = "HOME_MODULE_TAG"

const val ABOUT_MODULE_TAG = "ABOUT_MODULE_TAG"

const val MAIN_MODULE_TAG = "MAIN_MODULE_TAG"

const val INFO_MODULE_TAG = "INFO_MODULE_TAG"

const val CONTROL_MODULE_TAG = "CONTROL_MODULE_TAG"

val homeKodeinModule = Kodein.Module(HOME_MODULE_TAG) {

    // multiItem scoping with singleton keeps one HomeViewModel per activity, shared by that
    // activity's fragments and dropped when it is destroyed.
    bind<HomeViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
        // context is the scoping FragmentActivity itself.
        HomeViewModel.instance(instance("api"),context)
    }
}

val aboutKodeinModule = Kodein.Module(ABOUT_MODULE_TAG) {

    bind<AboutViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
        AboutViewModel.instance(instance("api"),context)
    }
}

val mainKodeinModule = Kodein.Module(MAIN_MODULE_TAG) {

    // Scoped to Fragment, so each fragment gets its own MainViewModel.
    bind<MainViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        MainViewModel.instance(instance("api"),context)
    }
}
val infoKodeinModule = Kodein.Module(INFO_MODULE_TAG) {

    bind<InfoViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        InfoViewModel.instance(instance("api"),context)
    }
}
val controlKodeinModule = Kodein.Module(CONTROL_MODULE_TAG) {

    bind<ControlViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        ControlViewModel.instance(instance("api"),context)
    }
}
