/*
 * Reacts to each click event by marking the fragment as click-triggered. When bind status is 1 it
 * requests bind info, and otherwise it loads car status for the stored VIN once checkBeforeClick
 * allows it.
 */
package com.evvilio.icar.ui.info

import com.evrivik.baselibrary.baselib.utils.ext.sp
import com.evvilio.icar.MainApplication
import com.evvilio.icar.utils.checkBeforeClick

import io.reactivex.functions.Consumer

internal class InitClicksConsumer(private val fragment: CarInfoFragment) : Consumer<Unit> {
    override fun accept(t: Unit) {
        fragment.isFromClick = true
        if (MainApplication.bindStatus() == 1) {
            fragment.mViewModel.getBindInfo()
        } else fragment.checkBeforeClick {
            // No request is made when the stored VIN is missing or empty.
            val vin = sp.getString("login.vin")
            vin?.let {
                if (vin.isNotEmpty()) fragment.mViewModel.getCarStatus(vin)
            }
        }
    }
}
