/*
 * Holds the message list for MessageActivity as read-only LiveData. getMsg sets the loading
 * status, calls api.alarmList, and in both callbacks resets the status to IDLE. It then posts the
 * list, or null on failure, and the activity uses null to choose its network-error view.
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

class MessageViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    private val _msgResult = MutableLiveData<List<Alarm>?>()
    val msgResult: LiveData<List<Alarm>?>
        get() = _msgResult

    companion object {
        /**
         * Scoped to the activity, so repeated calls return the same instance while it lives.
         */
        fun instance(api: Api, activity: FragmentActivity): MessageViewModel =
            ViewModelProviders.of(
                activity,
                MessageViewModelFactory(api, MainApplication.INSTANCE)
            ).get(MessageViewModel::class.java)
    }

    /**
     * The default vin is read from the "login.vin" preference on every call without an argument.
     */
    fun getMsg(vin: String = sp.getString("login.vin")) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.alarmList(vin, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _msgResult.value = it
            }, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _msgResult.value = null
            })
        }
    }
}
