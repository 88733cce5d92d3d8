/*
 * Turns a single code into an onOk call, using by "code" and an empty pw.
 */
package com.zalnetor.pan.ui

// 把填好的验证码按 "code" 方式交给 onOk。
class AccountActivityAskVerifyCode(
    private val onOk: (by: String, pw: String, code: String) -> Unit,
) : (String) -> Unit {
    override fun invoke(code: String) {
        onOk("code", "", code)
    }
}
