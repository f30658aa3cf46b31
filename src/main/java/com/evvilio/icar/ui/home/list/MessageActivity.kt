/*
 * Shows a list of Alarm records fetched through MessageViewModel. initViews connects the view
 * model, toolbar and RecyclerView. initData sets up the empty-state view and requests the list.
 * initObserver then either hands the list to the adapter or, on a null result, swaps in a
 * network-failure view whose reload button requests again. The SwipeRefreshLayout's pull gesture
 * is disabled, so only its spinner is used, during reloads.
 */
package com.evvilio.icar.ui.home.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import kotlinx.android.synthetic.main.activity_message.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MessageActivity : BaseActivity() {
    /**
     * Built lazily on first access: the parent container's bindings plus messageKodeinModule,
     * which mViewModel is resolved from.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(messageKodeinModule)
    }
    override val layoutId: Int = R.layout.activity_message
    private val mViewModel by instance<MessageViewModel>()
    private val mAdapter: MessageAdapter by lazy { MessageAdapter() }

    override fun initViews() {
        mBaseViewModel = mViewModel
        initToolBar("消息")
        initRecycleView()
        // Pull-to-refresh is turned off, but srlMessage still hosts the empty view and shows a
        // spinner while the reload button's request runs.
        srlMessage.isEnabled = false
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reads mAdapter.emptyView, which initRecycleView set, so that view must exist before this
        // runs.
        showEmptyView()
        mViewModel.getMsg()
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Passes null instead of the caller's isChangeColor, then makes the bar transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }

    override fun initObserver() {
        mViewModel.msgResult.observe(this, Observer {
            // A null result marks a failed request; an empty list keeps the "暂无数据" view.
            srlMessage.isRefreshing = false
            if (it == null) {
                showNoNetworkView()
            } else {
                mAdapter.setNewData(it)
            }
        })
    }

    private fun showEmptyView() {
        mAdapter.emptyView.findViewById<TextView>(R.id.tv_default_word).text = "暂无数据"
        mAdapter.emptyView.findViewById<TextView>(R.id.btn_refresh).visibility = View.GONE
        mAdapter.emptyView.findViewById<TextView>(R.id.btnReload).visibility = View.GONE
        mAdapter.emptyView.findViewById<ImageView>(R.id.iv_default_img).setImageResource(R.drawable.ic_empty)
    }

    private fun showNoNetworkView() {
        srlMessage.isRefreshing = false
        mAdapter.setEnableLoadMore(true)
        // Inflates a fresh empty view, replacing the one showEmptyView filled in, so the failure
        // image, text and button below apply to it.
        mAdapter.setEmptyView(R.layout.view_list_empty, srlMessage)
        // With no rows the failure view is what the user sees; with rows already listed, they stay
        // and only a toast reports the error.
        if (mAdapter.data.isEmpty()) {
            mAdapter.emptyView.findViewById<ImageView>(R.id.iv_default_img).setImageResource(R.drawable.ic_networkoutage)
            mAdapter.emptyView.findViewById<TextView>(R.id.tv_default_word).text = "网络请求失败"
            mAdapter.emptyView.findViewById<TextView>(R.id.btn_refresh).visibility = View.GONE
            mAdapter.emptyView.findViewById<TextView>(R.id.btnReload).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // The spinner stays on until the observer clears it when the next result
                    // arrives.
                    srlMessage.isRefreshing = true
                    mViewModel.getMsg()
                }
            }
        } else {
            toastNetworkError()
        }

    }

    private fun initRecycleView() {
        // Clicks are accepted but do nothing.
        mAdapter.setOnItemClickListener { adapter, view, position -> }
        mAdapter.setEmptyView(R.layout.view_list_empty, srlMessage)
        rvMessage.layoutManager = LinearLayoutManager(MainApplication.INSTANCE)
        rvMessage.adapter = mAdapter
    }

}
