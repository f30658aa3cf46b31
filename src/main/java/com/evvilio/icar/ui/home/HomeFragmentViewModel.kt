/*
 * Loads a car's status by VIN and exposes it to a fragment as read-only LiveData, sending failures
 * to the inherited error message. The instance() factory method obtains it through
 * ViewModelProviders with HomeFragmentViewModelFactory, so each fragment keeps one model across
 * configuration changes.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.CarStatusResult

class HomeFragmentViewModel(
    private val api: Api, application: Application
) : BaseViewModel(application) {

    /**
     * Only this class writes the status; observers see it through the LiveData getter below.
     */
    private val _carStatusResult = MutableLiveData<CarStatusResult>()
    val carStatusResult:LiveData<CarStatusResult>
    get() = _carStatusResult

    fun getCarStatus(vin: String) {
        launch {
            api.getCarStatus(vin, {
                _carStatusResult.value = it
            },{
                // Only the failure's errorMsg reaches observers, through mErrorMsg from
                // BaseViewModel.
                mErrorMsg.value = it.errorMsg
            })
        }
    }
    companion object {
        /**
         * The Application comes from MainApplication.INSTANCE, not from the fragment, and later
         * calls for the same fragment return the stored model.
         */
        fun instance(api: Api, fragment: Fragment): HomeFragmentViewModel {
            return ViewModelProviders.of(
                fragment,
                HomeFragmentViewModelFactory(
                    api,
                    MainApplication.INSTANCE
                )
            ).get(HomeFragmentViewModel::class.java)
        }
    }
}
