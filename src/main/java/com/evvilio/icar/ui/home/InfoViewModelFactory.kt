/*
 * Builds InfoViewModel with the given Api and Application for ViewModelProviders.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class InfoViewModelFactory(private val api: Api, private val application: Application):ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is not consulted; every request yields an InfoViewModel.
        return InfoViewModel(api,application) as T
    }
}
