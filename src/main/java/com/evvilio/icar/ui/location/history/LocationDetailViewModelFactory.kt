/*
 * Lets ViewModelProviders build LocationDetailViewModel with an Api and an Application.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class LocationDetailViewModelFactory(
    private val api: Api,
    private val application: Application
) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the cast holds only when LocationDetailViewModel is the class
        // requested.
        return LocationDetailViewModel(api, application) as T
    }
}
