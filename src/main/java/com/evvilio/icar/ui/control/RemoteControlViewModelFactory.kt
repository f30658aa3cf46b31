/*
 * Builds a RemoteControlViewModel from the given Api and Application for ViewModelProviders.
 */
package com.evvilio.icar.ui.control

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class RemoteControlViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns a RemoteControlViewModel cast to T.
        return RemoteControlViewModel(api, application) as T
    }
}
