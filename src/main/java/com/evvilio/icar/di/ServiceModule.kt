/*
 * Registers a Kodein module binding an ApiService built by Retrofit and an Api wrapping it, each
 * as a tagged singleton; the Retrofit instance must be bound elsewhere in the same container.
 */
package com.evvilio.icar.di

import com.evvilio.icar.domain.api.Api
import com.evvilio.icar.domain.api.ApiService
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

const val API_TAG = "api"
const val API_SERVICE_TAG = "ApiService"
private const val SERVICE_MODULE_TAG = "serviceModule"

val serviceModule = Kodein.Module(name = SERVICE_MODULE_TAG) {
    bind<ApiService>(API_SERVICE_TAG) with singleton {
        val retrofit = instance<Retrofit>()
        retrofit.create<ApiService>(ApiService::class.java)
    }
    bind<Api>(API_TAG) with singleton {
        // Resolved by the same tag it was bound under.
        val apiService = instance<ApiService>(API_SERVICE_TAG)
        Api(apiService)
    }
}
