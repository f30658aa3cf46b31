/*
 * Builds SetPasswordViewModel instances for ViewModelProviders from a stored Api and Application.
 */
package com.evvilio.icar.ui.login.info

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class SetPasswordViewModelFactory(private val api:Api,private val application: Application):ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
     // modelClass is ignored; each call returns a new SetPasswordViewModel.
     return SetPasswordViewModel(api,application) as T
    }
}
