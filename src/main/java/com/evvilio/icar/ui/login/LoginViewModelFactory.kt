/*
 * Builds a LoginViewModel from the given Api and Application whatever modelClass is asked for,
 * returning it through an unchecked cast to T.
 */
package com.evvilio.icar.ui.login

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class LoginViewModelFactory(private val api: Api, private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return LoginViewModel(api, application) as T
    }
}
