/*
 * Sends a nickname change through Api and reports the outcome to the screen. setNickName sets the
 * loading status first. The success callback returns it to idle and posts true to
 * setNicknameResult. The failure callback returns it to idle and posts the error message to
 * mErrorMsg.
 */
package com.evvilio.icar.ui.mine.info

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class NicknameViewModel(private val api: Api, application: Application) : BaseViewModel(application) {
    private val _setNicknameResult = MutableLiveData<Boolean>()
    /**
     * Exposed read-only, so only this class can post results.
     */
    val setNicknameResult: LiveData<Boolean>
    get() = _setNicknameResult

    fun setNickName(name: String){
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.changeNickname(name,{
                mLoadingStatus.value = LoadingStatus.IDLE
                _setNicknameResult.value = true
            },
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    mErrorMsg.value = it.errorMsg
                })
        }
    }
    companion object {
        fun instance(api: Api, activity: FragmentActivity): NicknameViewModel{
            // The instance is scoped to the given activity, so repeat calls from it return the
            // same instance. It is always built with MainApplication.INSTANCE, not the activity's
            // own application.
            return ViewModelProviders.of(activity, NicknameViewModelFactory(api, MainApplication.INSTANCE)).get(NicknameViewModel::class.java)
        }
    }
}
