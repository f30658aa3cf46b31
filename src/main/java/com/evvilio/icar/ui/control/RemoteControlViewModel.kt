/*
 * Runs remote car-control commands for the UI. controlCar sends a request through Api, moves the
 * inherited loading status to LOADING and back to IDLE, and reports success or an error message
 * through LiveData. Instances come per fragment from ViewModelProviders with
 * RemoteControlViewModelFactory.
 */
package com.evvilio.icar.ui.control

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class RemoteControlViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    companion object {
        /**
         * ViewModelProviders returns the fragment's retained model and uses the factory only when
         * none exists yet, passing MainApplication.INSTANCE as the application.
         */
        fun instance(api: Api, fragment: Fragment): RemoteControlViewModel {
            return ViewModelProviders.of(
                fragment,
                RemoteControlViewModelFactory(api, MainApplication.INSTANCE)
            ).get(RemoteControlViewModel::class.java)
        }
    }

    private val _getCodeResult = MutableLiveData<Boolean>()
    val getCodeResult: LiveData<Boolean>
        get() = _getCodeResult
    /**
     * Resets getCodeResult to false so observers see a cleared state.
     */
    fun initCodeResult(){
        _getCodeResult.value = false
    }

    private val _getRemoteControlResult = MutableLiveData<Boolean>()
    val getRemoteControlResult: LiveData<Boolean>
        get() = _getRemoteControlResult

    /**
     * vin defaults to the value stored under "login.vin", read again on each call that omits it.
     */
    fun controlCar(type: Int, value: Int, vin: String = sp.getString("login.vin")) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.controlCar(vin, type, value, {
                mLoadingStatus.value = LoadingStatus.IDLE
                // Only success emits true; on failure this LiveData keeps its value and the error
                // goes to mErrorMsg.
                _getRemoteControlResult.value = true
            }, {
                mErrorMsg.value = it.errorMsg
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }
}
