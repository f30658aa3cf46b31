/*
 * Declares the Retrofit endpoints of the app. Each one is a suspend POST whose relative path joins
 * the base URL of the Retrofit instance that creates it. Every method but uploadAvatar and
 * uploadPic is form-encoded with @Field values, and those two send multipart bodies. All methods
 * except agreement1 return CommonResponse with a typed payload, which Api unwraps, while
 * agreement1 returns a String. Methods without caller input declare a single field with a constant
 * default, because Retrofit refuses a form-encoded method that has no @Field at all.
 */
package com.evvilio.icar.domain.api

import com.evrivik.baselibrary.baselib.http.CommonResponse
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

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * getLoginCode is the only path under the common prefix; every other path sits under jizhi. Both
 * are relative, so neither overrides the base URL.
 */
interface ApiService {

    /**
     * 用户部分
     */

    /**
     * 发送登录/注册验证码
     */
    @FormUrlEncoded
    @POST("common/user/getVerifyCode")
    suspend fun getLoginCode(
        @Field("mobile") mobile: String
    ): CommonResponse<Any?>

    /**
     * 登录/注册
     */
    @FormUrlEncoded
    @POST("jizhi/user/signIn")
    suspend fun signIn(
        @Field("mobile") mobile: String,
        @Field("identify_code") identify_code: String
    ): CommonResponse<User?>

    /**
     * 发送重置密码验证码
     */
    @FormUrlEncoded
    @POST("jizhi/user/resetPasswordVerifyCode")
    suspend fun getResetPasswordCode(
        @Field("mobile") mobile: String
    ): CommonResponse<Any?>

    /**
     * 发送解绑验证码
     */
    @FormUrlEncoded
    @POST("jizhi/user/getUnbindCode")
    suspend fun getUnbindCode(
        @Field("mobile") mobile: String
    ): CommonResponse<Any?>

    /**
     * 重置密码验证
     */
    @FormUrlEncoded
    @POST("jizhi/user/verify")
    suspend fun resetPasswordVerify(
        @Field("mobile") mobile: String,
        @Field("identify_code") identify_code: String
    ): CommonResponse<Any?>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("jizhi/user/info")
    suspend fun getUserInfo(
        @Field("zz") hi: String = "f"
    ): CommonResponse<User?>

    /**
     * 解绑车辆
     */
    @FormUrlEncoded
    @POST("jizhi/unbind")
    suspend fun unbindVin(
        @Field("vin") vin: String,
        @Field("mobile") mobile: String,
        @Field("identify_code") identifyCode: String
    ): CommonResponse<Any?>

    /**
     * 获取绑定信息
     */
    @FormUrlEncoded
    @POST("jizhi/vin/bindInfo")
    suspend fun bindInfo(
        @Field("hi") hi: String = "f"
    ): CommonResponse<BindInfoResult?>

    /**
     * 修改昵称
     */
    @FormUrlEncoded
    @POST("jizhi/user/edit")
    suspend fun changeNickname(
        @Field("nickname") nickname: String
    ): CommonResponse<Any?>

    /**
     * Like getUserInfo and getCarList, this sends the zz field with its constant default, since
     * the request has no caller input.
     */
    @FormUrlEncoded
    @POST("jizhi/version")
    suspend fun version(
        @Field("zz") z: String = "f"
    ): CommonResponse<VersionResult?>

    /**
     * Shares its path and field with agreement1. Here the converter decodes the body into
     * CommonResponse with an AgreementResult payload.
     */
    @FormUrlEncoded
    @POST("jizhi/user/agreement")
    suspend fun agreement(
        @Field("hi") hi: String = "f"
    ): CommonResponse<AgreementResult?>

    /**
     * Same request as agreement, but the String return type makes Retrofit look for a converter
     * that can produce a String. Which converter does that depends on how the Retrofit instance is
     * built.
     */
    @FormUrlEncoded
    @POST("jizhi/user/agreement")
    suspend fun agreement1(
        @Field("hi") hi: String = "f"
    ): String


    /**
     * Retrofit percent-encodes the content field, so free text with spaces or non-ASCII characters
     * needs no escaping by the caller.
     */
    @FormUrlEncoded
    @POST("jizhi/user/feedback")
    suspend fun feedback(
        @Field("content") content: String
    ): CommonResponse<Any?>

