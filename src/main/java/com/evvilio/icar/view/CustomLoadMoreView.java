/*
 * Gives the adapter library's LoadMoreView the list footer layout and the ids of its three state
 * views; the library shows one of them for each load state.
 */
package com.evvilio.icar.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.evvilio.icar.R;

/**
 * 列表底部的加载更多：加载中、加载失败（点击重试）、没有更多三种状态
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three ids returned below must all exist in this layout.
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.llLoadMoreLoading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tvLoadMoreFail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tvLoadMoreEnd;
    }
}
