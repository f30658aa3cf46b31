/*
 * Holds the agreement text as LiveData for the privacy screen. Callers get only the read-only
 * view, while the mutable backing field is set inside a coroutine started by BaseViewModel's
 * launch. The companion obtains an activity-scoped instance through PrivacyViewModelFactory.
 */
package com.evvilio.icar.ui.mine.about

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import kotlinx.coroutines.async
import timber.log.Timber

class PrivacyViewModel(private val api: Api, application: Application) :
    BaseViewModel(application) {
    private val _agreementResult = MutableLiveData<String>()

    val agreementResult: LiveData<String>
        get() = _agreementResult
    /**
     * The value published is the result awaited from the async block, not string1, and observers
     * receive it through agreementResult.
     */
    fun agreement() {
        launch {

            val string1 = api.agreement1()

            val deferred1 = async {

                Timber.e("deferred1 开始")
                api.agreement1()
            }

            val string = deferred1.await()
            _agreementResult.value = string
            Timber.e("string1  ------------------" + string)
        }
    }



    companion object {
        /**
         * Scoped to the activity, so repeated calls return the same instance while that activity
         * lives.
         */
        fun instance(api: Api, activity: FragmentActivity) =
            ViewModelProviders.of(activity, PrivacyViewModelFactory(api, MainApplication.INSTANCE))
                .get(PrivacyViewModel::class.java)
    }
}
