/*
 * Runs the avatar upload for a user-info screen and publishes its outcome as LiveData.
 * uploadAvatar calls the Api inside the base class's launch and sets the inherited loading status
 * to LOADING first. Both callbacks set it back to IDLE, then post either the result or the error
 * message. The companion's instance builds the view model through UserInfoViewModelFactory, scoped
 * to the activity, so fragments of one activity get the same instance.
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
import com.evvilio.icar.domain.entity.UploadAvatarResult

import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoViewModel(
    private val api: Api,
    application: Application
) : BaseViewModel(application) {

    /**
     * Observers only see the read-only getAvatarResult, so writes come from this class alone.
     */
    private val _getAvatarResult = MutableLiveData<UploadAvatarResult>()
    val getAvatarResult: LiveData<UploadAvatarResult> = _getAvatarResult

    fun uploadAvatar(
        key: RequestBody,
        sign: RequestBody,
        version: RequestBody,
        noncestrBody: RequestBody,
        fileName: RequestBody,
        fileUuidName: RequestBody,
        contentLength: RequestBody,
        file: MultipartBody.Part
    ) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            // The eight request parts are passed through unchanged, in the order the Api method
            // takes them.
            api.uploadAvatar(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file, { result ->
                mLoadingStatus.value = LoadingStatus.IDLE
                _getAvatarResult.value = result
            }, { error ->
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = error.errorMsg
            })
        }
    }

    companion object {
        fun instance(api: Api, activity: FragmentActivity): UserInfoViewModel = ViewModelProviders.of(
            activity,
            UserInfoViewModelFactory(
                api,
                MainApplication.INSTANCE
            )
        ).get(UserInfoViewModel::class.java)

    }
}
