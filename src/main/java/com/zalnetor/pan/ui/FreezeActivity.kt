/*
 * Freezes or unfreezes an account after one verification, with the mode taken from the "mode"
 * intent extra. The SMS and email paths first ask PanApi.freezeSend to send a code and then read
 * it in a dialog; the password path reads the password directly. Every path ends in doAction,
 * which asks for confirmation and calls PanApi.freezeDo. A freeze then clears the local session
 * and returns to login. Failures show a toast, using the API's own message when there is one.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * 账号冻结 / 解冻。两者都需先验证一种绑定方式，
 * 冻结是高危操作（冻结后所有设备立即退出、解冻前不能登录）。
 */
class FreezeActivity : AppCompatActivity() {

    private lateinit var account: EditText
    /**
     * Only "freeze" means freeze; doAction treats any other value as unfreeze.
     */
    private var mode = "freeze"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, the screen defaults to freezing.
        mode = intent.getStringExtra("mode") ?: "freeze"
        val page = UiKit.page(this, "账号冻结 / 解冻")
        setContentView(page.root)

        page.content.addView(UiKit.text(this,
            "怀疑账号被盗用时，先紧急冻结。冻结后所有设备马上退出，解冻前不能登录；解冻也只需验证一种绑定方式。",
            14f, dim = true))

        account = UiKit.edit(this, "手机号、邮箱或用户名")
        // 复用本机绑定的账号作默认（手机号是脱敏的、跳过）
        val known = PanSession.phone(this)
        // A value containing "*" is masked, so it cannot name the account and is not prefilled.
        if (known.isNotBlank() && !known.contains("*")) account.setText(known)
        page.content.addView(account)

        page.content.addView(UiKit.text(this, "选择验证方式", 16f, bold = true))

        UiKit.button(this, "用短信验证码", primary = true).apply { setOnClickListener { bySms() } }
            .also { page.content.addView(it) }
        UiKit.button(this, "用账号密码").apply { setOnClickListener { byPwd() } }
            .also { page.content.addView(it) }
        UiKit.button(this, "用邮箱验证码").apply { setOnClickListener { byMail() } }
            .also { page.content.addView(it) }
    }

    /**
     * Returns the trimmed account text. When it is blank it shows a toast and returns "", so every
     * caller must check for blank and stop.
     */
    private fun user(): String {
        val u = account.text?.toString()?.trim() ?: ""
        if (u.isBlank()) Toast.makeText(this, "先填手机号、邮箱或用户名", Toast.LENGTH_LONG).show()
        return u
    }

    // 先向所选渠道发验证码，再输入验证。
    private fun bySms() { val u = user(); if (u.isBlank()) return; sendThenInput(u, "code", "短信验证码") }
    private fun byMail() { val u = user(); if (u.isBlank()) return; sendThenInput(u, "mail", "邮箱验证码") }

    /**
     * by is the channel key sent to the server ("code" or "mail"), and label is the dialog title.
     */
    private fun sendThenInput(u: String, by: String, label: String) {
        lifecycleScope.launch {
            try {
                val r = PanApi.freezeSend(u, by, PanSession.accId(this@FreezeActivity), PanSession.token(this@FreezeActivity))
                // The server may answer with its own channel; if it gives none, the requested one
                // is used. doAction submits this channel.
                val chan = r.optString("by").ifBlank { by }
                // The destination the code was sent to is added to the title in parentheses, and
                // left out when blank.
                val to = r.optString("to")
                val codeInput = UiKit.edit(this@FreezeActivity, "输入验证码")
                AlertDialog.Builder(this@FreezeActivity)
                    .setTitle(label + if (to.isNotBlank()) "（$to）" else "")
                    .setMessage("验证码已发送，5～10 分钟内有效")
                    .setView(codeInput)
                    .setPositiveButton("确定") { _, _ -> doAction(chan, codeInput.text?.toString() ?: "", "") }
                    .setNegativeButton("取消", null).show()
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops normally when the lifecycle
                // ends, instead of showing the network toast.
                if (e is CancellationException) throw e
                Toast.makeText(this@FreezeActivity,
                    if (e is PanApi.ApiException) e.userMessage else "验证码没发出去，检查网络", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun byPwd() {
        val u = user(); if (u.isBlank()) return
        val pwd = UiKit.edit(this, "输入账号密码")
        AlertDialog.Builder(this)
            .setTitle("账号密码验证").setView(pwd)
            .setPositiveButton("确定") { _, _ -> doAction("pwd", "", pwd.text?.toString() ?: "") }
            .setNegativeButton("取消", null).show()
    }

    private fun doAction(by: String, code: String, pwd: String) {
        // The account is read again at confirm time, so any edit made after verification is what
        // gets sent.
        val u = user(); if (u.isBlank()) return
        val title = if (mode == "freeze") "紧急冻结账号" else "解冻账号"
        val hint = if (mode == "freeze")
            "冻结后所有设备立即退出，解冻前账号不能登录。确定冻结吗？"
        else "解冻后账号恢复正常登录。确定吗？"
        AlertDialog.Builder(this)
            .setTitle(title).setMessage(hint)
            .setPositiveButton("确定") { _, _ ->
                lifecycleScope.launch {
                    try {
                        // The first argument is true for freeze and false for unfreeze.
                        val reply = PanApi.freezeDo(mode == "freeze", u, by, pwd, code,
                            PanSession.accId(this@FreezeActivity), PanSession.token(this@FreezeActivity))
                        Toast.makeText(this@FreezeActivity, reply.optString("message"), Toast.LENGTH_LONG).show()
                        if (mode == "freeze") {
                            // 冻结后清本机会话，回登录页
                            PanSession.clear(this@FreezeActivity)
                            startActivity(Intent(this@FreezeActivity, LoginActivity::class.java))
                            finishAffinity()
                        } else finish()
                    } catch (e: Exception) {
                        // Same rule as in sendThenInput: cancellation is rethrown, and other
                        // errors show a toast.
                        if (e is CancellationException) throw e
                        Toast.makeText(this@FreezeActivity,
                            if (e is PanApi.ApiException) e.userMessage else "操作失败，检查网络", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }
}
