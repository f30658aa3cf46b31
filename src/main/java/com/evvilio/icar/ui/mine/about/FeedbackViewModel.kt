/*
 * Sends feedback text to the Api and reports the outcome through LiveData. Success sets
 * feedbackResult to true. Failure puts the error message into the base class's mErrorMsg. Loading
 * status wraps the call.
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

class FeedbackViewModel(private val api: Api,application: Application) : BaseViewModel(application){

    /**
     * Only ever set to true. A failure never writes false here.
     */
    private val _feedbackResult = MutableLiveData<Boolean>()
    val feedbackResult  : LiveData<Boolean>
        get() = _feedbackResult

    fun feedback(content : String){
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.feedback(content,{
                _feedbackResult.value = true
            },{
                mErrorMsg.value = it.errorMsg
            })
            // Set once api.feedback returns, whichever callback ran.
            mLoadingStatus.value = LoadingStatus.IDLE
        }
    }

    companion object{
        /**
         * Scoped to the activity, so repeated calls return the same instance. It is built with
         * MainApplication.INSTANCE, not the activity's application.
         */
        fun instance(api: Api, activity : FragmentActivity): FeedbackViewModel{
            val viewModelFactory = FeedbackViewModelFactory(api, MainApplication.INSTANCE)
            return ViewModelProviders.of(activity,viewModelFactory)[FeedbackViewModel::class.java]
        }
    }

}
