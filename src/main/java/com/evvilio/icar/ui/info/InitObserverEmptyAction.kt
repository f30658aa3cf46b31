/*
 * A shared no-op action for callers that require a () -> Unit but need nothing done.
 */
package com.evvilio.icar.ui.info

internal object InitObserverEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
