/*
 * Registers a new account from a form. sendCode checks the phone and asks PanApi for an SMS code;
 * on success it starts a 60-second countdown on the button. A need_captcha reply opens
 * CaptchaRouter, and the token it returns goes to sendCodeWithCap. The register button goes
 * through ensurePolicy and then doRegister, which checks the fields and hands them to
 * submitRegister; that method saves the returned session and opens MainActivity. A nick_sensitive
 * reply shows a warning and, once confirmed, submits again with warnAck set.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityRegisterBinding
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegisterActivity : AppCompatActivity() {

    private lateinit var b: ActivityRegisterBinding
    /**
     * Holds the running countdown so a new one can cancel it and onDestroy can stop it; it is null
     * until the first successful send.
     */
    private var countdownJob: Job? = null

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.policyCheck.contentDescription = "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u3001\u9690\u79c1\u653f\u7b56\u548c\u8f6f\u4ef6\u58f0\u660e"
        PolicyConsent.bindPolicyLinks(b.root)

        b.sendCodeBtn.setOnClickListener { sendCode() }
        // doRegister is reached only after consent is in place; "register" is the scene passed to
        // PolicyConsent.
        b.regBtn.setOnClickListener { ensurePolicy("register") { doRegister() } }
        b.backBtn.setOnClickListener { finish() }

        b.tipText.text = "\u7528\u6237\u540d\u53ef\u4ee5\u4e2d\u6587\uff0c\u5bc6\u7801 8 \u4f4d\u4ee5\u4e0a\uff0c\u4e24\u6b21\u8981\u4e00\u6837"
        b.pwdInput.contentDescription = "\u5bc6\u7801\u8f93\u5165\u6846\uff0c\u5bc6\u7801\u9700\u533a\u5206\u5927\u5c0f\u5199\u5b57\u6bcd\uff0c\u81f3\u5c11\u516b\u4f4d"
        b.pwd2Input.contentDescription = "\u786e\u8ba4\u5bc6\u7801\u8f93\u5165\u6846\uff0c\u786e\u8ba4\u5bc6\u7801\u9700\u4e0e\u4e0a\u9762\u8f93\u5165\u7684\u4e24\u4e2a\u5bc6\u7801\u4e00\u81f4"
        b.pwdInput.hint = "\u5bc6\u7801\uff0c\u9700\u533a\u5206\u5927\u5c0f\u5199\u5b57\u6bcd\uff0c\u81f3\u5c11\u516b\u4f4d"
        b.pwd2Input.hint = "\u786e\u8ba4\u5bc6\u7801\uff0c\u9700\u4e0e\u4e0a\u9762\u7684\u5bc6\u7801\u4e00\u81f4"
        b.pwdInput.setOnFocusChangeListener { _, focused ->
            if (focused) b.pwdInput.announceForAccessibility("\u5bc6\u7801\u9700\u533a\u5206\u5927\u5c0f\u5199\u5b57\u6bcd\uff0c\u81f3\u5c11\u516b\u4f4d")
        }
        b.pwd2Input.setOnFocusChangeListener { _, focused ->
            if (focused) b.pwd2Input.announceForAccessibility("\u786e\u8ba4\u5bc6\u7801\u9700\u4e0e\u4e0a\u9762\u7684\u5bc6\u7801\u4e00\u81f4")
        }
    }

    override fun onDestroy() {
        // Stops the countdown loop so it no longer writes to the button while the activity is
        // being torn down.
        countdownJob?.cancel()
        super.onDestroy()
    }

    /**
     * The message stays in the tip line after the short toast disappears.
     */
    private fun say(t: String) {
        b.tipText.text = t
        Toast.makeText(this, t, Toast.LENGTH_SHORT).show()
    }

    /**
     * A checked box records consent with source "checkbox" and runs action at once; otherwise
     * agreeing in the dialog ticks the box and runs action, and cancelling closes this screen.
     */
    private fun ensurePolicy(scene: String, action: () -> Unit) {
        if (b.policyCheck.isChecked) {
            PolicyConsent.record(this, scene, "checkbox", true)
            action()
        } else {
            PolicyConsent.askBeforeAuth(this, scene,
                onAgree = { b.policyCheck.isChecked = true; action() },
                onDisagree = { finish() })
        }
    }

    /**
     * An empty field gives "", so callers can check the length without handling null.
     */
    private fun phone(): String = b.phoneInput.text?.toString()?.trim().orEmpty()

    private fun sendCode() {
        val p = phone()
        // Only the length is checked: a 10-character entry is rejected and any 11 characters pass.
        if (p.length != 11) { say("\u624b\u673a\u53f7\u8981 11 \u4f4d"); b.phoneBox.requestFocus(); return }
        // The button is disabled before the launch so repeated taps cannot start a second request
        // while one is in flight.
        b.sendCodeBtn.isEnabled = false
        say("\u6b63\u5728\u53d1\u9001\u9a8c\u8bc1\u7801")
        lifecycleScope.launch {
            try {
                PanApi.sendCode(p, PanSession.deviceId(this@RegisterActivity), "")
                say("\u9a8c\u8bc1\u7801\u53d1\u51fa\u53bb\u4e86")
                startCountdown()
            } catch (e: Exception) {
                // Cancellation is rethrown so that, when the scope ends, the coroutine stops
                // instead of showing an error.
                if (e is CancellationException) throw e
                // The button is re-enabled before the captcha opens; a token retries with the same
                // phone, and cancelling shows the message passed back.
                if (e is PanApi.ApiException && e.code == "need_captcha") {
                    b.sendCodeBtn.isEnabled = true
                    say(e.userMessage)
                    CaptchaRouter.show(this@RegisterActivity, "sms",
                        onOk = { cap -> sendCodeWithCap(p, cap) },
                        onErr = { msg ->
                            say(msg)
                            b.sendCodeBtn.isEnabled = true
                        })
                } else {
                    // Server errors show their own userMessage; any other exception shows a generic
                    // network message.
                    say(if (e is PanApi.ApiException) e.userMessage else "\u53d1\u9001\u5931\u8d25\uff0c\u68c0\u67e5\u7f51\u7edc")
                    b.sendCodeBtn.isEnabled = true
                }
            }
        }
    }

    /**
     * This is the same send with the captcha token, but a second need_captcha here is handled like
     * any other error, with no further captcha round.
     */
    private fun sendCodeWithCap(phone: String, cap: String) {
        b.sendCodeBtn.isEnabled = false
        lifecycleScope.launch {
            try {
                b.tipText.text = "\u6b63\u5728\u53d1\u9001"
                PanApi.sendCode(phone, PanSession.deviceId(this@RegisterActivity), cap)
                say("\u9a8c\u8bc1\u7801\u53d1\u51fa\u53bb\u4e86")
                startCountdown()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "\u53d1\u9001\u5931\u8d25\uff0c\u68c0\u67e5\u7f51\u7edc")
                b.sendCodeBtn.isEnabled = true
            }
        }
    }

    /**
     * Cancelling the previous countdown first keeps two loops from writing to the button text at
     * the same time.
     */
    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = lifecycleScope.launch {
            // Each second the label shows the seconds left, from 60 down to 1. Disabling the
            // button on every pass keeps it off even if a callback re-enabled it in the meantime.
            for (i in 60 downTo 1) {
                b.sendCodeBtn.text = "$i \u79d2"
                b.sendCodeBtn.isEnabled = false
                delay(1000)
            }
            b.sendCodeBtn.text = "\u83b7\u53d6\u9a8c\u8bc1\u7801"
            b.sendCodeBtn.isEnabled = true
        }
    }

    /**
     * Fields are checked in this order: nickname, password length, password match, phone, code.
     * The first failure shows its message, focuses that box and returns. The password is not
     * trimmed, so spaces count toward its length.
     */
    private fun doRegister() {
        val nick = b.nickInput.text?.toString()?.trim().orEmpty()
        val pwd = b.pwdInput.text?.toString().orEmpty()
        val pwd2 = b.pwd2Input.text?.toString().orEmpty()
        val p = phone()
        val code = b.codeInput.text?.toString()?.trim().orEmpty()
        // The invite is uppercased, so "ab12" is sent as "AB12"; it is empty when left blank.
        val invite = b.inviteInput.text?.toString()?.trim()?.uppercase().orEmpty()
        // An empty string from formatError means the nickname passed.
        NickSafety.formatError(nick).let { err -> if (err.isNotEmpty()) { say(err); b.nickBox.requestFocus(); return } }
        // \u5bc6\u7801\u4e0d\u8981\u6c42\u7c7b\u578b\uff0c\u53ea\u7ba1\u957f\u5ea6
        if (pwd.length < 8) { say("\u5bc6\u7801\u8981 8 \u4f4d\u4ee5\u4e0a"); b.pwdBox.requestFocus(); return }
        if (pwd != pwd2) { say("\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u6837"); b.pwd2Box.requestFocus(); return }
        if (p.length != 11) { say("\u624b\u673a\u53f7\u8981 11 \u4f4d"); b.phoneBox.requestFocus(); return }
        // Any four or more characters pass here; checking the code itself is left to the server.
        if (code.length < 4) { say("\u9a8c\u8bc1\u7801\u8fd8\u6ca1\u586b"); b.codeBox.requestFocus(); return }
        b.nickInput.contentDescription = "\u7528\u6237\u540d\u8f93\u5165\u6846\uff0c2\u523020\u4e2a\u5b57\uff0c\u4e0d\u80fd\u7528\u7a7a\u683c\u548c\u7279\u6b8a\u7b26\u53f7"
        submitRegister(nick, pwd, p, code, invite)
    }

    /** warnAck \u4e3a true \u8868\u793a\u7528\u6237\u5df2\u786e\u8ba4\u8d26\u53f7\u540d\u63d0\u9192 */
    private fun submitRegister(nick: String, pwd: String, phone: String, code: String, invite: String, warnAck: Boolean = false, warnedAt: String = "", warnMs: Long = 0L) {
        // Returns early when the activity is going away, which can happen when the warning dialog
        // calls back after the user has left.
        if (isFinishing || isDestroyed) return
        b.regBtn.isEnabled = false
        b.tipText.text = "\u6b63\u5728\u6ce8\u518c"
        lifecycleScope.launch {
            try {
                // warnAck, warnedAt and warnMs are false, "" and 0 on the first attempt; on a
                // resubmit they carry the values from NickSafety.warn.
                val o = PanApi.register(nick, pwd, phone, code, warnAck, warnedAt, warnMs, invite, PanSession.deviceId(this@RegisterActivity))
                // optString returns "" for a missing key, so an incomplete response is saved as
                // empty strings rather than throwing.
                PanSession.save(this@RegisterActivity, o.optString("accId"), o.optString("token"), phone)
                say("\u6ce8\u518c\u597d\u4e86\uff0c\u6b63\u5728\u8fdb\u5165")
                startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                // Finishes this activity and those below it with the same affinity, so Back does
                // not return to registration.
                finishAffinity()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                b.regBtn.isEnabled = true
                // The !warnAck check means a confirmed resubmit that is still rejected falls
                // through to the plain message instead of warning again.
                if (e is PanApi.ApiException && e.code == "nick_sensitive" && !warnAck) {
                    // kind is empty when the error carries no data.
                    val kind = e.data?.optString("kind").orEmpty()
                    NickSafety.warn(this@RegisterActivity, kind, "\u8d26\u53f7\u540d\u53ef\u80fd\u6cc4\u9732\u9690\u79c1", "\u7ee7\u7eed\u4f7f\u7528") { wAt, wMs ->
                        submitRegister(nick, pwd, phone, code, invite, true, wAt, wMs)
                    }
                } else {
                    say(if (e is PanApi.ApiException) e.userMessage else "\u6ce8\u518c\u5931\u8d25\uff0c\u68c0\u67e5\u7f51\u7edc")
                }
            }
        }
    }
}
