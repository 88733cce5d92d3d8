/*
 * Shared upgrade helpers. show pairs the caller's reason with fixed upgrade text and opens
 * PayActivity in vip mode, falling back to a Toast of the reason if the dialog throws. isVipReason
 * tells which server codes should lead to that prompt. say sends text to accessibility services.
 */
package com.zalnetor.pan.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object VipGate {
    /** 升级空间与下载额度的提示面板 */
    fun show(ctx: Context, reason: String) {
        try {
            // A closing activity gets neither a dialog nor the Toast; a non-activity context goes
            // to the builder, and any throw there ends in the Toast.
            if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
            MaterialAlertDialogBuilder(ctx)
                .setTitle("升级空间与下载额度")
                .setMessage(reason + "\n\n扩容包和流量包能扩空间、加下载流量、解除限速、放大单文件上限；新用户可以先到福利中心领 4 天体验福利。")
                .setPositiveButton("去扩容") { _, _ ->
                    try { ctx.startActivity(Intent(ctx, PayActivity::class.java).putExtra("mode", "vip")) } catch (_: Exception) {}
                }
                .setNegativeButton("暂不开通", null)
                .show()
        } catch (_: Throwable) {
            // 兜底：弹窗失败时改用 Toast 提示
            try { Toast.makeText(ctx.applicationContext, reason, Toast.LENGTH_LONG).show() } catch (_: Throwable) {}
        }
    }

    /** 服务端返回的需要付费扩容的原因码 */
    fun isVipReason(code: String) =
        code == "too_large" || code == "quota" || code == "free_flow" || code == "flow"

    /** 无障碍播报提示文字 */
    fun say(ctx: Context, text: String) {
        // A context that is not an Activity announces nothing.
        try {
            (ctx as? Activity)?.findViewById<View>(android.R.id.content)
                ?.announceForAccessibility(text)
        } catch (_: Throwable) {}
    }
}
