/*
 * Answers every create request with a new MessageViewModel; the unchecked cast holds only when
 * MessageViewModel is the class asked for.
 */
package com.evvilio.icar.ui.home.list

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class MessageViewModelFactory(private val api: Api, private val application: Application) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MessageViewModel(api, application) as T
    }
}
