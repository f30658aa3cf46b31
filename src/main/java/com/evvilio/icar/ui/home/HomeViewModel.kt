/*
 * Supplies the home screen with bind info and version data as read-only LiveData, each backed by a
 * private MutableLiveData that only this class writes. Each fetch method runs inside launch and
 * hands the Api a success and a failure callback. Results go to the matching LiveData. Loading and
 * error state go to the inherited mLoadingStatus and mErrorMsg.
 */
package com.evvilio.icar.ui.home

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.BindInfoResult
import com.evvilio.icar.domain.entity.VersionResult

class HomeViewModel(private val api: Api, application: Application) : BaseViewModel(application) {
    companion object {
        /**
         * The provider is scoped to the activity, so every caller passing the same activity shares
         * one instance and its LiveData.
         */
        fun instance(api: Api, activity: FragmentActivity): HomeViewModel {
            return ViewModelProviders.of(
                activity, HomeViewModelFactory(
                    api, MainApplication.INSTANCE
                )
            )
                .get(HomeViewModel::class.java)
        }
    }


    private val _bindInfoResult = MutableLiveData<BindInfoResult>()

    val bindInfoResult: LiveData<BindInfoResult>
        get() = _bindInfoResult

    /**
     * Sets no loading status, so observers of mLoadingStatus see nothing during this fetch.
     */
    fun getBindInfo() {
        launch {
            api.bindInfo({
                _bindInfoResult.value = it
            }, {
                // errors are ignored here
            })
        }
    }

    private val _bindInfoWithLoadingResult = MutableLiveData<BindInfoResult>()

    val bindInfoWithLoadingResult: LiveData<BindInfoResult>
        get() = _bindInfoWithLoadingResult

    fun getBindInfoWithLoading() {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.bindInfo({
                _bindInfoWithLoadingResult.value = it
            }, {
                mErrorMsg.value = it.errorMsg
            })
            // Reset to IDLE after bindInfo in both the success and failure case.
            mLoadingStatus.value = LoadingStatus.IDLE
        }
    }

    private val _versionResult = MutableLiveData<VersionResult>()

    val versionResult: LiveData<VersionResult>
        get() = _versionResult

    /**
     * With the default false, a failed check only clears the loading status. Passing true also
     * publishes errorMsg.
     */
    fun version(isShowError: Boolean = false) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.version({
                // IDLE is reset inside each callback rather than after the call.
                mLoadingStatus.value = LoadingStatus.IDLE
                _versionResult.value = it
            }, {
                if (isShowError) {
                    mErrorMsg.value = it.errorMsg
                }
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }

}
