/*
 * Shows the privacy policy and service agreement as HTML in a WebView. The Kodein graph extends
 * the parent graph and adds privacyKodeinModule, which supplies both the view model and the
 * OkHttpClient. When data is initialised, the screen posts a form to the agreement endpoint
 * through OkHttp. A successful reply is rendered on the UI thread, and a failure shows a toast.
 * The screen also observes the view model's agreementResult and loads it into the same WebView, so
 * whichever result arrives last is the one displayed.
 */
package com.evvilio.icar.ui.mine.about

import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.ui.mine.info.privacyKodeinModule
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import java.io.IOException

class PrivacyActivity : BaseActivity() {

    override val layoutId = R.layout.activity_privacy

    /**
     * JavaScript is off, and the page is fitted to the screen width with wide viewport plus
     * overview mode. Pinch zoom works without on-screen zoom buttons.
     */
    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("隐私政策和服务协议")

        val webSetting = findViewById<WebView>(R.id.webView).settings
        webSetting.javaScriptEnabled = false
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.javaScriptCanOpenWindowsAutomatically = false

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
    }


    override fun initClicks() {
    }


    /**
     * Lazy, so parentKodein is only read the first time the graph is used.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(privacyKodeinModule)

    }
    private val mViewModel: PrivacyViewModel by instance()

    override fun initData(savedInstanceState: Bundle?) {
        getPrivacy()
    }

    override fun initObserver() {
        mViewModel.agreementResult.observe(this, Observer<String> {

            it?.let {
                val webView = findViewById<WebView>(R.id.webView)
                webView.loadData(it, null, "UTF-8")
            }

        })
    }

    /**
     * Always passes null for isChangeColor, whatever the caller gave, and then switches the bar to
     * transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)

        isTransparent()
    }

    val client: OkHttpClient by instance()

    /**
     * enqueue calls back on an OkHttp worker thread, so all WebView and toast work is sent through
     * runOnUiThread. The catch only covers errors raised while building or enqueueing the request,
     * such as an invalid URL.
     */
    private fun getPrivacy() {
        Thread(Runnable {
            try {

                val formBody = FormBody.Builder()
                formBody.add("f1", "x")

                val request =
                    Request
                        .Builder()
                        .url(System.getProperty("icar.api.url")?.plus("jizhi/user/agreement") ?: "http://api.example:6080/jizhi/user/agreement")
                        .post(formBody.build())//请求体
                        .build()

                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread { toast("加载失败") }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        //string()只能调用一次~~~~~~
                        val string = response.body()!!.string()

                        Log.e("response===========>", string)

                        runOnUiThread {
                            val webView = findViewById<WebView>(R.id.webView)
                            // A null base URL gives relative links in the returned HTML nothing to
                            // resolve against.
                            webView.loadDataWithBaseURL(
                                null, string,
                                "text/html", "utf-8", null
                            )

                        }
                    }

                })
            } catch (e: Exception) {
                runOnUiThread { toast("网络异常") }
            }

        }).start()
    }
}
