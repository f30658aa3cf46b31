/*
 * Builds a HomeFragmentViewModel from the held Api and Application when
 * HomeFragmentViewModel.instance asks ViewModelProviders for one.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class HomeFragmentViewModelFactory(
    private val api: Api,
    private val application: Application
): ViewModelProvider.Factory {
    /**
     * The modelClass argument is not consulted.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return HomeFragmentViewModel(
            api,
            application
        ) as T
    }
}
