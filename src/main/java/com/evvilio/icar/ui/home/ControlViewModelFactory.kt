/*
 * Supplies ViewModelProvider with a ControlViewModel built from the held Api and Application,
 * whatever model class is requested.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class ControlViewModelFactory(
    private val api: Api, private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ControlViewModel(api, application) as T
    }
}
