/*
 * Holds the state of a screen for showing and editing car records. Each public call sets the
 * inherited loading status to LOADING and hands the api a success callback and an error callback;
 * either outcome sets the status back to IDLE. Results are published through read-only LiveData,
 * and failures go to the inherited error message.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evrivik.baselibrary.baselib.http.Result
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.CarInfo
import com.evvilio.icar.domain.entity.User

class MineCarInfoViewModel(
    private val api: Api,
    application: Application
) : BaseViewModel(application) {

    private val _updateMineCarInfoResult = MutableLiveData<User>()
    val updateMineCarInfoResult: LiveData<User>
        get() = _updateMineCarInfoResult

    private val _carInfoResult = MutableLiveData<List<CarInfo>?>()
    val carInfoResult: LiveData<List<CarInfo>?>
        get() = _carInfoResult

    fun updateMineCarInfo(
        vin: String, plateNumber: String?,
        insuranceDate: String?, examineDate: String?
    ) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING

            // Null optional fields go out as empty strings through orEmpty; for example, a null
            // plateNumber is sent to the api as an empty value.
            api.updateCarInfo(vin, plateNumber.orEmpty(), insuranceDate.orEmpty(), examineDate.orEmpty(), {
                // Loading is cleared before the result is set, so status observers see IDLE before
                // the new user arrives.
                mLoadingStatus.value = LoadingStatus.IDLE
                _updateMineCarInfoResult.value = it
            }, { result: Result.Error<User?> ->
                mErrorMsg.value = result.errorMsg
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }

    fun getCarInfo() {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getCarInfo({

                mLoadingStatus.value = LoadingStatus.IDLE
                // The list itself may be null, so observers of carInfoResult must handle a null
                // value.
                _carInfoResult.value = it
            }, { result: Result.Error<List<CarInfo>?> ->
                mErrorMsg.value = result.errorMsg
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }

    companion object {
        /**
         * The model is scoped to the activity, so callers passing the same activity get one shared
         * instance, created with MainApplication.INSTANCE as its application.
         */
        fun instance(
            api: Api,
            activity: FragmentActivity
        ): MineCarInfoViewModel {
            return ViewModelProviders.of(
                activity,
                MineCarInfoViewModelFactory(
                    api,
                    MainApplication.INSTANCE
                )
            ).get(MineCarInfoViewModel::class.java)
        }
    }
}
