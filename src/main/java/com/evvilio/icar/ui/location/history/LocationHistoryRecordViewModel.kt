/*
 * Loads position history page by page through Api and publishes each outcome as a PageUIState on
 * pageUiState. getPositionHistoryParagraph requests currentPage, advances it after a full page,
 * and passes every result or error to setPageLoadStatus. The page counters persist between refresh
 * and load-more calls.
 */
package com.evvilio.icar.ui.location.history

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.PageUIState
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.entity.PositionHistoryResult

class LocationHistoryRecordViewModel(
        private val api: Api,
        application: Application
) : BaseViewModel(application) {

    private val _pageUiState = MutableLiveData<PageUIState<PositionHistoryResult>>()
    val pageUiState: LiveData<PageUIState<PositionHistoryResult>>
        get() = _pageUiState

    private var currentPage = 1
    private var pageSize = 10
    /**
     * Page in use before the last refresh, restored if that refresh fails so that load-more
     * continues from where it was.
     */
    private var lastCurrentPage = 1

    //get position history paragraph
    fun getPositionHistoryParagraph(isRefresh: Boolean) {
        launch {
            if (isRefresh){
                lastCurrentPage = currentPage
                currentPage = 1
            }
            api.getPositionHistoryParagraph(
                    sp.getString("login.vin")
                            , currentPage, pageSize, {
                if (it != null) {
                    // A full page means more may follow. With pageSize 10, a response of 10 items
                    // keeps loading and moves to page 2, while 7 or 0 items mark the end and leave
                    // the page unchanged.
                    if (it.isNotEmpty()&&it.size>=pageSize){
                        setPageLoadStatus(isRefresh = isRefresh,newData = it)
                        currentPage+=1
                    }else{
                        setPageLoadStatus(isRefresh = isRefresh,isEnd = true,newData = it)
                    }

                } else {
                    setPageLoadStatus(isRefresh = isRefresh,isEnd = true)
                }

            },{
                // Undo the reset to page 1 so that a failed refresh does not lose the paging
                // position.
                if (isRefresh){
                    currentPage =lastCurrentPage
                }
                setPageLoadStatus(isRefresh = isRefresh,errorMsg = it.errorMsg)
            })

        }
    }


    //处理分页加载状态
    private fun setPageLoadStatus(isRefresh: Boolean = false, isEnd: Boolean = false, errorMsg: String? = null, newData: List<PositionHistoryResult>? = null) {
        _pageUiState.value = PageUIState(isRefresh, isEnd, errorMsg, newData)
    }


    companion object {
        fun instance(api: Api, activity: FragmentActivity): LocationHistoryRecordViewModel {
            // Scoped to the activity, so its fragments share one instance, and the factory is used
            // only when none exists yet.
            return ViewModelProviders.of(activity, LocationHistoryRecordViewModelFactory(api, MainApplication.INSTANCE))
                    .get(LocationHistoryRecordViewModel::class.java)
        }
    }

}
