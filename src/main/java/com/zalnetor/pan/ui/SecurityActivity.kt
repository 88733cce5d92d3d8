/*
 * Builds the account-security menu page: an explanatory line followed by a column of buttons, each
 * opening a separate screen.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SecurityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UiKit.page supplies a root view for setContentView and a content container. Views added
        // to the container appear in the order they are added.
        val page = UiKit.page(this, "账号安全")
        setContentView(page.root)

        page.content.addView(UiKit.text(this, "保护账号：看登录设备、查登录历史、处理异常登录。", 14f, true))

        val btnDevices = UiKit.button(this, "登录设备管理", true)
        btnDevices.setOnClickListener { startActivity(Intent(this, DevicesActivity::class.java)) }
        page.content.addView(btnDevices)

        val btnHistory = UiKit.button(this, "登录历史")
        btnHistory.setOnClickListener { startActivity(Intent(this, LoginHistoryActivity::class.java)) }
        page.content.addView(btnHistory)

        val btnAppeal = UiKit.button(this, "申诉中心")
        btnAppeal.setOnClickListener { startActivity(Intent(this, AppealActivity::class.java)) }
        page.content.addView(btnAppeal)

        val btnFreeze = UiKit.button(this, "紧急冻结账号")
        // Freezing and unfreezing both open FreezeActivity, and the "mode" extra ("freeze" or
        // "unfreeze") tells it which action to perform.
        btnFreeze.setOnClickListener { startActivity(Intent(this, FreezeActivity::class.java).putExtra("mode", "freeze")) }
        page.content.addView(btnFreeze)

        val btnUnfreeze = UiKit.button(this, "解冻账号")
        btnUnfreeze.setOnClickListener { startActivity(Intent(this, FreezeActivity::class.java).putExtra("mode", "unfreeze")) }
        page.content.addView(btnUnfreeze)

        val btnAccount = UiKit.button(this, "账号设置（密码、手机号、邮箱）")
        btnAccount.setOnClickListener { startActivity(Intent(this, AccountActivity::class.java)) }
        page.content.addView(btnAccount)
    }
}
