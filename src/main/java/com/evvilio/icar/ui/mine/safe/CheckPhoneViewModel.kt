/*
 * Drives the phone-verification step of a password reset: it requests an SMS code, then checks the
 * code, both through the injected Api. Each call raises the shared loading status before the
 * request and clears it in either callback. Failures go to mErrorMsg and successes go to their own
 * LiveData.
 */
package com.evvilio.icar.ui.mine.safe

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class CheckPhoneViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    // 获取验证码
    val getCodeResult = MutableLiveData<Boolean>()

    fun getVerifyCode(phone: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getResetPasswordCode(
                phone,
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    getCodeResult.value = true
                    // Setting false right after true makes success a one-shot pulse: active
                    // observers get true, while an observer attaching later sees only the stored
                    // false.
                    getCodeResult.value = false
                },
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    mErrorMsg.value = it.errorMsg
                }
            )
        }
    }

    // 验证验证码
    val getVerifyResult = MutableLiveData<Boolean>()

    fun verify(phone: String, code: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.resetPasswordVerify(
                phone,
                code,
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    // Unlike the code result, this stays true, so a later observer still sees
                    // success.
                    getVerifyResult.value = true
                },
                {
                    mLoadingStatus.value = LoadingStatus.IDLE
                    mErrorMsg.value = it.errorMsg
                }
            )
        }
    }

    companion object {
        /**
         * Scoped to the fragment, so repeated calls from it return one instance, which the factory
         * builds only on first request.
         */
        fun instance(api: Api, fragment: Fragment): CheckPhoneViewModel = ViewModelProviders
            .of(fragment, CheckPhoneViewModelFactory(api, MainApplication.INSTANCE))
            .get(CheckPhoneViewModel::class.java)
    }
}
