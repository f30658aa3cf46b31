/*
 * Exposes one suspend method per ApiService endpoint so that callers work with Result values and
 * optional callbacks instead of raw CommonResponse objects. Each wrapper passes its arguments
 * unchanged to the matching service method. It then hands the response to executeResponse with the
 * caller's onSuccess and onError, and runs that inside safeApiCall, which also receives onError as
 * its third argument. Both callbacks default to null, so a caller can rely on the returned Result
 * alone. The only state is the service reference, so calls do not depend on each other's order.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.Result
import com.evrivik.baselibrary.baselib.http.executeResponse
import com.evrivik.baselibrary.baselib.http.safeApiCall
import com.evvilio.icar.domain.entity.AgreementResult
import com.evvilio.icar.domain.entity.Alarm
import com.evvilio.icar.domain.entity.BindInfoResult
import com.evvilio.icar.domain.entity.CarInfo
import com.evvilio.icar.domain.entity.CarStatusResult
import com.evvilio.icar.domain.entity.CurrentPositionResult
import com.evvilio.icar.domain.entity.PositionDetailResult
import com.evvilio.icar.domain.entity.PositionHistoryResult
import com.evvilio.icar.domain.entity.UploadAvatarResult
import com.evvilio.icar.domain.entity.UploadResult
import com.evvilio.icar.domain.entity.User
import com.evvilio.icar.domain.entity.VersionResult
import kotlinx.coroutines.CoroutineScope
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Thin wrapper over ApiService. Every method but agreement1 runs its endpoint through
 * executeResponse inside safeApiCall and returns the Result, so callers may use the returned
 * value, the optional callbacks, or both.
 */
class Api(internal val service: ApiService) {