    /*头像上传*/
    @Multipart
    @POST("jizhi/user/uploadAvatar")
    suspend fun uploadAvatar(
        @Part("key") key: RequestBody,
        @Part("sign") sign: RequestBody,
        @Part("version") version: RequestBody,
        @Part("noncestr") noncestrBody: RequestBody,
        @Part("filename") fileName: RequestBody,
        @Part("file_tmp_name") fileUuidName: RequestBody,
        @Part("content_length") contentLength: RequestBody,
        @Part file: MultipartBody.Part
    ): CommonResponse<UploadAvatarResult?>

    /**
     * ************车辆部分*******
     */

    /**
     * 车辆列表
     */
    @FormUrlEncoded
    @POST("jizhi/lists")
    suspend fun getCarList(
        @Field("zz") zz: String = "f"
    ): CommonResponse<List<CarInfo>>

    /**
     * 车辆详细描述
     */
    @FormUrlEncoded
    @POST("jizhi/vehicle/info")
    suspend fun getCarStatus(
        @Field("vin") vin: String
    ): CommonResponse<CarStatusResult?>

    @Multipart
    @POST("jizhi/vin/uploadPic")
    suspend fun uploadPic(
        @Part("key") key: RequestBody,
        @Part("sign") sign: RequestBody,
        @Part("version") version: RequestBody,
        @Part("noncestr") noncestrBody: RequestBody,
        @Part("filename") fileName: RequestBody,
        @Part("file_tmp_name") fileUuidName: RequestBody,
        @Part("content_length") contentLength: RequestBody,
        @Part file: MultipartBody.Part
    ): CommonResponse<UploadResult?>

    /**
     * 绑定车辆
     */
    @FormUrlEncoded
    @POST("jizhi/vin/bind")
    suspend fun bindVin(
        @Field("vin") vin: String,
        @Field("plateNumber") plateNumber: String,
        @Field("idcard_front") idFront: String,
        @Field("idcard_back") idBack: String,
        @Field("driving_license") license: String,
        @Field("invoice") invoice: String
    ): CommonResponse<User?>

    /**
     * 验证车架号
     */
    @FormUrlEncoded
    @POST("jizhi/vin/check")
    suspend fun check(
        @Field("vin") vin: String
    ): CommonResponse<Any?>

    /**
     * 修改车辆信息
     */
    @FormUrlEncoded
    @POST("jizhi/update")
    suspend fun updateCarInfo(
        @Field("vin") vin: String,
        @Field("plateNumber") plateNumber: String,
        @Field("insuranceDate") insuranceDate: String,
        @Field("examineDate") examineDate: String
    ): CommonResponse<User?>

    /**
     * **********车辆控制部分
     */

    /*
    * 控制远程接口
    * */
    @FormUrlEncoded
    @POST("jizhi/cmd/cmd")
    suspend fun controlCar(
        @Field("vin") vin: String,
        @Field("type") type: Int,
        @Field("value") value: Int
    ): CommonResponse<Any?>

    /**
     * Sends only vin, with no page or pagesize fields. Unlike getCarList, the list payload is
     * declared nullable.
     */
    @FormUrlEncoded
    @POST("jizhi/alarm/lists")
    suspend fun alarmList(
        @Field("vin") vin: String
    ): CommonResponse<List<Alarm>?>


    /**
     * ***********位置信息模块******
     */

    /*
    * 获取当前位置信息
    * */
    @FormUrlEncoded
    @POST("jizhi/position/current")
    suspend fun getCurrentPosition(
        @Field("vin") vin: String
    ): CommonResponse<CurrentPositionResult?>

    /*
    * 获取轨迹回放数据*/
    @FormUrlEncoded
    @POST("jizhi/position/point")
    suspend fun getDetailPosition(
        @Field("vin") vin: String,
        @Field("startTime") startTime: Long,
        @Field("endTime") endTime: Long
    ): CommonResponse<PositionDetailResult>

    /***
     * 历史轨迹数据
     */
    @FormUrlEncoded
    @POST("jizhi/position/historyParagraph")
    suspend fun getPositionHistoryParagraph(
        @Field("vin") vin: String,
        @Field("page") page: Int,
        @Field("pagesize") pageSize: Int
    ): CommonResponse<List<PositionHistoryResult>>


}
