/*
 * Wraps onOk as a one-argument callback that passes the code with by "mail" and an empty pw.
 */
package com.zalnetor.pan.ui

// 把填好的邮箱验证码按 "mail" 方式交给 onOk。
class AccountActivityAskVerifyMail(
    private val onOk: (by: String, pw: String, code: String) -> Unit,
) : (String) -> Unit {
    override fun invoke(code: String) {
        onOk("mail", "", code)
    }
}
