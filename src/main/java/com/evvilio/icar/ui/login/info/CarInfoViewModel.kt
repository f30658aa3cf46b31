/*
 * Sends a vehicle's VIN, plate number, insurance and inspection dates to the Api and publishes the
 * outcome as LiveData: loading status and error text through the BaseViewModel fields, the
 * returned User through updateCarInfoResult. The companion's instance goes through
 * ViewModelProviders, so each fragment reuses its existing view model.
 */
package com.evvilio.icar.ui.login.info

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.User

class CarInfoViewModel(private val api: Api, application: Application) : BaseViewModel(application) {

    /**
     * Written only on success; observers read it through the read-only updateCarInfoResult.
     */
    private val _updateCarInfoResult = MutableLiveData<User>()

    val updateCarInfoResult: LiveData<User> get() = _updateCarInfoResult

    fun updateCarInfo(
        vin: String,
        plateNumber: String?,
        insuranceDate: String?,
        examineDate: String?
    ) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            // Null optional fields are sent as empty strings; on success IDLE is set before the
            // User is posted, and on error the message is set before IDLE.
            api.updateCarInfo(
                vin,
                plateNumber.orEmpty(),
                insuranceDate.orEmpty(),
                examineDate.orEmpty(),
                onSuccess = {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    _updateCarInfoResult.value = it
                },
                onError = {
                    mErrorMsg.value = it.errorMsg
                    mLoadingStatus.value = LoadingStatus.IDLE
                }
            )
        }
    }

    companion object {
        fun instance(api: Api, fragment: Fragment): CarInfoViewModel =
            ViewModelProviders.of(
                fragment,
                CarInfoViewModelFactory(api, MainApplication.INSTANCE)
            )[CarInfoViewModel::class.java]
    }
}
