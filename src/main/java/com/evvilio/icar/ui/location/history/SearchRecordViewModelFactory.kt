/*
 * Supplies SearchRecordViewModel with a fixed Api and Application when a ViewModelProvider asks
 * for one.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class SearchRecordViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {

    /**
     * The unchecked cast holds only when modelClass is SearchRecordViewModel.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        SearchRecordViewModel(api, application) as T

}
