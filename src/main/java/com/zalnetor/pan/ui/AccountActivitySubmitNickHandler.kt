/*
 * Callback that calls submitNick with the stored value v, true, and the given at and time.
 */
package com.zalnetor.pan.ui

internal class AccountActivitySubmitNickHandler(
    private val activity: AccountActivity,
    private val v: String,
) : (String, Long) -> Unit {
    override fun invoke(at: String, time: Long) {
        activity.submitNick(v, true, at, time)
    }
}
