/*
 * Declares two Kodein modules that each bind a view model as a singleton per lifecycle owner:
 * MineViewModel per Fragment and FeedbackViewModel per FragmentActivity. Both take the
 * "api"-tagged dependency from the surrounding container.
 */
package com.evvilio.icar.ui.mine

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.evvilio.icar.ui.mine.about.FeedbackViewModel

import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val MINE_MODULE_TAG = "MINE_MODULE_TAG"
const val FEEDBACK_MODULE_TAG = "FEEDBACK_MODULE_TAG"

val mineKodeinModule = Kodein.Module(MINE_MODULE_TAG) {
    // With the multiItem scope, each Fragment gets its own instance, which is disposed along with
    // that Fragment's lifecycle.
    bind() from scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
            MineViewModel.instance(instance("api"), context)
    }
}


val feedbackKodeinModule = Kodein.Module(FEEDBACK_MODULE_TAG) {
    bind() from scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
            FeedbackViewModel.instance(instance("api"), context)
    }
}
