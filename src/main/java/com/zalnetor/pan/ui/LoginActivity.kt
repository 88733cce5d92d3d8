/*
 * Runs the sign-in screen. A policy-consent gate comes first. After it, the screen either goes
 * straight to the main screen for a saved session or sets up two login modes: password, and SMS
 * code. Each request runs in lifecycleScope, and backend error codes are sent to separate flows.
 * These are an image captcha whose answer reruns the same request, a two-step device check built
 * on a ticket and a list of methods, frozen and banned dialogs, and a find-password prompt. Each
 * successful login calls PanSession.save and then goMain. countdownJob is the only state kept
 * across calls.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.AppUpdate
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityLoginBinding

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 登录页。有两种方式：密码登录，验证码登录。
//
// 密码这边，有几个情况要处理：
//   - 后端说要先过一下图形验证码，就弹出来让填
//   - 密码填错好几次，后端会提示要不要找回密码
//   - 账号被封 / 被冻结，弹窗说明
//   - 开了两步验证（用别的方式再验一次）
//
// 都弄完了，记下登录态，跳到主页。
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Each startCountdown call replaces this job and cancels the old one first, so two loops never
     * fight over the button label.
     */
    private var countdownJob: Job? = null   // 发验证码的倒计时，退出时要停掉
    private val fusion = FusionLogin(this, { binding.tipText.text = it }, { binding.modeGroup.check(binding.rbCode.id) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 没同意过协议不让进，先过这一关。
        if (!PolicyConsent.isAgreed(this)) {
            // initAfterConsent is passed as a callback, so setup waits until the user agrees. The
            // return stops onCreate from running setup a second time.
            PolicyConsent.showFirstLaunch(this) { initAfterConsent() }; return
        }
        initAfterConsent()
    }

    private fun initAfterConsent() {
        // The consent callback can arrive after the activity has started closing, so setup is
        // skipped in that case.
        if (isFinishing || isDestroyed) return
        // A saved session skips the whole screen. Nothing below gets wired up, because goMain
        // finishes this activity.
        if (PanSession.loggedIn(this)) { goMain(); return }
        // 启动就接两件事：远程推送过来的弹窗
        // 和有没有新版本要升。
        RemotePopups.check(this)
        AppUpdate.checkOnStart(this)
        // 带着封禁原因打开的，把原因显示出来。
        val ban = intent.getStringExtra("ban_msg").orEmpty()
        // orEmpty turns a missing extra into an empty string, so isNotBlank filters out both an
        // absent reason and a whitespace-only one.
        if (ban.isNotBlank()) showBanned(ban)
        // 无障碍：协议框喊出名字；协议链接能直接点。
        binding.policyCheck.contentDescription = "我已阅读并同意用户协议、隐私政策和软件声明"
        PolicyConsent.bindPolicyLinks(binding.root)
        // 点「获取验证码」，发个短信给手机号去收。
        binding.sendCodeBtn.setOnClickListener { sendCode() }
        // 点「登录」，按当前是哪个模式，走密码登录还是验证码登录。
        binding.loginBtn.setOnClickListener { ensurePolicy("login") { if (binding.rbPwd.isChecked) doPwdLogin() else doCodeLogin() } }
        binding.fusionBtn.setOnClickListener { ensurePolicy("fusion") { fusion.start() } }
        // 密码 / 验证码两个模式切换，显示不同、按钮不同。
        binding.modeGroup.setOnCheckedChangeListener { _, id ->
            val pwd = id == binding.rbPwd.id
            // The checked button id picks the mode. rbPwd shows the password area and the forgot
            // link, and any other id shows the SMS code area instead.
            binding.pwdArea.visibility = if (pwd) View.VISIBLE else View.GONE
            binding.codeArea.visibility = if (pwd) View.GONE else View.VISIBLE
            binding.tipText.text = if (pwd) "用手机号、邮箱或用户名配密码登录" else "用手机号收验证码登录，先点获取验证码"
            binding.forgotBtn.visibility = if (pwd) View.VISIBLE else View.GONE
        }
        // 其他入口。
        binding.regBtn.setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        binding.forgotBtn.setOnClickListener { startActivity(Intent(this, ForgotActivity::class.java)) }
        // Opens FreezeActivity with the same mode extra that showFrozen uses.
        binding.freezeBtn.setOnClickListener { startActivity(Intent(this, FreezeActivity::class.java).putExtra("mode", "unfreeze")) }
        // This starting tip is the same text the mode listener sets for password mode.
        binding.tipText.text = "用手机号、邮箱或用户名配密码登录"
    }

    // 要勾了「同意协议」才能登录。没勾就弹窗问一下，愿意勾就勾上
    // 接着登，不愿意就提示一声登录不了。
    private fun ensurePolicy(scene: String, action: () -> Unit) {
        // When the box is ticked, consent is recorded for this scene with the source checkbox, and
        // the action runs at once. Otherwise askBeforeAuth gets two callbacks: the first ticks the
        // box and goes on, and the second only shows the refusal.
        if (binding.policyCheck.isChecked) {
            // 已经勾过了，记一笔，直接走。
            PolicyConsent.record(this, scene, "checkbox", true)
            action()
        } else PolicyConsent.askBeforeAuth(this, scene, { binding.policyCheck.isChecked = true; action() },
            { say("需要同意用户协议、隐私政策和软件声明后才能登录") })
    }

    override fun onDestroy() {
        // Stops the countdown loop so it no longer writes to the button once the activity is
        // destroyed.
        countdownJob?.cancel()
        fusion.stop()
        super.onDestroy()
    }

    // 登录页已经开着时又带着封禁原因被拉起，把原因显示出来。
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reads the intent passed in, not getIntent, so the reason shown comes from this launch.
        val ban = intent.getStringExtra("ban_msg").orEmpty()
        if (ban.isNotBlank()) showBanned(ban)
    }

    // 封禁说明。主文字一定画出来；弹窗是额外加的，
    // 弹不出来就退回 Toast，不崩。
    internal fun showBanned(msg: String) {
        // Each step has its own try, so a failing dialog cannot undo the tip text. All exceptions
        // are swallowed.
        try {
            binding.tipText.text = msg
        } catch (e: Throwable) {
        }
        try {
            // Any message containing 永久 gets the permanent-ban title, and every other message gets
            // the general title.
            MaterialAlertDialogBuilder(this)
                .setTitle(if (msg.contains("永久")) "该账号已被永久封禁" else "账号已被封禁")
                .setMessage("$msg\n\n如有异议请联系客服处理。")
                .setPositiveButton("知道了", null).show()
        } catch (e: Throwable) {
            try {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            } catch (e1: Throwable) {
            }
        }
    }

    /**
     * Returns the trimmed phone text, or an empty string when the field has no text. sendCode and
     * doCodeLogin both require exactly 11 characters.
     */
    private fun phone(): String = binding.phoneInput.text?.toString()?.trim().orEmpty()

    private fun sendCode() {
        val p = phone()
        if (p.length != 11) { say("手机号要 11 位"); binding.phoneBox.requestFocus(); return }
        // The button is disabled before the request so a second tap cannot send twice. Both error
        // branches below turn it back on.
        binding.sendCodeBtn.isEnabled = false
        say("正在发送验证码")
        lifecycleScope.launch {
            try {
                // The first attempt sends an empty captcha answer. A need_captcha reply leads to
                // sendCodeWithCap, which resends to the same phone with the answer.
                PanApi.sendCode(p, PanSession.deviceId(this@LoginActivity), "")
                say("验证码发出去了，收到后填在下面")
                startCountdown()
            } catch (e: Exception) {
                // 协程取消要重新抛，不当成发码失败。
                if (e is CancellationException) throw e
                if (e is PanApi.ApiException && e.code == "need_captcha") {
                    // 这次发短信要先过图形验证，弹出来答完再自动重发
                    binding.sendCodeBtn.isEnabled = true
                    say(e.userMessage)
                    askCaptcha { cap -> sendCodeWithCap(p, cap) }
                } else {
                    say(if (e is PanApi.ApiException) e.userMessage else "发送失败，检查网络")
                    binding.sendCodeBtn.isEnabled = true
                }
            }
        }
    }

    // 弹出图形验证码，答对了回调里给 cap；没过就提示并把按钮放开
    private fun askCaptcha(onPass: (String) -> Unit) {
        // Uses the sms scene. onPass gets the answer, and the failure callback shows its message
        // and frees the send button.
        CaptchaRouter.show(this, "sms", onPass) { say(it); binding.sendCodeBtn.isEnabled = true }
    }

    // 带着 cap 重发
    private fun sendCodeWithCap(phone: String, cap: String) {
        // The phone number comes from the first attempt, so edits made while the captcha was open
        // are not used.
        binding.sendCodeBtn.isEnabled = false
        lifecycleScope.launch {
            try {
                binding.tipText.text = "正在发送"
                PanApi.sendCode(phone, PanSession.deviceId(this@LoginActivity), cap)
                say("验证码发出去了，收到后填在下面")
                startCountdown()
            } catch (e: Exception) {
                // 同上，协程取消重抛，不当成发码失败。
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "发送失败，检查网络")
                binding.sendCodeBtn.isEnabled = true
            }
        }
    }

    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            // Counts from 60 down to 1, showing one label per second for about 60 seconds, and
            // then resets. Disabling the button again on each tick keeps it off even if an error
            // handler enabled it meanwhile.
            for (s in 60 downTo 1) {
                binding.sendCodeBtn.text = "$s 秒"
                binding.sendCodeBtn.isEnabled = false
                delay(1000)
            }
            binding.sendCodeBtn.text = "获取验证码"
            binding.sendCodeBtn.isEnabled = true
        }
    }

    // 密码登录。cap 是图形验证码的答案，第一次传空。
    // 后端要图形验证、密码错多了、冻结封号、两步验证这些情况要单独照应。
    private fun doPwdLogin(cap: String = "") {
        // The user field is trimmed but the password is not, so spaces in a password are sent
        // exactly as typed.
        val user = binding.userInput.text?.toString()?.trim().orEmpty()
        val pwd = binding.pwdInput.text?.toString().orEmpty()
        if (user.isEmpty()) { say("手机号、邮箱或用户名要先填"); binding.userInput.requestFocus(); return }
        if (pwd.isEmpty()) { say("密码要先填"); binding.pwdInput.requestFocus(); return }
        // The button stays disabled until the request fails. On success the activity finishes
        // instead.
        binding.loginBtn.isEnabled = false
        binding.tipText.text = "正在登录"
        lifecycleScope.launch {
            try {
                // cap is empty on the first try. askCaptchaThenRetry calls this method again with
                // the answer, and both fields are read afresh.
                val d = PanApi.loginPwd(user, pwd, PanSession.deviceId(this@LoginActivity), cap)
                val phone = d.optString("phone")
                val accId = d.optString("accId")
                val token = d.optString("token")
                // 显示名：手机号优先；没绑手机号就落到邮箱；两个都没有才用登录框填的。
                val loginName = phone.ifBlank { d.optString("mail").ifBlank { user } }
                PanSession.save(this@LoginActivity, accId, token, loginName)
                say("登录成功"); goMain()
            } catch (e: Exception) {
                // A cancellation is rethrown before the button is turned back on, so it is not
                // treated as a failed login.
                if (e is CancellationException) throw e
                binding.loginBtn.isEnabled = true
                if (e is PanApi.ApiException) {
                    // Branches are checked in order, so a specific code wins over the findPwd
                    // flag. When e.data is null, the flag test is false and the message is just
                    // shown.
                    when {
                        // 开了两步验证，这台设备要用绑定的手机/邮箱/密码再确认一次
                        e.code == "need_verify" -> showLoginVerify(e)
                        // 号被冻结了，弹窗给去解冻的入口
                        e.code == "frozen" -> showFrozen(e.userMessage)
                        // 要过图形验证码才让登
                        e.code == "need_captcha" -> askCaptchaThenRetry(e.userMessage)
                        e.code == "banned_perm" || e.code == "banned_temp" -> showBanned(e.userMessage)
                        // 后端返回 findPwd:true 时，弹窗问用户要不要去找回密码，不自动动手。
                        e.data?.optBoolean("findPwd") == true -> askFindPwd(e.userMessage)
                        else -> say(e.userMessage)
                    }
                } else say("登录失败，检查网络")
            }
        }
    }

    // 冻结了，弹窗给个去解冻的入口。
    private fun showFrozen(msg: String) {
        say(msg)
        MaterialAlertDialogBuilder(this)
            .setTitle("账号已冻结")
            .setMessage(msg)
            .setPositiveButton("去解冻") { _, _ ->
                startActivity(Intent(this, FreezeActivity::class.java).putExtra("mode", "unfreeze"))
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // 登录时触发的两步验证。可用方式在异常的 data 里：
    // { methods:[pwd,sms,mail], ticket, masks:{...} }。

    // 弹出可用方式列表让用户选
    internal fun showLoginVerify(e: PanApi.ApiException) {
        // With no data there is nothing to offer, so the method returns without any message.
        val d = e.data ?: return
        val ticket = d.optString("ticket")
        val methods = d.optJSONArray("methods")
        val masks = d.optJSONObject("masks")
        val keys = mutableListOf<String>()
        val labels = mutableListOf<String>()
        if (methods != null) {
            // keys and labels grow together, so dialog item i maps back to method i. An unknown
            // method shows its raw key as the label. A non-blank mask for sms or mail is added in
            // full-width brackets after the label.
            for (i in 0 until methods.length()) {
                val m = methods.optString(i)
                keys += m
                val mask = masks?.optString(m).orEmpty()
                val tail = if (mask.isNotBlank()) "（$mask）" else ""
                labels += when (m) {
                    "pwd" -> "输入登录密码"
                    "sms" -> "用绑定手机验证码$tail"
                    "mail" -> "用绑定邮箱验证码$tail"
                    else -> m
                }
            }
        }
        // A blank ticket or an empty method list means the check cannot be done, so the user is
        // sent to the appeal screen in query-only mode.
        if (ticket.isBlank() || keys.isEmpty()) {
            say("这个设备需要验证，但账号没有可用的验证方式，请先申诉")
            startActivity(Intent(this, AppealActivity::class.java).putExtra("queryOnly", true)); return
        }
        // 主文字先显示后端给的原因，再弹窗让选验证方式。
        binding.tipText.text = e.userMessage
        MaterialAlertDialogBuilder(this)
            .setTitle(e.userMessage.ifBlank { "这是新设备，再用一种绑定方式验证" })
            .setItems(labels.toTypedArray()) { _, i -> startLoginVerify(ticket, keys[i], labels[i]) }
            .setNegativeButton("取消", null)
            .setNeutralButton("申诉查询") { _, _ ->
                startActivity(Intent(this, AppealActivity::class.java).putExtra("queryOnly", true))
            }
            .show()
    }

    // 选了方式：先让后端准备（发码），再在弹窗里填密码或验证码提交
    private fun startLoginVerify(ticket: String, method: String, label: String) {
        lifecycleScope.launch {
            try {
                // loginVerifySend runs for every method, pwd included. Its message replaces the
                // tip, with a default line when the message is blank.
                val d = PanApi.loginVerifySend(ticket, method)
                binding.tipText.text = d.optString("message").ifBlank { "验证码已发送" }
                // For pwd the dialog collects a password and passes an empty code. return@launch
                // skips the code dialog below.
                if (method == "pwd") {
                    val pwdEt = EditText(this@LoginActivity).apply {
                        hint = "登录密码"; contentDescription = "登录密码"
                        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    MaterialAlertDialogBuilder(this@LoginActivity)
                        .setTitle(label).setView(pwdEt)
                        .setPositiveButton("验证") { _, _ ->
                            finishLoginVerify(ticket, method, "", pwdEt.text?.toString().orEmpty())
                        }
                        .setNegativeButton("取消", null).show()
                    return@launch
                }
                // Any digits are accepted here, and the 6-digit hint is not enforced on this side.
                val code = EditText(this@LoginActivity).apply {
                    hint = "6 位验证码"; contentDescription = "验证码"
                    inputType = InputType.TYPE_CLASS_NUMBER
                }
                MaterialAlertDialogBuilder(this@LoginActivity)
                    .setTitle(label).setView(code)
                    .setPositiveButton("验证") { _, _ ->
                        finishLoginVerify(ticket, method, code.text?.toString().orEmpty(), "")
                    }
                    .setNegativeButton("取消", null).show()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "验证码没发出去，检查网络")
            }
        }
    }

    // 提交 login-verify，过了就把新 token 存上拿 accId，跳首页
    private fun finishLoginVerify(ticket: String, method: String, code: String, pwd: String) {
        lifecycleScope.launch {
            try {
                // startLoginVerify fills exactly one of code and pwd, depending on the chosen
                // method, and leaves the other empty.
                val d = PanApi.loginVerifyDone(ticket, method, code, pwd)
                val phone = d.optString("phone")
                // The display name falls back from phone to phoneMask, then mail, then nick. For
                // example, when only nick is set, nick is saved.
                val display = phone.ifBlank {
                    d.optString("phoneMask").ifBlank { d.optString("mail").ifBlank { d.optString("nick") } }
                }
                val accId = d.optString("accId")
                val token = d.optString("token")
                PanSession.save(this@LoginActivity, accId, token, display)
                say("验证通过，登录成功"); goMain()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "验证失败，检查网络")
                // Only code_wrong restarts the flow, which calls loginVerifySend again with the
                // title 再验证一次. Other errors just show their message.
                if (e is PanApi.ApiException && e.code == "code_wrong") {
                    // 验证码错了，再走一遍让用户重填
                    startLoginVerify(ticket, method, "再验证一次")
                }
            }
        }
    }

    // 要先过人机验证，过了带着 cap 重新登录
    private fun askCaptchaThenRetry(msg: String) {
        say(msg)
        // Also uses the sms scene. A pass reruns doPwdLogin with cap, and a failure shows the
        // message and turns login back on.
        CaptchaRouter.show(this, "sms", { cap ->
            doPwdLogin(cap)
        }, { say(it); binding.loginBtn.isEnabled = true })
    }

    // 密码错多了，问要不要找回密码（不自动跳）
    private fun askFindPwd(msg: String) {
        say(msg)
        // Only the positive button moves to ForgotActivity. 再试一次 just closes the dialog, leaving
        // the fields as they are.
        MaterialAlertDialogBuilder(this)
            .setTitle("密码连续不对")
            .setMessage("已经试了好几次。$msg。要现在去找回密码吗？")
            .setPositiveButton("去找回密码") { _, _ ->
                startActivity(Intent(this, ForgotActivity::class.java))
            }
            .setNegativeButton("再试一次", null)
            .show()
    }

    private fun doCodeLogin() {
        val p = phone()
        val code = binding.codeInput.text?.toString()?.trim().orEmpty()
        // This phone check does not move focus, unlike the one in sendCode. The code must have at
        // least 4 characters.
        if (p.length != 11) { say("手机号要 11 位"); return }
        if (code.length < 4) { say("验证码还没填"); binding.codeInput.requestFocus(); return }
        binding.loginBtn.isEnabled = false
        binding.tipText.text = "正在登录"
        lifecycleScope.launch {
            try {
                val d = PanApi.login(p, code, PanSession.deviceId(this@LoginActivity))
                val accId = d.optString("accId")
                val token = d.optString("token")
                // The saved display name is the typed phone, not a value from the response as in
                // password login.
                PanSession.save(this@LoginActivity, accId, token, p)
                say("登录成功"); goMain()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // msg is worked out up front but only shown in the final fallback branch.
                val msg = if (e is PanApi.ApiException) e.userMessage else "登录失败，检查网络"
                // banned_perm  = 永久封号  banned_temp = 临时封号
                if (e is PanApi.ApiException && e.code == "need_verify") {
                    // 这设备要用绑定方式再确认一次。弹窗给选哪种，等用户挑了再去发码确认；
                    // 过了才拿到新 token 进主界面。
                    binding.loginBtn.isEnabled = true
                    showLoginVerify(e)
                } else if (e is PanApi.ApiException && e.code == "frozen") {
                    // 号被冻结了，弹窗给个去处。
                    binding.loginBtn.isEnabled = true
                    showFrozen(e.userMessage)
                } else if (e is PanApi.ApiException && (e.code == "banned_perm" || e.code == "banned_temp")) {
                    // 被封号：主文字显示 + 弹窗。
                    binding.loginBtn.isEnabled = true
                    showBanned(e.userMessage)
                } else {
                    say(msg)
                    binding.loginBtn.isEnabled = true
                }
            }
        }
    }

    internal fun goMain() {
        // finish takes the login screen off the back stack, so going back from the main screen
        // does not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // 提示：主文字 + 长 Toast。
    private fun note(msg: String) {
        binding.tipText.text = msg
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    // 提示：主文字 + 短 Toast。
    private fun say(msg: String) {
        // Most feedback goes through here. It also overwrites tipText, so the tip always shows the
        // latest message.
        binding.tipText.text = msg
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
