/*
 * Declares how UnbindViewModel is built for the Kodein container that UnbindActivity imports.
 */
package com.evvilio.icar.ui.mine.unbind

import androidx.fragment.app.FragmentActivity
import com.evvilio.icar.domain.api.Api
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import org.kodein.di.android.x.AndroidLifecycleScope

const val UNBIND_MODULE_TAG = "UNBIND_MODULE_TAG"

val unbindKodeinModule = Kodein.Module(UNBIND_MODULE_TAG) {
    // Scoped to the activity lifecycle, so each activity gets one shared instance, built from the
    // "api"-tagged Api.
    bind<UnbindViewModel>() with scoped<FragmentActivity>(AndroidLifecycleScope.multiItem).singleton {
        UnbindViewModel.instance(instance<Api>("api"), context)
    }
}
