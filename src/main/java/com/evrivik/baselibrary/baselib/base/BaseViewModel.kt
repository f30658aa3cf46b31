/*
 * Base ViewModel whose subclasses start work through launch and report state through two LiveData
 * fields. Every coroutine runs in one scope that the ViewModel owns and that runs on Main. A
 * failure becomes an IDLE status plus an error text. onCleared cancels the scope, so no work
 * outlives the page.
 */
package com.evrivik.baselibrary.baselib.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evrivik.baselibrary.baselib.http.errorBlock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Work started with launch runs on the main thread, so LiveData values can be set directly; it is
 * cancelled when the ViewModel is cleared. The pages observe mLoadingStatus and mErrorMsg.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val mLoadingStatus = MutableLiveData<LoadingStatus>()

    val mErrorMsg = MutableLiveData<String>()

    /**
     * SupervisorJob keeps one failed launch from cancelling the other launches or the scope
     * itself.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * An exception escaping block ends the loading state and is reported through mErrorMsg.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = mScope.launch {
        try {
            // coroutineScope also waits for any coroutines that block starts, so their failures
            // reach the catch below as well.
            coroutineScope(block)
        } catch (e: CancellationException) {
            // Rethrown so that a cancellation, for example from onCleared, ends quietly instead of
            // being shown as an error.
            throw e
        } catch (e: Exception) {
            mLoadingStatus.value = LoadingStatus.IDLE
            mErrorMsg.value = errorBlock(e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        mScope.cancel()
    }
}
