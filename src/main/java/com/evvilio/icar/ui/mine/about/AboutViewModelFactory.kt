/*
 * Returns a new AboutViewModel from the held Api and Application for any modelClass, so the
 * unchecked cast expects AboutViewModel to be requested.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.evvilio.icar.domain.api.Api

class AboutViewModelFactory(private val api : Api, private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return AboutViewModel(api, application) as T
    }
}
