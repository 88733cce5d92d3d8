/*
 * Hosts the app's main screen: it sends users who are not logged in to the login screen, and
 * otherwise shows one of four bottom-tab fragments. It wires the TransferManager callbacks to
 * dialogs and starts the start-up popups and update check. It polls for unread messages while the
 * screen is in front. show keeps each tab fragment alive by hiding and showing it, and onDestroy
 * clears the callbacks that onCreate set.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.AppUpdate
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.databinding.ActivityMainBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 主界面：底部四个 Tab，懒加载 Fragment，切换时隐藏/显示已有的 Fragment */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); binding = ActivityMainBinding.inflate(layoutInflater); setContentView(binding.root)
        // Returning here skips all the setup below, so no callbacks, popups or polling are created
        // for a screen that is closing.
        if (!PanSession.loggedIn(this)) { startActivity(Intent(this, LoginActivity::class.java)); finish(); return }

        // A saved state means the fragment manager restores the tab fragments and their tags
        // itself, so the first tab and the one-time popups are only set up on a fresh start.
        if (savedInstanceState == null) show("files") { FilesFragment() }
        if (savedInstanceState == null) AppUpdate.checkOnStart(this)   // 启动后检查更新
        // 会员功能拦截 → 弹开通引导
        TransferManager.onVipNeed = { msg -> VipGate.show(this, msg) }
        // 操作被拦截 → 告知用户
        TransferManager.onBlocked = { msg ->
            try { if (!isFinishing && !isDestroyed)
                // The callback can fire after this screen is finishing or destroyed, so the check
                // and the catch keep a dialog from being shown on a dead window.
                MaterialAlertDialogBuilder(this).setTitle("操作被拦截").setMessage(msg)
                    .setPositiveButton("知道了", null).show()
            } catch (_: Throwable) {}
        }
        if (savedInstanceState == null) AdPopup.maybeShow(this)       // 广告弹窗
        if (savedInstanceState == null) WelfarePopup.maybeShow(this)  // 福利弹窗
        if (savedInstanceState == null) RemotePopups.check(this)      // 远程公告/弹窗
        if (savedInstanceState == null) UserWarning.check(this)       // 违规警告
        // 新消息心跳：每 15 秒（界面在前台时）静默查一次未读，有新的才震 0.35 秒 + 提示进消息中心看
        lifecycleScope.launch {
            while (true) {
                // The loop lives as long as lifecycleScope and still wakes every 15 s in the
                // background; it only queries while the screen is resumed.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    checkNewMessages()
                }
                delay(15_000)
            }
        }
        binding.bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_files -> show("files") { FilesFragment() }
                R.id.nav_transfer -> show("transfer") { TransferFragment() }
                R.id.nav_direct -> show("direct") { DirectFragment() }     // 极速直链
                R.id.nav_mine -> show("mine") { MineFragment() }
            }; true
        }
    }

    /** 静默查未读，有「新」消息才震 */
    private fun checkNewMessages() {
        lifecycleScope.launch {
            // A failed request ends this round quietly, and the next round 15 s later tries again.
            val r = try { PanApi.msgList(
                PanSession.accId(this@MainActivity),
                PanSession.token(this@MainActivity)) } catch (_: Exception) { return@launch }
            try {
                val unread = r.optInt("unread")
                val sp = getSharedPreferences("msg_notice", MODE_PRIVATE)
                val last = sp.getInt("last_unread", 0)
                // Example: stored 2, server says 5, so it vibrates, shows a toast and stores 5;
                // then 3 is stored silently, and a later 4 vibrates again.
                if (unread > last) {                                // 有新消息（未读数比上次多）
                    vibrateOnce()
                    Toast.makeText(this@MainActivity,
                        "有 ${unread} 条新消息，到“我的”里点消息中心查看",
                        Toast.LENGTH_LONG).show()
                    sp.edit().putInt("last_unread", unread).apply()
                } else if (unread != last) {
                    sp.edit().putInt("last_unread", unread).apply()  // 读了一些或清零：记下，下次多了再震
                }
            } catch (_: Exception) {}
        }
    }

    /** 震 0.35 秒（兼容 Android 12+ 新振动 API，低版本走旧方式） */
    private fun vibrateOnce() {
        try {
            // 350 ms one-shot pulse at the device's default strength, shared by both branches.
            val effect = VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vm = getSystemService(VibratorManager::class.java)
                vm?.defaultVibrator?.vibrate(effect)
            } else {
                @Suppress("DEPRECATION") val v = getSystemService(VIBRATOR_SERVICE) as? Vibrator
                v?.vibrate(effect)
            }
        } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // The transfer singleton outlives this screen; its callbacks must not keep it.
        TransferManager.onVipNeed = null; TransferManager.onBlocked = null
    }

    private fun show(tag: String, create: () -> Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // A fragment found by tag is reused with its state; only a missing one is created and
        // added in this same transaction.
        val frag = supportFragmentManager.findFragmentByTag(tag) ?: create().also { ft.add(R.id.fragmentHost, it, tag) }
        // Other fragments are hidden, not removed, so each tab keeps its views and state when the
        // user switches back.
        supportFragmentManager.fragments.forEach { if (it != frag && !it.isHidden) ft.hide(it) }
        if (frag.isHidden) ft.show(frag)
        ft.commitAllowingStateLoss()   // 允许在状态保存后提交
    }
}
