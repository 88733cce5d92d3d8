/*
 * Callback that takes an entered code and launches changePwdBlock in the activity's
 * lifecycleScope, passing the stored new and old passwords.
 */
package com.zalnetor.pan.ui

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class AccountActivityChangePwdCodeHandler(
    private val activity: AccountActivity,
    private val newPwd: String,
    private val oldPwd: String,
) : (String) -> Unit {
    override fun invoke(code: String) {
        activity.lifecycleScope.launch(block = changePwdBlock(activity, newPwd, oldPwd, code))
    }
}
