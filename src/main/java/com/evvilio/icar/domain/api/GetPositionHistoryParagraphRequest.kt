/*
 * Fetches one page of a VIN's position history: page and pageSize go unchanged to the service call
 * on the IO dispatcher, and executeResponse handles the response with both callbacks.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each instance is bound to one page, so paging through the history takes a new instance per page.
 */
internal class GetPositionHistoryParagraphRequest(private val api: Api,
                                                  private val vin: String,
                                                  private val page: Int,
                                                  private val pageSize: Int,
                                                  private val onSuccess: suspend CoroutineScope.(Any?) -> Unit,
                                                  private val onError: suspend CoroutineScope.(Any?) -> Unit){
    suspend operator fun invoke(): Any? {
        val response = withContext(Dispatchers.IO) {
            api.service.getPositionHistoryParagraph(vin,page,pageSize)
        }
        return executeResponse(response, onSuccess, onError)
    }
}
