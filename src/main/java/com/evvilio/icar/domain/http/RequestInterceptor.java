/*
 * Signs outgoing requests by collecting their parameters, computing a signature over them with a
 * fresh random nonce, and sending both with the request. For GET and DELETE the signature and
 * nonce are appended to the query string. For other methods the query is moved out of the URL and
 * sent as the new body, together with the signature, the nonce and the original form body.
 * Multipart bodies and GET or DELETE requests without a query are passed on untouched. getSign
 * holds the signing rule and is public static, so it can be called without an interceptor
 * instance.
 */
package com.evvilio.icar.domain.http;

import android.util.Log;
import android.util.Pair;

import com.evvilio.icar.BuildConfig;
import com.evvilio.icar.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class RequestInterceptor implements Interceptor {
    private static final String TAG = "RequestInterceptor";
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request(); //获得request
        Charset UTF8 = Charset.forName("UTF-8");
        HttpUrl url = request.url();
        String scheme = url.scheme(); //协议
        String host = url.host();
        int port = url.port();
        String path = url.encodedPath();
        String method = request.method().toLowerCase().trim();
        String basePath = scheme + "://" + host + ":" + port + path;
        if (!method.equals("get") && !method.equals("delete")) {


            RequestBody body = request.body();
            MediaType contentType = body.contentType();

            Charset charset = UTF8;
            if (contentType != null) {
                charset = contentType.charset(UTF8); //获得contentType的字符集
                if (contentType.type().toLowerCase().equals("multipart")) {
                    return chain.proceed(request);
                }
            }


            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // The body is buffered and read as text in its content-type charset, falling back to
            // UTF-8 when none is given.
            String bodyString = buffer.readString(charset).trim();

            String queries = url.query();

            UUID uuid = UUID.randomUUID();
            System.out.println(".{" + uuid.toString() + "}");
            String noncestr = uuid.toString();

            // 签名用解码后的参数，发送的请求体保持编码
            String encodedBody = bodyString.isEmpty() ? "" : "&" + bodyString;
            bodyString = bodyString == null ? "" : URLDecoder.decode(bodyString, "UTF-8");
            String doPostParameter = bodyString.isEmpty() ? "" : "&" + bodyString;

            // The signature input is the raw query plus the decoded body, e.g. query a=1 and body
            // b=2 give a=1&b=2.
            String sign = getSign(queries + doPostParameter, noncestr); //获得签名
            // New body layout is the encoded query, then sign and noncestr, then the encoded body,
            // e.g. a=1&sign=S&noncestr=N&b=2.
            String newQuery =   url.encodedQuery() + "&sign=" + sign + "&noncestr=" + noncestr + encodedBody;

             // With the query gone from the URL, those parameters now travel only in the body.
             Request newRequest = request.newBuilder()
                    .url(basePath).build();

            // Reuses the original content type, so the new body is labelled the same way as the
            // old one.
            RequestBody formBody = RequestBody.create(contentType, newQuery);

            Request.Builder newbuilder = newRequest.newBuilder();
            // Only post and put get the new body; any other method keeps its original body, while
            // its URL has already lost the query.
            switch (method) {
                case "post":
                    newbuilder.post(formBody);
                    break;
                case "put":
                    newbuilder.put(formBody);
                    break;
            }

            request = newbuilder.build();


            // 请求体含登录key等参数，仅调试时输出
            if (BuildConfig.DEBUG) {
                RequestBody requestBody = request.body();

                Buffer requestBuffer = new Buffer();
                requestBody.writeTo(requestBuffer);

                String contentString = requestBuffer.readString(charset).trim();
                Log.e("requestData", contentString);
            }


        } else {
            //单独处理get和delete
            String queries = url.query();

            // With no query the request is sent unsigned and unchanged.
            if (queries != null) {
                //获取查询
                UUID uuid = UUID.randomUUID();
                System.out.println(".{" + uuid.toString() + "}");
                String noncestr = uuid.toString();
                String sign = getSign(queries, noncestr);
                String newQuery =  url.encodedQuery() + "&sign=" + sign + "&noncestr=" + noncestr;

                basePath = basePath + "?" + newQuery;
                request = request.newBuilder().url(basePath).build();
            }


        }
        return chain.proceed(request);
    }

    /**
     * Splits oldParam into key/value pairs, adds noncestr, lowercases the keys, sorts by key,
     * joins with &, and hashes twice. Worked: oldParam b=2&A=1 with nonce n1 gives
     * a=1&b=2&noncestr=n1. The first hash is over that string minus its last two characters,
     * a=1&b=2&noncestr=, and the sign is the hash of the first hash followed by the full string.
     */
    public static String getSign(String oldParam, String noncestr) throws UnsupportedEncodingException {
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        ArrayList list = new ArrayList<>();
        if (oldParam.contains("&")) {
            String[] list1 = oldParam.split("&");
            for (String doPostParameter1 : list1) {
                // Only the text between the first and second = becomes the value; a piece with no
                // = gets an empty value.
                String[] split = doPostParameter1.split("=");
                if (split.length > 1) {
                    arrayList.add(new Pair<>(split[0], split[1]));
                } else {
                    arrayList.add(new Pair<>(split[0], ""));


                }
            }

        } else {
            String[] split = oldParam.split("=");
            if (split.length > 1) {
                arrayList.add(new Pair<>(split[0], split[1]));
            } else {
                arrayList.add(new Pair<>(split[0], ""));


            }
        }
        arrayList.add(new Pair<String, String>("noncestr", noncestr));
        for (Pair<String, String> doPostParameter1 : arrayList) {
            list.add(new Pair<>(doPostParameter1.first.toLowerCase(), doPostParameter1.second));
        }

        ArrayList<Pair<String, String>> sort = StringSort.sort(list);

        StringBuilder stringBuilder = new StringBuilder();
        for (Pair<String, String> doPostParameter1 : sort) {

            stringBuilder.append(doPostParameter1.first).append("=").append(doPostParameter1.second).append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);


        String toMD5 = stringBuilder.toString();
        // The cut is by length only, so it removes the nonce value only when the noncestr pair
        // ends the sorted string.
        String substring = toMD5.substring(0, toMD5.length() - noncestr.length());




        // 参数含登录key，仅调试时输出
        if (BuildConfig.DEBUG) {
            Log.e(TAG, "param"+substring);
        }
        String toMD51 = MD5.getMD5(substring, 32);


        if (BuildConfig.DEBUG) {
            Log.e(TAG, "toMD51"+toMD51);
        }

        // Prefixing the first hash ties the final sign to both the nonce-free string and the full
        // parameter string.
        String signInput = toMD51 + toMD5;
        String sign1 = MD5.getMD5(signInput, 32);

        if (BuildConfig.DEBUG) {
            Log.e(TAG, "sign" + sign1);
        }
        return sign1;
    }

}
