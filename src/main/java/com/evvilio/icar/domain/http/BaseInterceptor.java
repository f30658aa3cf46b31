/*
 * Rewrites every non-multipart outgoing request so its URL carries a fixed set of client and
 * device query parameters, then optionally adds caller-supplied headers. The headers map is set
 * once at construction and read on every call, and the context feeds the DeviceUtil lookups.
 * Multipart bodies bypass every change, so uploads go out exactly as they were built.
 */
package com.evvilio.icar.domain.http;

import android.content.Context;

import com.evrivik.baselibrary.baselib.utils.ext.ExtensionsKt;
import com.evvilio.icar.BuildConfig;
import com.evvilio.icar.utils.DeviceUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BaseInterceptor implements Interceptor {
    private Map<String, String> headers;
    private Context mContext;

    /**
     * The map is stored by reference, so later changes to it affect the headers added to later
     * requests.
     */
    public BaseInterceptor(Context context, Map<String, String> headers) {
        this.headers = headers;
        this.mContext = context;
    }

    /**
     * Leaves headers null, so intercept skips the header step entirely.
     */
    public BaseInterceptor(Context context) {
        this.mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        // The multipart check needs both a body and a content type; a request missing either one
        // falls through and still gets the parameters.
        if (oldRequest.body() != null && oldRequest.body().contentType() != null && oldRequest.body().contentType().type().toLowerCase().equals("multipart")) {
            return chain.proceed(oldRequest);
        }

        HttpUrl oldUrl = oldRequest.url();
        // addQueryParameter appends rather than replaces, so a name already in the URL ends up
        // twice. The key is read from shared preferences on every request, so a new login.key
        // applies from the next call.
        HttpUrl.Builder newUrl = oldRequest.url().newBuilder().scheme(oldUrl.scheme())
                .host(oldUrl.host())
                .addQueryParameter("platform", "android")
                .addQueryParameter("channel", BuildConfig.Channel)
                .addQueryParameter("publish", "1")
                .addQueryParameter("uuid", DeviceUtil.getIMEI(mContext))
                .addQueryParameter("appName", "\u793a\u4f8b\u5e94\u7528")
                .addQueryParameter("versionName", BuildConfig.VERSION_NAME)
                .addQueryParameter("versionCode", BuildConfig.VERSION_CODE + "")
                .addQueryParameter("deviceName", DeviceUtil.getDeviceModel())
                .addQueryParameter("deviceVendor", DeviceUtil.getDeviceManufacturer())
                .addQueryParameter("deviceScreen", DeviceUtil.getDeviceMetrics(mContext))
                .addQueryParameter("systemName", "Android")
                .addQueryParameter("systemVersion", DeviceUtil.getDeviceSystemVersion())
                .addQueryParameter("version", "1.0.3")
                .addQueryParameter("key", ExtensionsKt.getSp().getString("login.key"));

        // Method and body are carried over unchanged; only the URL is swapped.
        Request request = oldRequest.newBuilder()
                .method(oldRequest.method(), oldRequest.body())
                .url(newUrl.build()).build();
        if (headers != null && headers.size() > 0) {
            Request.Builder headerBuilder = request.newBuilder();
            Set<String> keys = headers.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String headerKey = iterator.next();
                // addHeader keeps any header already present under the same name, so this adds a
                // duplicate rather than overriding it.
                headerBuilder.addHeader(headerKey, headers.get(headerKey));
            }
            request = headerBuilder.build();
        }
        return chain.proceed(request);
    }
}
