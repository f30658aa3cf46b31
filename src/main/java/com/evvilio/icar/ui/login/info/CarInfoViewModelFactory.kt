/*
 * Factory that lets ViewModelProviders build CarInfoViewModel with an Api and an Application.
 */
package com.evvilio.icar.ui.login.info

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class CarInfoViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns a CarInfoViewModel built from the stored
        // arguments.
        return CarInfoViewModel(api, application) as T
    }
}
