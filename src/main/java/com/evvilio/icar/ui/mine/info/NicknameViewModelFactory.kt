/*
 * Builds NicknameViewModel from the held Api and Application whatever modelClass is requested, and
 * the suppression covers that unchecked cast.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

@Suppress("UNCHECKED_CAST")
class NicknameViewModelFactory (private val api: Api, private val application: Application): ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return NicknameViewModel(api, application) as T
    }
}
