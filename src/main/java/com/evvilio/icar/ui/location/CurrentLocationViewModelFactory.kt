/*
 * Lets ViewModelProviders build a CurrentLocationViewModel with the given Api and Application.
 */
package com.evvilio.icar.ui.location

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class CurrentLocationViewModelFactory(
    private val api: Api,
    private val application: Application
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the unchecked cast holds only when CurrentLocationViewModel is
        // requested.
        return CurrentLocationViewModel(api, application) as T
    }


}
