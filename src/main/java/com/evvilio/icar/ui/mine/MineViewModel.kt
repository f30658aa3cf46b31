/*
 * Backs the mine screen with three api fetches (bind info, user info and version), each run inside
 * launch and posted to its own LiveData. Views observe the read-only properties, while only the
 * api callbacks write the private mutable ones. Bind and user info failures go to the shared
 * mErrorMsg, and the version fetch also drives mLoadingStatus.
 */
package com.evvilio.icar.ui.mine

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
import com.evvilio.icar.domain.entity.User
import com.evvilio.icar.domain.entity.VersionResult

class MineViewModel(private val api: Api, application: Application) : BaseViewModel(application) {


    companion object {
        /**
         * Uses a factory so the api can be passed in, and the provider returns the same instance
         * for the same fragment while it lives.
         */
        fun instance(api: Api, fragment: Fragment): MineViewModel =
            ViewModelProviders.of(fragment, MineViewModelFactory(api, MainApplication.INSTANCE))
                .get(MineViewModel::class.java)
    }

    private val _bindInfoResult = MutableLiveData<BindInfoResult>()
    val bindInfoResult: LiveData<BindInfoResult>
        get() = _bindInfoResult

    fun getBindInfo() {
        launch {
            api.bindInfo({
                _bindInfoResult.value = it
            }, {
                mErrorMsg.value=it.errorMsg
            })
        }
    }

    private val _getUserInfoResult = MutableLiveData<User>()
    val getUserInfoResult: LiveData<User>
        get() = _getUserInfoResult

    fun getUserInfo() {
        launch {
            api.getUserInfo({
                _getUserInfoResult.value=it
            }, {
                mErrorMsg.value=it.errorMsg
            })
        }
    }

    private val _versionResult = MutableLiveData<VersionResult>()
    val versionResult: LiveData<VersionResult>
        get() = _versionResult

    fun version() {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.version({
                // The loading flag drops to idle on both success and failure.
                mLoadingStatus.value = LoadingStatus.IDLE
                _versionResult.value = it
            }, {

                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }
}
