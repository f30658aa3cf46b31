/*
 * Application class that holds the app-wide Kodein container. At start-up it stores itself in
 * INSTANCE, initialises the utility library, plants a debug logger and loads the saved bind
 * status. The container's OkHttpClient and Retrofit are lazy singletons, so the network stack is
 * built on first use and shared after that. The bind status lives in the companion's bindVin: it
 * is read from preferences once at start and changed in memory through setBindVin.
 */
package com.evvilio.icar

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.di.serviceModule
import com.evvilio.icar.domain.http.BaseInterceptor
import com.evvilio.icar.domain.http.RequestInterceptor

import okhttp3.OkHttpClient

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import timber.log.Timber

class MainApplication : Application(), KodeinAware {

    /**
     * Parent container of every screen's Kodein (found through closestKodein()).
     */
    override val kodein: Kodein = Kodein.lazy {
        import(serviceModule)
        bind<OkHttpClient>() with singleton {
            // Interceptors run in the order they are added, so BaseInterceptor sees each request
            // before RequestInterceptor does.
            OkHttpClient.Builder()
                .addInterceptor(BaseInterceptor(this@MainApplication))
                .addInterceptor(RequestInterceptor())
                .build()
        }
        // The icar.api.url system property overrides the base URL, and BuildConfig.API_URL is used
        // otherwise. client(instance()) takes the OkHttpClient bound above.
        bind<Retrofit>() with singleton {
            // Scalars first, so String replies (agreement1) are not parsed as JSON.
            Retrofit.Builder()
                .baseUrl(System.getProperty("icar.api.url") ?: BuildConfig.API_URL)
                .client(instance())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // INSTANCE is lateinit, so reading it before this line throws.
        INSTANCE = this
        Utils.init(this)
        if (BuildConfig.DEBUG) {
            Timber.plant(Timber.DebugTree())
        }
        loadBindStatus()
    }

    /**
     * Reads the saved bind status ("login.bind": "0" unbound, "1" under review, "2" bound,
     * "3" rejected) into bindVin; anything else counts as unbound.
     */
    fun loadBindStatus() {
        bindVin = when (sp.getString("login.bind", "0")) {
            "1" -> 1
            "2" -> 2
            "3" -> 3
            else -> 0
        }
    }

    companion object {
        lateinit var INSTANCE: MainApplication

        /**
         * 0 unbound, 1 under review, 2 bound, 3 rejected.
         */
        @JvmField
        var bindVin = 0

        @JvmStatic
        fun bindStatus(): Int = bindVin

        @JvmStatic
        fun setBindVin(status: Int) {
            // Changes only the in-memory value. The saved "login.bind" entry is not written, so
            // the next loadBindStatus reads the stored value again.
            bindVin = status
        }
    }
}
