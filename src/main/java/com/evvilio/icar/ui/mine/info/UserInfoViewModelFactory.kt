/*
 * Lets the ViewModel provider build UserInfoViewModel with an Api and an Application, which its
 * constructor requires.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class UserInfoViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored and a UserInfoViewModel is always returned.
        return UserInfoViewModel(api,application) as T
    }
}
