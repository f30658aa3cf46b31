/*
 * Uploads a picture and binds a VIN with its optional documents, publishing each result through
 * its own read-only LiveData. Both calls run inside launch: they set the shared loading status to
 * LOADING, call the Api with a success and a failure callback, and set the status back to IDLE in
 * either callback. Successes go to the LiveData for that call, while failures post their message
 * to the shared error LiveData.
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
import com.evvilio.icar.domain.entity.UploadResult
import com.evvilio.icar.domain.entity.User
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SetVinViewModel(
    private val api: Api,application: Application
) : BaseViewModel(application) {

    companion object {
        /**
         * The provider is keyed on the fragment, so repeated calls return the same instance while
         * it lives, and the factory only runs when none exists yet.
         */
        fun instance(api: Api,fragment: Fragment): SetVinViewModel {
            return ViewModelProviders.of(
                fragment,
                SetVinViewModelFactory(api, MainApplication.INSTANCE)
            ).get(SetVinViewModel::class.java)
        }
    }

    /**
     * Kept private and handed out as LiveData so only this class can post values.
     */
    private val _getUploadResult = MutableLiveData<UploadResult>()
    fun getGetUploadResult(): LiveData<UploadResult> {
        return _getUploadResult
    }

    fun uploadFile(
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
            // Set before the request, so observers see LOADING until one of the two callbacks
            // resets it.
            mLoadingStatus.value = LoadingStatus.LOADING
            api.uploadPic(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file,
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    _getUploadResult.value = it
                },
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    mErrorMsg.value = it.errorMsg
                })
        }
    }

    private val _bindVinResult = MutableLiveData<User>()
    fun getBindVinResult(): LiveData<User> {
        return _bindVinResult
    }

    fun bindVin(
        vin: String, plateNumber: String?,
        idFront: String?,
        idBack: String?,
        license: String?,
        invoice: String?,
    ) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            // Null optional fields are sent as empty strings, while vin is always required.
            api.bindVin(vin, plateNumber.orEmpty(),idFront.orEmpty(),idBack.orEmpty(),license.orEmpty(),invoice.orEmpty(),
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    _bindVinResult.value = it
                },
                {
                    // Here the error is posted before the status goes IDLE, which is the reverse
                    // of the order in uploadFile.
                    mErrorMsg.value = it.errorMsg
                    mLoadingStatus.value = LoadingStatus.IDLE
                })
        }
    }

}
