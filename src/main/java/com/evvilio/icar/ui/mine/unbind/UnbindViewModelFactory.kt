/*
 * Builds UnbindViewModel instances with the given Api and Application for ViewModelProvider.
 */
package com.evvilio.icar.ui.mine.unbind

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class UnbindViewModelFactory(
    private val api: Api,
    private val application: Application
) : ViewModelProvider.Factory {

    /**
     * Returns an UnbindViewModel whatever modelClass is requested, cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return UnbindViewModel(api, application) as T
    }
}
