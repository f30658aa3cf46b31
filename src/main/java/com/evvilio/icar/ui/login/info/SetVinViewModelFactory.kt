/*
 * Builds a SetVinViewModel from the stored Api and Application whenever a provider asks, whatever
 * class is requested.
 */
package com.evvilio.icar.ui.login.info

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class SetVinViewModelFactory(
    private val api: Api,
    private val application: Application,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SetVinViewModel(api, application) as T
    }
}
