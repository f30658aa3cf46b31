/*
 * Backs the home screen by calling Api for bound-vehicle info, car status, user info and the
 * find-car command, and publishing each result through its own LiveData. Every request runs inside
 * the base class's launch, and failures post the error text to the inherited mErrorMsg. Car status
 * and find-car also move mLoadingStatus from LOADING back to IDLE. Instances are obtained through
 * instance, which scopes them to a fragment.
 */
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
import com.evvilio.icar.domain.entity.User

/**
 * desc   : 首页
 */
class MainViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    private val _bindInfoResult = MutableLiveData<BindInfoResult>() //绑定车辆信息
    val bindInfoResult: LiveData<BindInfoResult>
        get() = _bindInfoResult

    fun getBindInfo() {
        launch {
            // On failure the result is reset to null, so observers get an explicit empty value
            // rather than a stale one.
            api.bindInfo({ result -> _bindInfoResult.value = result }, {
                mErrorMsg.value = it.errorMsg
                _bindInfoResult.value = null
            })
        }
    }

    val carStatusResult = MutableLiveData<CarStatusResult>() //车状态
    fun getCarStatus(vin: String) {
        launch {
            // Status is set to LOADING before the request and back to IDLE after api.getCarStatus
            // returns, whichever callback ran.
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getCarStatus(vin, {
                carStatusResult.value = it
            }, {
                mErrorMsg.value = it.errorMsg
                carStatusResult.value = null
            })
            mLoadingStatus.value = LoadingStatus.IDLE
        }
    }

    private val _getUserInfoResult = MutableLiveData<User>()
    val getUserInfoResult: LiveData<User>
        get() = _getUserInfoResult
    fun getUserInfo() {
        launch {
            // Unlike the other requests, failure leaves the previous user value in place and only
            // reports the error.
            api.getUserInfo({
                _getUserInfoResult.value = it
            }, {
                mErrorMsg.value = it.errorMsg
            })
        }
    }

    private val _findResult = MutableLiveData<Boolean>()
    val findResult: LiveData<Boolean>
        get() = _findResult
    // Sends the remote "find car" command (type 5, value 1)
    fun findCar(vin: String = sp.getString("login.vin")) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            // Here IDLE is set inside each callback instead of after the call.
            api.controlCar(vin = vin, type = 5,
                value = 1, onSuccess = {
                    mLoadingStatus.value = LoadingStatus.IDLE

                    _findResult.value = true
                }, onError = {
                    mErrorMsg.value = it.errorMsg
                    _findResult.value = false

                    mLoadingStatus.value = LoadingStatus.IDLE
                })
        }
    }

    companion object {
        /**
         * The view model is scoped to the fragment, and the factory supplies the api and
         * application.
         */
        fun instance(api: Api, fragment: Fragment) = ViewModelProviders.of(
            fragment,
            MainViewModelFactory(api, MainApplication.INSTANCE)
        ).get(MainViewModel::class.java)
    }
}
