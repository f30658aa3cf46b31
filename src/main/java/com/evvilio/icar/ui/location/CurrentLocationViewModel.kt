/*
 * Fetches a vehicle's current position by VIN through Api and exposes it as LiveData, setting the
 * loading status before the request and back to IDLE in either callback. Failures go to the
 * inherited error message. Instances come from the companion through ViewModelProviders, so
 * repeated lookups for the same Fragment return the same model.
 */
package com.evvilio.icar.ui.location

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.CurrentPositionResult

class CurrentLocationViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    // 当前位置
    private val _currentPositionResult = MutableLiveData<CurrentPositionResult>()
    /**
     * Read-only view of the mutable result, so only this model can publish positions.
     */
    val currentPositionResult: LiveData<CurrentPositionResult>
        get() = _currentPositionResult

    fun getCurrentPosition(vin: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getCurrentPosition(vin, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _currentPositionResult.value = it
            }, { e ->
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = e.errorMsg
                // Clearing the result on failure means observers must accept a null position after
                // an error.
                _currentPositionResult.value = null
            })
        }
    }

    companion object {

        /**
         * The factory gets MainApplication.INSTANCE, not the Fragment's own context.
         */
        fun instance(api: Api, fragment: Fragment): CurrentLocationViewModel {
            val factory = CurrentLocationViewModelFactory(api, MainApplication.INSTANCE)
            return ViewModelProviders.of(fragment, factory).get(CurrentLocationViewModel::class.java)
        }

    }

}
