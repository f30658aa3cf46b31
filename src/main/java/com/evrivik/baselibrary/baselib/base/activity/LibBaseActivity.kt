/*
 * Runs a fixed setup sequence in onCreate: it inflates layoutId, locks portrait orientation, calls
 * the subclass hooks, links the shared view model's loading and error LiveData to a loading dialog
 * and toasts, styles the status bar and registers with the default EventBus. The activity is also
 * a coroutine scope on Dispatchers.Default, which onDestroy cancels before it unregisters from
 * EventBus. Subclasses supply layoutId and initViews and may override the open hooks and flags.
 */
package com.evrivik.baselibrary.baselib.base.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evrivik.baselibrary.baselib.utils.LibConsts
import com.evrivik.baselibrary.baselib.utils.Loading
import com.evrivik.baselibrary.baselib.utils.isNetworkConnected
import com.evrivik.baselibrary.baselib.utils.ext.isKeyboardShown
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evrivik.baselibrary.baselib.utils.ext.toastCenter
import com.uber.autodispose.AutoDispose
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

abstract class LibBaseActivity : InjectionActivity(),
    CoroutineScope by CoroutineScope(Dispatchers.Default)  {
    private var mContext: Context? = null	// 上下文
    lateinit var mBaseViewModel: BaseViewModel
    /**
     * Starts as true, so code that runs before the first onResume treats the activity as resumed;
     * onResume and onPause then flip it.
     */
    protected var resumed = true
    protected var destroyed: Boolean = false

    @get:LayoutRes
    abstract val layoutId: Int
    abstract fun initViews()
    open fun initObserver() {}
    open fun initData(savedInstanceState: Bundle?) {}
    open fun initClicks() {}
    open fun isFont(): Boolean {
        return false
    }

    open fun isHandleErrorMessage(): Boolean {
        return true
    }
    open fun isScreenOrientationPortrait(): Boolean {
        return true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        mContext = this
        try {
            if (isScreenOrientationPortrait()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: Exception) {
        }
        // The hooks run in this order, and observeBaseData comes after them. So mBaseViewModel
        // must be assigned in initViews, initObserver or initData for its LiveData to be observed,
        // and a later assignment is never picked up.
        initViews()
        initObserver()
        initData(savedInstanceState)
        observeBaseData()
        initClicks()
        isStatusBar()
        // The check prevents a second registration of the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    private fun observeBaseData() {
        // Without an initialized view model, no observers are attached, so the loading dialog and
        // the error toasts stay inactive.
        if (::mBaseViewModel.isInitialized) {
            mBaseViewModel.mLoadingStatus.observe(this, Observer {
                when (it) {
                    LoadingStatus.IDLE -> {
                        dismissLoading()
                    }
                    LoadingStatus.LOADING -> {
                        showLoading()
                    }
                    else -> dismissLoading()
                }
            })
            if (isHandleErrorMessage()) {
                mBaseViewModel.mErrorMsg.observe(this, Observer {
                    // Empty messages and the one fixed session message are not shown.
                    if (it.isNotEmpty() && it != "会话不合法") {
                        toast(it)
                    }
                })
            }
        }
    }

    /**
     * 初始化toolBar
     */
     protected fun initToolBar(title: String? = null) {
        // The current layout must contain the toolbar, back and title ids; the safe calls skip a
        // missing back or title view.
        setSupportActionBar(findViewById(com.valvitra.baselibrary.R.id.mToolbar))
        val mBack = findViewById<ImageView>(com.valvitra.baselibrary.R.id.tbBack)
        val mTitle = findViewById<TextView>(com.valvitra.baselibrary.R.id.tbTitle)
        title?.apply {
            mTitle?.text = title
        }
        mBack?.apply {
            // Throttled back clicks finish the activity, and scopeProvider disposes the
            // subscription at ON_DESTROY.
            clicksThrottleFirst()?.`as`(AutoDispose.autoDisposable(scopeProvider))?.subscribe {
                finish()
            }
        }

    }
    /**
     * 顶部状态栏颜色更换控制 默认白色
     */
    open fun isStatusBar(isChangeColor: Boolean? = false, barColor: Int? = com.valvitra.baselibrary.R.color.color_ffffff) {
        // Passing null for either argument leaves the status bar untouched; onCreate calls this
        // with the defaults, which turn dark font off and use the white color resource.
        if (isChangeColor == null || barColor == null)  return
        ImmersionBar.with(this).let {
            it.statusBarDarkFont(isChangeColor)
            it.statusBarColor(barColor)
            it.init()
        }
    }
    /**
     * 设置顶部透明状态
     */
    fun isTransparent(isChangeColor: Boolean = false) {
        ImmersionBar.with(this).let {
            it.transparentStatusBar()
            it.statusBarDarkFont(isChangeColor)
            it.init()
        }
    }
    /**
     * 网络错误提示
     */
    fun toastNetworkError() {
        toast(LibConsts.NETWORKTIP)
    }
	 fun doWhenNetworkEnable(tip: String = LibConsts.NETWORKTIP, work: () -> Unit) {
        if (isNetworkConnected()) {
            work()
        } else {
            toast(tip)
        }
    }
	/**
     * 根据键盘状态toast，键盘打开居中显示，键盘关闭底部显示
     */
    protected fun toastCheckKeyboard(msg: String, view: View) {
        // With the keyboard open, a bottom toast could sit behind it, so the message is centered
        // instead.
        if (isKeyboardShown(view.rootView))   toastCenter(msg)
        else toast(msg)
    }
	
 	override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the delegated coroutine scope, so jobs launched from this activity stop along
        // with it.
        cancel()
        destroyed = true
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @JvmName("showLoading")
    protected fun showLoading(){
        Loading.show(this)
    }
    @JvmName("dismissLoading")
    protected fun dismissLoading(){
        Loading.dismiss()
    }

    override fun attachBaseContext(newBase: Context?) {
        val context: Context? = if (isFont()) {
            // When isFont is true, a null newBase throws here; the wrapper lets ViewPump intercept
            // view inflation.
            ViewPumpContextWrapper.wrap(newBase!!)
        } else {
            newBase
        }
        super.attachBaseContext(context)
    }

    private val isDestroyedCompatible17: Boolean
        get() = super.isDestroyed()

    fun isDestroyedCompatible(): Boolean {
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyedCompatible17
        } else {
            // Before API 17, the activity counts as destroyed if the flag set in onDestroy is true
            // or if it is finishing.
            destroyed || isFinishing
        })
    }
}
