/*
 * Shows a paged list of location-history trips grouped under per-day header rows, with a bar
 * pinned at the top that shows the day of the first visible row. Pull-down, the first load, the
 * reload button and load-more all go through getHistoryRecord, which checks the network and asks
 * the view model for a page. Pages come back through pageUiState, whose observer rebuilds or
 * extends mList and inserts a header copy of a trip wherever the date changes. The scroll listener
 * reads mList by adapter position to move and relabel the bar, so mList must keep the same order
 * as the adapter rows.
 */
package com.evvilio.icar.ui.location.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrivik.baselibrary.baselib.utils.ext.clicksThrottleFirst
import com.evrivik.baselibrary.baselib.utils.isNetworkConnected
import com.evvilio.icar.MainApplication
import com.evvilio.icar.R
import com.evvilio.icar.base.BaseActivity
import com.evvilio.icar.domain.entity.PositionHistoryResult
import com.evvilio.icar.utils.ext.getOneNumber
import com.evvilio.icar.utils.ext.hourMinSeconds
import com.evvilio.icar.utils.ext.toCurrentDate
import com.evvilio.icar.view.CustomLoadMoreView
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_location_history_record.*
import org.jetbrains.anko.startActivity
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * note:  位置记录
 */
class LocationHistoryRecordActivity: BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * A lazy child container that extends the parent bindings with
     * locationHistoryRecordKodeinModule; it is built on first use, which is where mViewModel is
     * resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(locationHistoryRecordKodeinModule)
    }


    override val layoutId: Int = R.layout.activity_location_history_record

    private val mViewModel: LocationHistoryRecordViewModel by instance()

    private lateinit var mAdapter: HistoryAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The adapter is built on this list, so editing it and then calling notifyDataSetChanged is
     * what changes the screen; header rows are copies of a trip with isHead = true.
     */
    private val mList = mutableListOf<PositionHistoryResult>()
    /**
     * Scratch buffer for the rows built from one emitted page; the observer clears it on every
     * emission.
     */
    private val mNewList = mutableListOf<PositionHistoryResult>()
    /**
     * Index of the first visible row as last seen by the scroll listener; it starts at 0 to match
     * the bar labels set on refresh.
     */
    private var mCurrentPosition: Int = 0
    //吸顶布局的高度
    private var mSuspensionHeight = 0


    override fun initViews() {
        mBaseViewModel = mViewModel
        // Load-more is switched off while a pull-down refresh runs; the observer switches it back
        // on when a page arrives.
        srlLocationHistoryRecord.setOnRefreshListener {
            mAdapter.setEnableLoadMore(false)
            getHistoryRecord(true)
        }
        // Must run before getHistoryRecord, because its offline path calls into the lateinit
        // mAdapter.
        initRecycleView()
        //主动下拉刷新
        srlLocationHistoryRecord.isRefreshing = true
        getHistoryRecord(true)
    }

    private fun initRecycleView() {
        mAdapter = HistoryAdapter(mList)
        linearLayoutManager = LinearLayoutManager(MainApplication.INSTANCE)
        // The position indexes mList directly; header rows open nothing.
        mAdapter.setOnItemClickListener { _, _, i ->
            if (!mList[i].isHead) {
                startActivity<LocationDetailActivity>("start" to mList[i].startTime, "end" to mList[i].endTime,"type" to 0)
            }
        }
        mAdapter.setEnableLoadMore(true)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rvLocationHistoryRecord)
        rvLocationHistoryRecord.layoutManager = linearLayoutManager
        rvLocationHistoryRecord.adapter = mAdapter
        rvLocationHistoryRecord.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The bar height is re-read on each scroll state change, so it is 0 until the
                // first one.
                mSuspensionHeight = suspension_bar.height
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When the row just below the first visible one is a date header (TYPE_TIME) and its
                // top reaches the bar, the bar is pushed up by the overlap. Example: bar height 40
                // and row top 25 give y = -15.
                if (mAdapter.getItemViewType(mCurrentPosition + 1) == mAdapter.TYPE_TIME ) {
                    val view = linearLayoutManager.findViewByPosition(mCurrentPosition + 1)
                    view?.let { v->
                        if (v.top <= mSuspensionHeight) {
                            suspension_bar.y = -(mSuspensionHeight - v.top).toFloat()
                        } else {
                            suspension_bar.y = 0f
                        }
                    }
                }
                // When the first visible row changes, the push-up offset is cleared and the labels
                // follow the new row. findFirstVisibleItemPosition can give -1, which the range
                // check in updateSuspensionBar skips.
                if (mCurrentPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                    mCurrentPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    suspension_bar.y = 0f
                    updateSuspensionBar()
                }
            }
        })
    }

    private fun updateSuspensionBar() {
        // The first row in view may be the empty view (a refresh that brought no trips), which has
        // no entry in mList.
        if (mCurrentPosition !in mList.indices) return
        tvBarTime.text = mList[mCurrentPosition].date
        // A null mileage is formatted as 0.0.
        tvBarDistance.text =
            "${(mList[mCurrentPosition].totalMileage ?: 0.0).getOneNumber()} km ${
                mList[mCurrentPosition].totalDuration.hourMinSeconds()
            }"
    }

    override fun initClicks() {
        // Taps are throttled, and the subscriptions end with scopeProvider.
        tvSearch.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            startActivity<SearchRecordActivity>()
        }
        tbBack.clicksThrottleFirst().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            finish()
        }
    }

    override fun initObserver() {
        mViewModel.pageUiState.observe(this, Observer {
            // Any emission ends the refresh spinner, whether it carries data or an error.
            srlLocationHistoryRecord.isRefreshing = false
            mNewList.clear()
            val data = it.newData
            if (data != null) {
                if (it.isRefresh) {
                    if (data.isNotEmpty()) {
                        // Grouping compares these dates, so they are filled in from startTime
                        // before any header is built.
                        data.forEach { p->
                            p.date = p.startTime.toCurrentDate()
                        }
                        // mNewList was just cleared, so the first trip always gets a header.
                        // Example: trips on days A, A, B give headA, A1, A2, headB, B1.
                        if (mNewList.isEmpty()) {
                            mNewList.add(data[0].copy(isHead = true))
                        }
                        data.forEach { p->
                            if(p.date == mNewList.last().date) {
                                mNewList.add(p)
                            } else {
                                mNewList.add(p.copy(isHead = true))
                                mNewList.add(p)
                            }
                        }
                    }
                    // A refresh replaces the whole list rather than appending.
                    mList.clear()
                    mList.addAll(mNewList)
                    if (mList.isNotEmpty()) {
                        suspension_bar.visibility = View.VISIBLE
                        // The bar starts on row 0, the header copy of the first trip.
                        tvBarTime.text = mNewList[0].date
                        tvBarDistance.text =
                            "${(mNewList[0].totalMileage ?: 0.0).getOneNumber()} km ${mNewList[0].totalDuration.hourMinSeconds()}"
                    }
                    mAdapter.notifyDataSetChanged()
                    // The list has already been cleared, so an empty page shows the empty
                    // placeholder.
                    if (data.isEmpty()) {
                        showEmptyView()
                    }
                } else {
                    if (data.isNotEmpty()) {
                        data.forEach { p->
                            p.date = p.startTime.toCurrentDate()
                        }
                        // Load-more compares against the last row already shown. Example: the list
                        // ends on day A and the page holds A, B, so the A trip joins the existing
                        // group, then headB and the B trip follow.
                        if (data[0].date != mList.last().date) {
                            mNewList.add(data[0].copy(isHead = true))
                        }
                        // Index 0 is added without a check, because its header was decided just
                        // above.
                        data.forEachIndexed{index, p->
                            if (index == 0) {
                                mNewList.add(p)
                            } else if(p.date == mNewList.last().date) {
                                mNewList.add(p)
                            } else {
                                mNewList.add(p.copy(isHead = true))
                                mNewList.add(p)
                            }
                        }
                    }
                    mList.addAll(mNewList)
                    mAdapter.notifyDataSetChanged()
                }
                // Re-enables load-more after a refresh disabled it, and clears the footer's
                // loading state.
                mAdapter.setEnableLoadMore(true)
                mAdapter.loadMoreComplete()
            }
            // A refresh that returns null data with no error counts as empty.
            if (it.newData == null && it.isRefresh && it.errorMsg == null) {
                showEmptyView()
            }
            // Shows the end-of-list footer so no further pages are requested.
            if (it.isEnd) {
                mAdapter.loadMoreEnd()
            }
            // On error, a refresh shows the network-failure view, while load-more marks the footer
            // failed so it can be retried.
            if (it.errorMsg != null) {
                if (it.isRefresh) {
                    showNoNetworkView()
                } else {
                    mAdapter.loadMoreFail()
                }
            }
        })
    }

    /**
     * Called when more items are required.
     */
    override fun onLoadMoreRequested() {
        // Loads the next page, because isRefresh defaults to false.
        getHistoryRecord()
    }

    private fun getHistoryRecord(isRefresh: Boolean = false) {
        // When offline no request is made. A refresh falls back to the no-network view, and
        // load-more marks its footer failed.
        if (!isNetworkConnected()) {
            toastNetworkError()
            if (isRefresh) {
                showNoNetworkView()
            } else {
                mAdapter.loadMoreFail()
            }
            return
        }
        //位置记录（段落）
        mViewModel.getPositionHistoryParagraph(isRefresh)
    }

    private fun showEmptyView() {
        // The empty view is attached with the refresh layout as parent; the adapter shows it only
        // while it has no rows.
        mAdapter.setEmptyView(R.layout.view_list_empty, srlLocationHistoryRecord)
        mAdapter.emptyView.findViewById<TextView>(R.id.tv_default_word).text = "暂无数据"
        mAdapter.emptyView.findViewById<TextView>(R.id.btn_refresh).visibility = View.GONE
        mAdapter.emptyView.findViewById<TextView>(R.id.btnReload).visibility = View.GONE
        mAdapter.emptyView.findViewById<ImageView>(R.id.iv_default_img).setImageResource(R.drawable.ic_empty)
    }

    private fun showNoNetworkView() {
        srlLocationHistoryRecord.isRefreshing = false
        mAdapter.setEnableLoadMore(true)
        mAdapter.setEmptyView(R.layout.view_list_empty, srlLocationHistoryRecord)
        // The failure placeholder and its reload button are filled only when no rows are shown;
        // otherwise the current rows stay and only a toast appears.
        if (mAdapter.data.isEmpty()) {
            mAdapter.emptyView.findViewById<ImageView>(R.id.iv_default_img).setImageResource(R.drawable.ic_networkoutage)
            mAdapter.emptyView.findViewById<TextView>(R.id.tv_default_word).text = "网络请求失败"
            mAdapter.emptyView.findViewById<TextView>(R.id.btn_refresh).visibility = View.GONE
            mAdapter.emptyView.findViewById<TextView>(R.id.btnReload).apply {
                visibility = View.VISIBLE
                // Reload restarts a full refresh with the spinner shown.
                setOnClickListener{
                    srlLocationHistoryRecord.isRefreshing = true
                    getHistoryRecord(true)
                }
            }
        } else {
            toastNetworkError()
        }
    }

    /**
     * isChangeColor is ignored and null is passed up, then the status bar is made transparent.
     */
    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        super.isStatusBar(null, barColor)
        isTransparent()
    }
}
