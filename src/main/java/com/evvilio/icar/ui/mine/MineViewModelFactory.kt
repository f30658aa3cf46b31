/*
 * Returns a new MineViewModel built from the held Api and Application whatever modelClass is asked
 * for, so the unchecked cast expects callers to request MineViewModel.
 */
package com.evvilio.icar.ui.mine

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class MineViewModelFactory (private val api : Api, private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MineViewModel(api, application) as T
    }
}
