/*
 * Fetches version info through api.version inside launch. mLoadingStatus is set to LOADING before
 * the call and back to IDLE on either outcome, and a success is published through the read-only
 * versionResult. Failures show an error message only when the caller asks for it. The companion
 * instance scopes the view model to a FragmentActivity through AboutViewModelFactory.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Application

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.VersionResult

class AboutViewModel(internal val api: Api, application: Application) : BaseViewModel(application) {


    /** 只允许内部修改 **/
    private val _versionResult = MutableLiveData<VersionResult>()

    val versionResult: LiveData<VersionResult>
        get() = _versionResult

    /** isShowError = true 表示触发点击事件得到的请求,需要提示吐司
     * 程序主动发出的请求，不提示错误
     * **/
    fun version(isShowError: Boolean = false) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.version({
                mLoadingStatus.value = LoadingStatus.IDLE
                _versionResult.value = it
            }, {
                // With the default false, a failed background check stays silent, and only a
                // tap-driven call reports errorMsg.
                if (isShowError) {
                    mErrorMsg.value = it.errorMsg
                }
                mLoadingStatus.value = LoadingStatus.IDLE
            })
        }

    }

    /*===========伴生类===========*/

    companion object {
        /** 静态方法, 获取 ViewModel 实例**/
        fun instance(api: Api, activity: FragmentActivity): AboutViewModel {
            return ViewModelProviders.of(
                activity,
                AboutViewModelFactory(api, MainApplication.INSTANCE)
            ).get(AboutViewModel::class.java)
        }
    }
}
