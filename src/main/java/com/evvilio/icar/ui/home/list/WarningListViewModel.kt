/*
 * Loads a vehicle's alarms through Api and publishes them through the alarmListResult LiveData.
 * The loading status inherited from BaseViewModel switches to LOADING and back to IDLE. The
 * companion instance asks ViewModelProviders for the activity's model, and
 * WarningListViewModelFactory builds it on first request. Callers observe alarmListResult and call
 * alarmList.
 */
package com.evvilio.icar.ui.home.list

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.Alarm

class WarningListViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    private val _alarmListResult = MutableLiveData<List<Alarm>>()
    val alarmListResult: LiveData<List<Alarm>>
        get() = _alarmListResult

    companion object {
        fun instance(api: Api, activity: FragmentActivity): WarningListViewModel {
            return ViewModelProviders.of(
                activity,
                WarningListViewModelFactory(api, MainApplication.INSTANCE)
            )
                .get(WarningListViewModel::class.java)
        }
    }

    /**
     * The default vin is read from sp under "login.vin" on each call that gives no argument.
     */
    fun alarmList(vin: String = sp.getString("login.vin")) = launch {
        mLoadingStatus.value = LoadingStatus.LOADING
        api.alarmList(vin, {
            mLoadingStatus.value = LoadingStatus.IDLE
            // A null or empty success result is published as an empty list, so observers can tell
            // "no alarms" apart from a failed request, which publishes null.
            if (it != null && it.isNotEmpty()) {
                _alarmListResult.value = it
            } else {
                _alarmListResult.value = listOf()
            }
        }, {
            mLoadingStatus.value = LoadingStatus.IDLE
            _alarmListResult.value = null
        })
    }
}
