/*
 * Supplies ViewModelProviders with a CarInfoViewModel built from the stored Api and Application,
 * returning a new instance on each create call, cast to the requested type.
 */
package com.evvilio.icar.ui.info

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class CarInfoViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return CarInfoViewModel(api, application) as T
    }
}
