/*
 * Callback that passes its three strings unchanged and in order to the activity's doDelete.
 */
package com.zalnetor.pan.ui

internal class AccountActivityConfirmDeleteHandler(
    private val activity: AccountActivity,
) : (String, String, String) -> Unit {
    override fun invoke(by: String, pw: String, code: String) {
        activity.doDelete(by, pw, code)
    }
}