    /**
     * The payload is typed Any? because this endpoint has no model class. onSuccess therefore gets
     * an untyped value and works mainly as a success signal.
     */
    suspend fun getLoginCode(mobile:String,onSuccess: (suspend CoroutineScope.(Any?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null):Result<Any?>{
       return safeApiCall({ executeResponse(service.getLoginCode(mobile), onSuccess, onError) }, null, onError)
    }
    /**
     * The code is sent as the identify_code form field next to mobile. The decoded User is given
     * to onSuccess and is also carried in the returned Result.
     */
    suspend fun signIn(mobile: String,code:String,onSuccess: (suspend CoroutineScope.(User?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<User?>) -> Unit)? = null):Result<User?>{
        return safeApiCall({ executeResponse(service.signIn(mobile, code), onSuccess, onError) }, null, onError)
    }

    /**
     * Posts only the mobile number. resetPasswordVerify later posts that mobile with a code, using
     * the same identify_code field name as signIn.
     */
    suspend fun getResetPasswordCode(mobile:String,onSuccess: (suspend CoroutineScope.(Any?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null):Result<Any?>{
        return safeApiCall({ executeResponse(service.getResetPasswordCode(mobile), onSuccess, onError) }, null, onError)
    }
    /**
     * Both values are forwarded as strings with no trimming or validation here, so an empty code
     * still reaches the server.
     */
    suspend fun resetPasswordVerify(mobile:String,code:String,onSuccess: (suspend CoroutineScope.(Any?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null):Result<Any?>{
        return safeApiCall({ executeResponse(service.resetPasswordVerify(mobile, code), onSuccess, onError) }, null, onError)
    }
    /**
     * The four document arguments are plain Strings sent as form fields, not multipart parts.
     * Whatever identifies each document must already be a String when this is called.
     */
    suspend fun bindVin(vin:String,plateNumber:String,idFront:String,idBack:String,license:String,invoice:String,onSuccess: (suspend CoroutineScope.(User?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<User?>) -> Unit)? = null):Result<User?>{
        return safeApiCall({ executeResponse(service.bindVin(vin, plateNumber, idFront, idBack, license, invoice), onSuccess, onError) }, null, onError)
    }

    /**
     * The dates are strings and are not formatted or parsed here, so the caller decides their
     * format. The wrapper yields a User, not a car model, because that is the response type the
     * service declares.
     */
    suspend fun updateCarInfo(
        vin: String,
        plateNumber: String,
        insuranceDate: String,
        examineDate: String,
        onSuccess: (suspend CoroutineScope.(User?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<User?>) -> Unit)? = null
    ):Result<User?>{
        return safeApiCall({ executeResponse(service.updateCarInfo(vin, plateNumber, insuranceDate, examineDate), onSuccess, onError) }, null, onError)
    }

    /**
     * Sends the unbind code request for mobile. unbindVin later posts vin, mobile and a code
     * through the identify_code field.
     */
    suspend fun getUnbindCode(mobile:String,onSuccess: (suspend CoroutineScope.(Any?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null):Result<Any?>{
        return safeApiCall({ executeResponse(service.getUnbindCode(mobile), onSuccess, onError) }, null, onError)
    }

    /**
     * The caller must build every metadata value as a RequestBody and the file as a
     * MultipartBody.Part, including the sign and noncestr values. This wrapper only forwards them
     * in the same positional order the service declares.
     */
    suspend fun uploadAvatar( key: RequestBody,
                              sign: RequestBody,
                              version:RequestBody,
                              noncestrBody:RequestBody,
                              fileName:RequestBody,
                              fileUuidName:RequestBody,
                              contentLength:RequestBody,
                              file: MultipartBody.Part,onSuccess: (suspend CoroutineScope.(UploadAvatarResult?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<UploadAvatarResult?>) -> Unit)? = null):Result<UploadAvatarResult?>{
        return safeApiCall({ executeResponse(service.uploadAvatar(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file), onSuccess, onError) }, null, onError)
    }
    /**
     * Has the same parameter list as uploadAvatar but calls a different service method and yields
     * UploadResult instead of UploadAvatarResult.
     */
    suspend fun uploadPic( key: RequestBody,
                              sign: RequestBody,
                              version:RequestBody,
                              noncestrBody:RequestBody,
                              fileName:RequestBody,
                              fileUuidName:RequestBody,
                              contentLength:RequestBody,
                              file: MultipartBody.Part,onSuccess: (suspend CoroutineScope.(UploadResult?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<UploadResult?>) -> Unit)? = null):Result<UploadResult?>{
        return safeApiCall({ executeResponse(service.uploadPic(key, sign, version, noncestrBody, fileName, fileUuidName, contentLength, file), onSuccess, onError) }, null, onError)
    }

    /**
     * Needs vin, mobile and code together. The code is forwarded as identify_code.
     */
    suspend fun unbindVin(vin:String,mobile:String,code:String,onSuccess: (suspend CoroutineScope.(Any?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null):Result<Any?>{
        return safeApiCall({ executeResponse(service.unbindVin(vin, mobile, code), onSuccess, onError) }, null, onError)
    }

    /**
     * The only key is the vin, so status for a different car needs another call with that car's
     * vin.
     */
    suspend fun getCarStatus(vin:String,onSuccess: (suspend CoroutineScope.(CarStatusResult?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<CarStatusResult?>) -> Unit)? = null):Result<CarStatusResult?>{
        return safeApiCall({ executeResponse(service.getCarStatus(vin), onSuccess, onError) }, null, onError)
    }

    /**
     * Keyed only by vin. A null payload in the success case stays null and is passed to onSuccess
     * as such.
     */
    suspend fun getCurrentPosition(vin:String,onSuccess: (suspend CoroutineScope.(CurrentPositionResult?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<CurrentPositionResult?>) -> Unit)? = null):Result<CurrentPositionResult?>{
        return safeApiCall({ executeResponse(service.getCurrentPosition(vin), onSuccess, onError) }, null, onError)
    }

    /**
     * page and pageSize are forwarded unchanged and no bounds check happens here. The service
     * declares a non-null list, but this wrapper exposes List?, so callers still handle null.
     */
    suspend fun getPositionHistoryParagraph(vin:String,page:Int,pageSize:Int,onSuccess: (suspend CoroutineScope.(List<PositionHistoryResult>?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<List<PositionHistoryResult>?>) -> Unit)? = null):Result<List<PositionHistoryResult>?>{
        return safeApiCall({ executeResponse(service.getPositionHistoryParagraph(vin, page, pageSize), onSuccess, onError) }, null, onError)
    }

    /**
     * Takes only a vin and sends no paging values, unlike getPositionHistoryParagraph.
     */
    suspend fun alarmList( vin:String,onSuccess: (suspend CoroutineScope.(List<Alarm>?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<List<Alarm>?>) -> Unit)? = null):Result<List<Alarm>?>{
        return safeApiCall({ executeResponse(service.alarmList(vin), onSuccess, onError) }, null, onError)
    }

    /**
     * startTime and endTime are Longs forwarded without any unit conversion or ordering check. A
     * start after the end reaches the server as given.
     */
    suspend fun getDetailPosition( vin:String,startTime:Long,endTime:Long,onSuccess: (suspend CoroutineScope.(PositionDetailResult?)->Unit)? = null,onError: (suspend CoroutineScope.(Result.Error<PositionDetailResult?>) -> Unit)? = null):Result<PositionDetailResult?>{
        return safeApiCall({ executeResponse(service.getDetailPosition(vin, startTime, endTime), onSuccess, onError) }, null, onError)
    }

    /**
     * Uses the same endpoint as agreement1, but decodes the body into AgreementResult and goes
     * through the usual Result handling.
     */
    suspend fun agreement(
        onSuccess: (suspend CoroutineScope.(AgreementResult?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<AgreementResult?>) -> Unit)? = null
    ): Result<AgreementResult?> {
        return safeApiCall({ executeResponse(service.agreement(), onSuccess, onError) }, null, onError)
    }
    /**
     * Returns the raw body as a String with no safeApiCall or executeResponse. Any network or
     * conversion exception therefore reaches the caller, and no Result or callbacks are involved.
     */
    suspend fun agreement1(): String = service.agreement1()

    /**
     * Takes no request arguments. The service method fills in its single form field from a
     * constant default.
     */
    suspend fun bindInfo(
        onSuccess: (suspend CoroutineScope.(BindInfoResult?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<BindInfoResult?>) -> Unit)? = null
    ): Result<BindInfoResult?> {
        return safeApiCall({ executeResponse(service.bindInfo(), onSuccess, onError) }, null, onError)
    }

    /**
     * Calls service.getCarList and returns the full list. The nullable List here is wider than the
     * non-null list the service declares.
     */
    suspend fun getCarInfo(
        onSuccess: (suspend CoroutineScope.(List<CarInfo>?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<List<CarInfo>?>) -> Unit)? = null
    ): Result<List<CarInfo>?> {
        return safeApiCall({ executeResponse(service.getCarList(), onSuccess, onError) }, null, onError)
    }

    /**
     * type and value are forwarded as raw Ints with no range check, so any Int reaches the server.
     */
    suspend fun controlCar(
        vin: String,
        type: Int,
        value: Int,
        onSuccess: (suspend CoroutineScope.(Any?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null
    ): Result<Any?> {
        return safeApiCall({ executeResponse(service.controlCar(vin, type, value), onSuccess, onError) }, null, onError)
    }

    /**
     * The new nickname is sent as is. An empty string is not rejected here.
     */
    suspend fun changeNickname(
        name: String,
        onSuccess: (suspend CoroutineScope.(Any?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null
    ): Result<Any?> {
        return safeApiCall({ executeResponse(service.changeNickname(name), onSuccess, onError) }, null, onError)
    }

    /**
     * Sends only the vin and yields an untyped payload, so success or error is the useful outcome.
     */
    suspend fun check(
        vin: String,
        onSuccess: (suspend CoroutineScope.(Any?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null
    ): Result<Any?> {
        return safeApiCall({ executeResponse(service.check(vin), onSuccess, onError) }, null, onError)
    }

    /**
     * Takes no request arguments. The service adds its own constant field to satisfy form
     * encoding.
     */
    suspend fun getUserInfo(
        onSuccess: (suspend CoroutineScope.(User?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<User?>) -> Unit)? = null
    ): Result<User?> {
        return safeApiCall({ executeResponse(service.getUserInfo(), onSuccess, onError) }, null, onError)
    }

    /**
     * Has no arguments. The decoded VersionResult is given to onSuccess and carried in the Result.
     */
    suspend fun version(
        onSuccess: (suspend CoroutineScope.(VersionResult?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<VersionResult?>) -> Unit)? = null
    ): Result<VersionResult?> {
        return safeApiCall({ executeResponse(service.version(), onSuccess, onError) }, null, onError)
    }

    /**
     * content travels as one form field, so length or emptiness is not checked before sending.
     */
    suspend fun feedback(
        content: String,
        onSuccess: (suspend CoroutineScope.(Any?) -> Unit)? = null,
        onError: (suspend CoroutineScope.(Result.Error<Any?>) -> Unit)? = null
    ): Result<Any?> {
        return safeApiCall({ executeResponse(service.feedback(content), onSuccess, onError) }, null, onError)
    }
}
