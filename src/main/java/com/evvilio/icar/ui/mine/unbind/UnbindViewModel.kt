/*
 * Requests an unbind verification code and then the unbinding of a vehicle through the Api. Each
 * request sets the inherited loading status to LOADING before the call and back to IDLE in either
 * callback, and failures go to the inherited error message. Outcomes are exposed as read-only
 * Boolean LiveData.
 */
package com.evvilio.icar.ui.mine.unbind

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class UnbindViewModel(private val api: Api, application: Application) : BaseViewModel(application) {
    private val _getCodeResult = MutableLiveData<Boolean>()
    val getCodeResult: LiveData<Boolean>
        get() = _getCodeResult

    fun getUnbindCode(mobile: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getUnbindCode(
                mobile = mobile,
                onSuccess = { _ ->
                    mLoadingStatus.value = LoadingStatus.IDLE
                    _getCodeResult.value = true
                    _getCodeResult.value = false
                },
                onError = { err ->
                    mLoadingStatus.value = LoadingStatus.IDLE
                    mErrorMsg.value = err.errorMsg
                }
            )
        }
    }

    private val _getUnbindResult = MutableLiveData<Boolean>()
    val getUnbindResult: LiveData<Boolean>
        get() = _getUnbindResult

    /**
     * Success sets the result to true and never resets it. An error only posts the error message,
     * leaving the result unchanged.
     */
    fun unbind(vin: String, mobile: String, code: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.unbindVin(
                vin = vin,
                mobile = mobile,
                code = code,
                onSuccess = { _ ->
                    mLoadingStatus.value = LoadingStatus.IDLE
                    _getUnbindResult.value = true
                },
                onError = { err ->
                    mErrorMsg.value = err.errorMsg
                    mLoadingStatus.value = LoadingStatus.IDLE
                }
            )
        }
    }

    companion object {
        /**
         * ViewModelProviders keeps one instance per activity. The api passed here only takes
         * effect when that instance is first created.
         */
        fun instance(api: Api, activity: FragmentActivity) =
            ViewModelProviders.of(
                activity,
                UnbindViewModelFactory(api, MainApplication.INSTANCE)
            ).get(UnbindViewModel::class.java)
    }
}
