/*
 * Inflates a layout supplied by the subclass, then runs a fixed setup sequence in
 * onActivityCreated. If the subclass has assigned mBaseViewModel by then, its loading status
 * drives a shared loading dialog and its error messages are toasted. The fragment is also a
 * main-thread coroutine scope, cancelled in onDestroy. Toast helpers go through the host activity.
 */
package com.evrivik.baselibrary.baselib.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import com.valvitra.baselibrary.baselib.base.fragment.InjectionFragment
import com.evrivik.baselibrary.baselib.base.BaseViewModel
import com.evrivik.baselibrary.baselib.base.LoadingStatus
import com.evrivik.baselibrary.baselib.utils.LibConsts
import com.evrivik.baselibrary.baselib.utils.Loading
import com.evrivik.baselibrary.baselib.utils.ext.isKeyboardShown
import com.evrivik.baselibrary.baselib.utils.ext.toast
import com.evrivik.baselibrary.baselib.utils.ext.toastCenter
import com.evrivik.baselibrary.baselib.utils.isNetworkConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseFragment : InjectionFragment(), CoroutineScope by MainScope() {

    /**
     * Must be assigned before onActivityCreated runs; otherwise observeLoadingStatus skips both
     * the loading and the error observers without any warning.
     */
    lateinit var mBaseViewModel: BaseViewModel

    private var mRootView: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(layoutId, container, false)
        return mRootView
    }
    abstract val layoutId: Int

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initData runs last, so any LiveData it triggers already has its observers
        // attached.
        initView()
        initClicks()
        observeLoadingStatus()
        initObserver()
        initData(savedInstanceState)
    }
    open fun initView() {}
    @CallSuper
    open fun initClicks() {}
    @CallSuper
    open fun initObserver() {}
    open fun initData(savedInstanceState: Bundle?) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the old view hierarchy is not held between onDestroyView and a
        // later onCreateView.
        mRootView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine started from this fragment's MainScope, and any later launch on
        // it is cancelled at once.
        cancel()
    }


    //网络错误提示
    fun toastNetworkError(tip: String = LibConsts.NETWORKTIP) {
        toast(tip)
    }

    /**
     * 根据键盘是否展示去弹toast，防止被键盘顶出来的问题
     * view 为View，查找根布局，就可以判断键盘是否弹出
     * msg为要弹打的消息
     */
    protected fun toastCheckKeyboard(msg: String, view: View) {
        // The window's root view is used, so the keyboard check covers the whole screen and not
        // just the given view's subtree.
        val rootView = view.rootView
        if (isKeyboardShown(rootView)) {
            toastCenter(msg)
        } else {
            toast(msg)
        }
    }

    /**
     * 居中弹出toast
     */
    protected fun toastCenter(msg: String, length: Int = Toast.LENGTH_SHORT) {
        // Nothing is shown when the fragment is detached, because activity is then null.
        activity?.toastCenter(msg, length)
    }

    /**
     * toast弹出
     */
    protected fun toast(msg: String, length: Int = Toast.LENGTH_SHORT) {
        activity?.toast(msg, length)
    }

    //当网络可以用时才走这个逻辑
    fun doWhenNetworkEnable(tip: String = LibConsts.NETWORKTIP, work: () -> Unit) {
        // When offline, work is neither run nor queued; only the tip is shown.
        if (isNetworkConnected()) {
            work()
        } else {
            toastNetworkError(tip)
        }
    }

    //通用loading
    fun showLoading() {
        Loading.show(activity)
    }

    // 关闭loading
    protected fun dismissLoading() {
        Loading.dismiss()
    }

    private fun observeLoadingStatus() {
        // The property is lateinit, so reading it before it is assigned would throw.
        if (::mBaseViewModel.isInitialized) {
            // Every state except LOADING closes the loading dialog. Observed for the view's life,
            // as this runs again each time the view is rebuilt.
            mBaseViewModel.mLoadingStatus.observe(viewLifecycleOwner, Observer {
                when (it) {
                    LoadingStatus.LOADING -> {
                        showLoading()
                    }
                    LoadingStatus.IDLE -> {
                        dismissLoading()
                    }
                    else -> {
                        dismissLoading()
                    }
                }
            })
            // A subclass that returns false from isHandleErrorMessage gets no error observer and
            // must read mErrorMsg itself.
            if (isHandleErrorMessage()) {
                //默认处理错误信息
                mBaseViewModel.mErrorMsg.observe(viewLifecycleOwner, Observer {
                    toastNetworkError(it)
                })
            }
        }
    }

    open fun isHandleErrorMessage():Boolean{return true}
}
