/*
 * Runs app-wide setup at process start: integrity hooks, the stored theme, crash reporting, and a
 * ban callback on PanApi.
 */
package com.zalnetor.pan

import android.app.Application
import android.content.Intent

import com.zalnetor.pan.data.AppPrefs
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.ui.LoginActivity

class PanApp : Application() {
    override fun onCreate() {
        super.onCreate()
        IntegrityGuard.install(this)
        IntegrityGuard.checkRemote(this)
        // Set before any activity is created, so the first screen already uses the chosen mode.
        AppPrefs.applyTheme(this)           // 启动即应用全局主题（全亮/全暗/跟随）
        CrashReporter.install(this)         // 崩溃日志 + 启动时补传
        // 账户封禁：随时被后台封 → 清会话 + 回登录页提示原因
        PanApi.onBanned = { msg ->
            runCatching {
                PanSession.clear(this)
                // NEW_TASK is needed to start an activity from the Application context. CLEAR_TASK
                // removes the screens that were already open, leaving only the login page with the
                // ban message.
                startActivity(
                    Intent(this, LoginActivity::class.java)
                        .putExtra("ban_msg", msg)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
        }
    }
}
