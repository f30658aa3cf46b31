/*
 * Fetches a vehicle's position history, one page at a time, and the position detail for a time
 * range through the injected Api, and exposes each result as read-only LiveData. Every request
 * first sets the inherited loading status to LOADING. Either callback then resets it to IDLE
 * before publishing the result or the error message. Instances come from the companion, which ties
 * them to an activity.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.PositionDetailResult
import com.evvilio.icar.domain.entity.PositionHistoryResult

class SearchRecordViewModel(private val api: Api, application: Application) : BaseViewModel(application) {

    private val _historyPositionResult = MutableLiveData<List<PositionHistoryResult>>()

    val historyPositionResult: LiveData<List<PositionHistoryResult>> get() = _historyPositionResult

    /**
     * Each successful call replaces the previous list rather than appending to it, so observers
     * see only the latest page.
     */
    fun getPositionHistoryParagraph(vin: String, page: Int, pageSize: Int) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getPositionHistoryParagraph(vin, page, pageSize, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _historyPositionResult.value = it
            }, {
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = it.errorMsg
            })
        }
    }

    private val _detailPositionResult = MutableLiveData<PositionDetailResult>()
    val detailPositionResult: LiveData<PositionDetailResult> get() = _detailPositionResult

    /**
     * A new successful result replaces the previous detail, and failures go to the shared error
     * message.
     */
    fun getDetailPosition(vin: String, start: Long, end: Long) {
        launch {
            mLoadingStatus.value = LoadingStatus.LOADING
            api.getDetailPosition(vin, start, end, {
                mLoadingStatus.value = LoadingStatus.IDLE
                _detailPositionResult.value = it
            }, {
                mLoadingStatus.value = LoadingStatus.IDLE
                mErrorMsg.value = it.errorMsg
            })
        }
    }

    companion object {
        /**
         * Fragments of the same activity share one instance, and the factory is used only when
         * none exists yet.
         */
        fun instance(api: Api, activity: FragmentActivity): SearchRecordViewModel {
            return ViewModelProviders.of(
                activity, SearchRecordViewModelFactory(api, MainApplication.INSTANCE)
            ).get(SearchRecordViewModel::class.java)
        }
    }
}
