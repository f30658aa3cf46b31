/*
 * Holds a vehicle's position details for a time range and tracks loading and error state while
 * they are fetched. getDetailPosition sets the shared loading status to LOADING, then back to IDLE
 * on either outcome, before it publishes the result or the error message. Callers get instances
 * through instance(), which goes through the factory so that each activity keeps one view model.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.PositionDetailResult

class LocationDetailViewModel : BaseViewModel {

    private val api: Api

    constructor(api: Api, application: Application) : super(application) {
        this.api = api
    }

    /**
     * Only this class writes it; observers read it through detailPositionResult.
     */
    private val _detailPositionResult = MutableLiveData<PositionDetailResult>()

    val detailPositionResult: LiveData<PositionDetailResult>
        get() = _detailPositionResult

    fun getDetailPosition(vin: String, start: Long, end: Long) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getDetailPosition(vin, start, end, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _detailPositionResult.value = it
            }, {
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = it.errorMsg
            })
        }
    }

    companion object {

        fun instance(
            api: Api,
            activity: FragmentActivity
        ): LocationDetailViewModel = ViewModelProviders
            .of(
                activity,
                LocationDetailViewModelFactory(api, MainApplication.INSTANCE)
            ).get(LocationDetailViewModel::class.java)
    }
}
