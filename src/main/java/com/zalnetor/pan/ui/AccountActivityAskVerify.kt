/*
 * Adapts a one-argument code callback to onOk, with by fixed to "code" and pw empty.
 */
package com.zalnetor.pan.ui

// 把填好的验证码按 "code" 方式交给 onOk。
class AccountActivityAskVerify(
    private val onOk: (by: String, pw: String, code: String) -> Unit,
) : (String) -> Unit {
    override fun invoke(code: String) {
        onOk("code", "", code)
    }
}
