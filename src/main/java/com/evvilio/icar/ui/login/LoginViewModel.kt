/*
 * Requests a verification code for a mobile number, signs in with that number and code, and checks
 * a vin against the api. Each action sets mLoadingStatus to LOADING inside launch and back to IDLE
 * in both callbacks, so loading clears whatever the outcome. Errors go to mErrorMsg; results go
 * out through read-only LiveData backed by private mutable fields.
 */
package com.evvilio.icar.ui.login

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
import com.evvilio.icar.domain.entity.User

class LoginViewModel(private val api: Api, application: Application) : BaseViewModel(application) {

    /**
     * Each successful code request sets true, then false at once, so the stored value ends as
     * false and a late observer sees no stale success.
     */
    private val _getCodeResult = MutableLiveData<Boolean>()

    val getCodeResult: LiveData<Boolean>
        get() = _getCodeResult

    fun initCodeResult() {
        _getCodeResult.value = false
    }

    fun getVerifyCode(mobile: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getLoginCode(mobile, onSuccess = {
                mLoadingStatus.value = LoadingStatus.IDLE
                _getCodeResult.value = true
                _getCodeResult.value = false
            }, onError = {
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = it.errorMsg
            })
        }
    }

    /**
     * Holds the User from the latest successful sign-in and stays unset until one happens.
     */
    private val _getLoginResult = MutableLiveData<User>()

    val getLoginResult: LiveData<User>
        get() = _getLoginResult

    fun login(mobile: String, code: String) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.signIn(mobile, code, onSuccess = {
                mLoadingStatus.value = LoadingStatus.IDLE
                _getLoginResult.value = it
            }, onError = {
                mErrorMsg.value = it.errorMsg
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }

    /**
     * With no argument, reads the vin saved under "login.vin" through sp; success only clears
     * loading and publishes no result.
     */
    fun check(vin: String = sp.getString("login.vin")) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.check(vin, onSuccess = {
                mLoadingStatus.value = LoadingStatus.IDLE
            }, onError = {
                mErrorMsg.value = it.errorMsg
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }
    }

    companion object {
        fun instance(
                api: Api,
                activity: FragmentActivity
        ): LoginViewModel {
            // ViewModelProviders keeps one LoginViewModel per activity, so later calls return the
            // existing model and the factory runs only when none exists.
            return ViewModelProviders.of(
                    activity,
                    LoginViewModelFactory(
                            api,
                            MainApplication.INSTANCE
                    )
            )
                    .get(LoginViewModel::class.java)
        }
    }
}
