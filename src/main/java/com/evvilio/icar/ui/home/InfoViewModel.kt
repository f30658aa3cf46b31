/*
 * Fetches car status by VIN and binding info through the Api and publishes each result, or null on
 * failure, in LiveData for a fragment to observe. The companion instance() builds it through
 * InfoViewModelFactory, so the fragment's ViewModelStore keeps one instance across configuration
 * changes.
 */
package com.evvilio.icar.ui.home

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.BindInfoResult
import com.evvilio.icar.domain.entity.CarStatusResult

class InfoViewModel(private val api: Api, application: Application) : BaseViewModel(application) {

    val carStatusResult = MutableLiveData<CarStatusResult?>()

    private val _bindInfoResult = MutableLiveData<BindInfoResult?>()

    val bindInfoResult:LiveData<BindInfoResult?>
        get() = _bindInfoResult

    fun getCarStatus(vin:String){
        launch {
            // LOADING is set before the request and reset to IDLE afterwards.
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getCarStatus(vin,{
                carStatusResult.value = it
            },{
                mErrorMsg.value = it.errorMsg
                // On failure the error text goes to mErrorMsg and the status is cleared to null,
                // so observers never keep an older status.
                carStatusResult.value = null
            })
            mLoadingStatus.value = LoadingStatus.IDLE
        }
    }

    fun getBindInfo(){
        launch {
            api.bindInfo({
                _bindInfoResult.value = it
            },{
                // Unlike getCarStatus, failure only clears the result, without an error message or
                // loading status.
                _bindInfoResult.value = null
            })
        }
    }

    companion object{
        fun instance(api: Api, fragment: Fragment): InfoViewModel {
            return ViewModelProviders.of(fragment, InfoViewModelFactory(api, MainApplication.INSTANCE)).get(
                InfoViewModel::class.java)
        }
    }
}
