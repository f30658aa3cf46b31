/*
 * Holds the car info screen's state as two Boolean LiveData flags that are writable inside the
 * class and read-only outside it. Instances come from ViewModelProviders, so repeated requests for
 * one Fragment share a single view model.
 */
package com.evvilio.icar.ui.info

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api

class CarInfoViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {

    private val _getCodeResult = MutableLiveData<Boolean>()

    val getCodeResult: LiveData<Boolean>
        get() = _getCodeResult

    /**
     * This clears the code flag back to false, and setting value this way must happen on the main
     * thread.
     */
    fun initCodeResult() {
        _getCodeResult.value = false
    }

    private val _getCarInfoResult = MutableLiveData<Boolean>()

    val getCarInfoResult: LiveData<Boolean>
        get() = _getCarInfoResult


    companion object {
        /**
         * The factory is used only when the Fragment has no stored CarInfoViewModel, and later
         * calls return that stored instance.
         */
        fun instance(api: Api, fragment: Fragment): CarInfoViewModel =
            ViewModelProviders.of(
                fragment,
                CarInfoViewModelFactory(
                    api,
                    MainApplication.INSTANCE
                )
            )
                .get(CarInfoViewModel::class.java)
    }
}
