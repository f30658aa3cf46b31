/*
 * Wraps one paged position-history request for a vehicle as a callable object that runs the
 * service call on the IO dispatcher, then hands the response and both callbacks to
 * executeResponse.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evvilio.icar.domain.entity.PositionHistoryResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetPositionHistoryParagraph(private val api: Api, private val vin:String, private val page:Int, private val pageSize:Int, private val onSuccess: suspend (List<PositionHistoryResult>?, Int) -> Unit, private val onError: suspend (code: Int, err: String?) -> Unit) {

    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            // The page and pageSize values go to the service unchanged, and no range check happens
            // here.
            api.service.getPositionHistoryParagraph(vin, page, pageSize)
        }.executeResponse(onSuccess, onError)
}
