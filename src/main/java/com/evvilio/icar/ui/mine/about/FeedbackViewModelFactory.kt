/*
 * Factory that ignores modelClass and always builds a FeedbackViewModel from the stored Api and
 * Application. The result is cast unchecked to T.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class FeedbackViewModelFactory (private val api: Api,private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return FeedbackViewModel(api,application) as T
    }
}
