/*
 * Lets ViewModelProviders build PrivacyViewModel with an Api and an Application.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class PrivacyViewModelFactory(private val api: Api, private val application: Application) :
        ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always returns a PrivacyViewModel, cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return PrivacyViewModel(api, application) as T
    }
}
