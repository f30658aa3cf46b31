/*
 * Fragment base that holds back data loading until the first onResume after each view creation,
 * and passes on the saved state captured in onActivityCreated.
 */
package com.evrivik.baselibrary.baselib.base.fragment

import android.os.Bundle

/**
 * initDataLazy runs once, the first time the page is resumed (shown); again only after its view
 * has been rebuilt.
 */
abstract class BaseLazyLoadFragment : BaseFragment() {

    private var isLoaded = false
    private var mSavedInstanceState: Bundle? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Kept so that initDataLazy, which runs later from onResume, still gets the restored
        // state.
        mSavedInstanceState = savedInstanceState
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            initDataLazy(mSavedInstanceState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so that a rebuilt view loads its data again.
        isLoaded = false
    }

    open fun initDataLazy(savedInstanceState: Bundle?) {}
}
