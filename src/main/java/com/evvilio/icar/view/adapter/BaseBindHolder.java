/*
 * A list item holder that hands out the data binding stored under a fixed tag key on its item
 * view.
 */
package com.evvilio.icar.view.adapter;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evvilio.icar.R;

/**
 * The holder of BaseBindAdapter. Its binding is the one BaseBindAdapter.getItemView kept on the
 * item view's tag.
 */
public class BaseBindHolder extends BaseViewHolder {

    public BaseBindHolder(View view) {
        super(view);
    }

    /**
     * Null when the item layout is not a data binding layout.
     */
    public ViewDataBinding getBinding() {
        // The tag is read on every call rather than cached, so it must be set before this is used.
        // Any other kind of object stored under this key would make the cast throw.
        return (ViewDataBinding) itemView.getTag(R.id.BaseQuickAdapter_databinding_support);
    }
}
