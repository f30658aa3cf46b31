/*
 * Holds two Boolean results as read-only LiveData, each backed by a private MutableLiveData that
 * only this class writes, and creates itself through the fragment's ViewModel store.
 */
package com.evvilio.icar.ui.login.info

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class SetPasswordViewModel(private val api:Api, application: Application):BaseViewModel(application)
{
    private val _getCodeResult= MutableLiveData<Boolean>()
    val getCodeResult:LiveData<Boolean>
    get()=_getCodeResult
    /**
     * Resets the code result to false; setting value must happen on the main thread.
     */
    fun initCodeResult()
    {
        _getCodeResult.value=false
    }


    private val _getSetPasswordResult= MutableLiveData<Boolean>()
    val getSetPasswordResult:LiveData<Boolean>
    get() = _getSetPasswordResult


    companion object
    {
        // Repeated calls for the same fragment return the cached instance, so the factory runs
        // only once.
        fun instance(api:Api,fragment:Fragment): SetPasswordViewModel {
            return ViewModelProviders.of(
                fragment,
                SetPasswordViewModelFactory(api,MainApplication.INSTANCE)
            ).get(SetPasswordViewModel::class.java)
        }
    }
}
