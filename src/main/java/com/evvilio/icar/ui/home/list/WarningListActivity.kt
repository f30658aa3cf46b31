/*
 * Shows the live alarm list: it fetches alarms through the view model and fills a list from them.
 * One observer sorts each result: a null result shows a network-failure screen with a reload
 * button, an empty list shows an empty screen, and any other list replaces the adapter data. The
 * view model comes from a Kodein container that extends the parent container with the warning-list
 * module.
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
import kotlinx.android.synthetic.main.activity_waring_list.*
import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class WarningListActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_waring_list

    /**
     * Built lazily on first use, so the view model lookup below resolves against the parent
     * bindings plus this screen's module.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(warningListKodeinModule)
    }

    private val mViewModel by instance<WarningListViewModel>()

    private val mAdapter by lazy {
        WarningListAdapter()
    }

    override fun initViews() {

        mBaseViewModel = mViewModel

        initToolBar("实时报警信息")

        initRecycleView()

        // Swipe refresh is turned off, so a new fetch after a failure comes only from the reload
        // button.
        srlWarningList.isEnabled = false
    }

    override fun initData(savedInstanceState: Bundle?) {
        mViewModel.alarmList()
    }

    override fun isStatusBar(isChangeColor: Boolean?, barColor: Int?) {
        // Passes null for isChangeColor whatever the caller gave, then makes the bar transparent.
        super.isStatusBar(null, barColor)
        isTransparent()
    }


    override fun initObserver() {
        mViewModel.alarmListResult.observe(this, Observer {
            // A null result means the request failed, while an empty list means it succeeded with
            // no alarms.
            if (null == it) {
                showNoNetworkView()
                return@Observer
            }
            if (it.isNotEmpty()) {
                mAdapter.setNewData(it)
            } else {
                showEmptyView()
            }
        })
    }

    private fun showEmptyView() {
        mAdapter.setEmptyView(R.layout.view_list_empty, srlWarningList)

        mAdapter.emptyView.find<TextView>(R.id.tv_default_word).text = "暂无数据"

        mAdapter.emptyView.find<TextView>(R.id.btn_refresh).visibility = View.GONE
        mAdapter.emptyView.find<TextView>(R.id.btnReload).visibility = View.GONE

        mAdapter.emptyView.find<ImageView>(R.id.iv_default_img)
            .imageResource = R.drawable.ic_empty

    }

    private fun showNoNetworkView() {
        mAdapter.setEmptyView(R.layout.view_list_empty, srlWarningList)

        // The failure screen appears only when nothing is listed; if alarms are already shown,
        // they stay and a toast reports the error.
        if (mAdapter.data.isEmpty()) {
            mAdapter.emptyView.find<ImageView>(R.id.iv_default_img)
                .imageResource = R.drawable.ic_networkoutage

            mAdapter.emptyView.find<TextView>(R.id.tv_default_word).text = "网络请求失败"

            mAdapter.emptyView.find<TextView>(R.id.btn_refresh).visibility = View.GONE
            mAdapter.emptyView.find<TextView>(R.id.btnReload).apply {
                visibility = View.VISIBLE

                setOnClickListener {
                    // The new result comes back through the same observer in initObserver.
                    mViewModel.alarmList()
                }
            }
        } else toastNetworkError()
    }

    private fun initRecycleView() {
        // Item clicks are accepted but ignored
        mAdapter.setOnItemClickListener { _, _, _ ->
        }
        rvWarningList.run {
            layoutManager = LinearLayoutManager(MainApplication.INSTANCE)
            adapter = mAdapter
        }
    }
}
