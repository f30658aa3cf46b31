// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (not served by any registry):
// an item that tells a multi-type adapter which row type it is.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
