package com.evvilio.icar.view.dialog

/**
 * Called by ChoosePicDialogFragment with the source the user picked.
 */
interface OnChooseListener {
    /** 拍照 */
    fun onTakeChoose()

    /** 相册 */
    fun onAlbumChoose()
}
