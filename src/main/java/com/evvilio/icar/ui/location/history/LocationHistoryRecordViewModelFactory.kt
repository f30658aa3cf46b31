/*
 * Supplies ViewModelProviders with a LocationHistoryRecordViewModel built from the given Api and
 * Application, since the provider cannot pass constructor arguments itself.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class LocationHistoryRecordViewModelFactory(
        private val api: Api,
        private val application: Application
) :ViewModelProvider.Factory{

    override fun <T : ViewModel?> create(modelClass: Class<T>): T = LocationHistoryRecordViewModel(api, application) as T
}
