/*
 * Supplies the api and application that the MineCarInfoViewModel constructor requires.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class MineCarInfoViewModelFactory(
    private val api: Api,
    private val application: Application
) : ViewModelProvider.Factory {

    /**
     * The modelClass argument is not consulted, so every request returns a MineCarInfoViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MineCarInfoViewModel(
            api, application
        ) as T
    }
}
