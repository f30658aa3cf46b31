/*
 * Lets CheckPhoneViewModel receive its Api and Application, which the default provider cannot
 * pass. create ignores modelClass and always returns this type through an unchecked cast.
 */
package com.evvilio.icar.ui.mine.safe

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvilio.icar.domain.api.Api

class CheckPhoneViewModelFactory (
    private val api: Api,
    private val application: Application
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return CheckPhoneViewModel(api, application) as T
    }
}
