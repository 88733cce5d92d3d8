/*
 * Builds the settings screen from a view binding, shows the installed version name and code, and
 * wires each control to a handler. The theme radio group stores a mode through AppPrefs (0 follow
 * system, 1 light, 2 dark). syncTheme runs after the listener is attached, so restoring the saved
 * choice passes through the listener, which returns early when the mode is already stored. The
 * other buttons start PayActivity with a "mode" extra, run an update check, open fixed links in an
 * outside app, or start DonateListActivity.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalnetor.pan.data.AppPrefs
import com.zalnetor.pan.data.AppUpdate
import com.zalnetor.pan.databinding.ActivitySettingsBinding

/** 设置与关于页：外观、检查更新、会员与打赏、社群入口。 */
class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding

    private val groupUrl = "https://group.example/join"
    private val siteUrl = "https://forum.example/"
    private val qqUrl = "https://contact.example/q"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.verText.text = "示例应用 ${AppUpdate.currentName(this)}（内部版本 ${AppUpdate.currentCode(this)}）"

        // 外观模式：保存选择并提示
        binding.themeGroup.setOnCheckedChangeListener { _, id ->
            val mode = when (id) {
                binding.rbLight.id -> 1
                binding.rbDark.id -> 2
                else -> 0
            }
            // Checking the saved button in syncTheme fires this listener with the stored mode, so
            // this return keeps the preference from being rewritten and the tip from showing.
            if (mode == AppPrefs.theme(this)) return@setOnCheckedChangeListener
            AppPrefs.setTheme(this, mode)
            binding.tipText.text = "外观已经切到" + when (mode) { 1 -> "浅色"; 2 -> "深色"; else -> "跟随系统" }
        }
        // Must run after the listener is set; its early return then ignores the restored check.
        syncTheme()

        binding.vipBtn.setOnClickListener { openPay("vip") }
        binding.rewardBtn.setOnClickListener { openPay("reward") }

        binding.checkUpdateBtn.setOnClickListener { AppUpdate.check(this, true) }
        binding.joinGroupBtn.setOnClickListener { open(groupUrl, "用户交流群") }
        binding.siteBtn.setOnClickListener { open(siteUrl, "官网") }
        binding.qqBtn.setOnClickListener { open(qqUrl, "QQ") }
        binding.donateBtn.setOnClickListener { startActivity(Intent(this, DonateListActivity::class.java)) }
    }

    /** 把当前保存的偏好同步到单选按钮 */
    private fun syncTheme() {
        val id = when (AppPrefs.theme(this)) {
            1 -> binding.rbLight.id
            2 -> binding.rbDark.id
            else -> binding.rbFollow.id
        }
        // RadioGroup.check fires the change listener, so it is called only when the checked button
        // differs from the saved mode.
        if (binding.themeGroup.checkedRadioButtonId != id) binding.themeGroup.check(id)
    }

    private fun openPay(mode: String) {
        startActivity(Intent(this, PayActivity::class.java).putExtra("mode", mode))
    }

    // 用外部应用打开链接；没有能处理的应用时提示
    private fun open(url: String, label: String) {
        try {
            // With no app able to handle ACTION_VIEW, startActivity throws, and the catch shows a
            // short toast instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(this, "没有浏览器能打开$label", Toast.LENGTH_SHORT).show()
        }
    }
}
