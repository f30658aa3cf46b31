package com.evvilio.icar.ui.home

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
import com.evvilio.icar.domain.entity.BindInfoResult
import com.evvilio.icar.domain.entity.CarStatusResult

class ControlViewModel(
    private val api: Api,
    application: Application
) : BaseViewModel(application) {

    /**
     * Holds the latest status for the vin last requested; it becomes null after a failed request,
     * so observers must handle null as well as data.
     */
    val carStatusResult = MutableLiveData<CarStatusResult?>()


    fun getCarStatus(vin: String) {
        launch {
            api.getCarStatus(vin, {
                carStatusResult.value = it
            }, {
                mErrorMsg.value = it?.errorMsg
                carStatusResult.value = null
            }
            )
            // Only getCarStatus resets the loading status to IDLE, after api.getCarStatus returns
            // inside the same launch block; getBindInfo and controlCar leave it unchanged.
            mLoadingStatus.value = LoadingStatus.IDLE
        }
    }

    private val _bindInfoResult = MutableLiveData<BindInfoResult?>()
    val bindInfoResult:LiveData<BindInfoResult?> = _bindInfoResult
    fun getBindInfo(){
        launch {
            api.bindInfo({
                _bindInfoResult.value = it
            }){
                // Unlike the other two requests, a failure here posts null without setting
                // mErrorMsg.
                _bindInfoResult.value = null
            }
        }
    }

    private val _getRemoteControlResult = MutableLiveData<Boolean?>()
    val getRemoteControlResult:LiveData<Boolean?> = _getRemoteControlResult

    /**
     * When the caller omits vin, it is read from the "login.vin" preference at each call; type and
     * value are passed to api.controlCar unchanged.
     */
    fun controlCar(
        type: Int,
        value: Int,
        vin: String = sp.getString("login.vin")
    ) {
        launch {
            api.controlCar(vin,type,value,
                {
                    _getRemoteControlResult.value = true
                },
                {
                    mErrorMsg.value = it?.errorMsg
                    // Observers get true on success and false on failure; the initial null means
                    // no command has finished yet.
                    _getRemoteControlResult.value = false
                }
            )
        }
    }

    companion object {

        /**
         * The factory supplies the constructor arguments, and scoping to the fragment returns the
         * same ViewModel for repeated calls with that fragment.
         */
        fun instance(api: Api, fragment: Fragment): ControlViewModel {
            return ViewModelProviders.of(fragment,
                ControlViewModelFactory(
                    api,
                    MainApplication.INSTANCE
                )
            )[ControlViewModel::class.java]
        }
    }

}
