/*
 * Creates a HomeViewModel from the held Api and Application, whatever model class
 * ViewModelProvider passes in.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class HomeViewModelFactory (
    private val api: Api, private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return HomeViewModel(api, application) as T
    }
}
