/*
 * Opens the human check for a scene: onPass gets the pass token, onFail the reason it failed.
 */
package com.zalnetor.pan.ui

import androidx.appcompat.app.AppCompatActivity

object CaptchaRouter {
    fun show(a: AppCompatActivity, scene: String, onOk: (String) -> Unit, onErr: (String) -> Unit) =
        AccessibleCaptchaDialog(a, scene, onOk, onErr).show()
}
