/*
 * Returns a WarningListViewModel built from the held Api and Application for any requested class,
 * so the unchecked cast holds only when WarningListViewModel is requested.
 */
package com.evvilio.icar.ui.home.list

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class WarningListViewModelFactory(
    private val api: Api,
    private val application: Application
) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WarningListViewModel(api, application) as T
    }
}
