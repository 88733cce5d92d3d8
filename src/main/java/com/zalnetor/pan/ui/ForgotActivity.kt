/*
 * Runs a three-step password reset screen: look up an account to learn which channels can receive
 * a code, send a code over the chosen channel, then submit the code with a new password. Each step
 * launches a lifecycleScope coroutine that calls PanApi. It disables its own button while waiting
 * and re-enables it on failure. The ways list from step one decides which radio buttons are
 * enabled. by() reads the checked radio at send and reset time. A single countdown job locks the
 * send button for 60 seconds after a successful send.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityForgotBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.util.concurrent.CancellationException

/**
 * 忘记密码：三步
 * 1. 填账号 → 查号返回可用渠道（手机/邮箱）
 * 2. 选渠道 → 发验证码
 * 3. 验证码 + 新密码 + 确认 → 重设
 */
class ForgotActivity : AppCompatActivity() {

    lateinit var binding: ActivityForgotBinding
    /**
     * Holds the running lock timer so a later send replaces it instead of starting a second loop;
     * cancelled in onDestroy.
     */
    private var countdown: Job? = null

    /**
     * Filled by lookUpAccount from the response's "ways" array; empty until a lookup succeeds.
     */
    var ways: List<String> = emptyList()   // ["phone","mail"]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tipText.text = "第一步，填账号，点下一步"

        binding.nextBtn.setOnClickListener { lookUpAccount() }
        binding.sendBtn.setOnClickListener { sendCode() }
        binding.resetBtn.setOnClickListener { resetPwd() }
        // Also fires on the programmatic check() in lookUpAccount, so lookUpAccount sets its own tip
        // afterwards to override this one.
        binding.wayGroup.setOnCheckedChangeListener { _, _ -> refreshWay() }
    }

    override fun onDestroy() {
        countdown?.cancel()
        super.onDestroy()
    }

    /**
     * Null text becomes "", and whitespace-only input trims to "", so it fails every isEmpty
     * check.
     */
    private fun account(): String = binding.accountInput.text?.toString()?.trim().orEmpty()

    /** 当前选的渠道 */
    fun by(): String = if (binding.rbPhone.isChecked) "phone" else "mail"

    /** 第一步：查号，显示可用渠道 */
    private fun lookUpAccount() {
        val account = account()
        if (account.isEmpty()) {
            say("账号要先填")
            binding.accountInput.requestFocus()
            return
        }
        binding.nextBtn.isEnabled = false
        binding.tipText.text = "正在查这个账号"
        lifecycleScope.launch {
            try {
                val r = PanApi.forgotStart(account)
                // A missing "ways" array counts as empty and leads to the no-channel branch below.
                val arr = r.optJSONArray("ways") ?: JSONArray()
                val list = mutableListOf<String>()
                for (i in 0 until arr.length()) list.add(arr.optString(i))
                ways = list

                // 按可用渠道显示单选
                binding.rbPhone.isEnabled = ways.contains("phone")
                binding.rbMail.isEnabled = ways.contains("mail")
                binding.rbPhone.text = if (ways.contains("phone"))
                    "用绑定手机收验证码（${r.optString("phone")}）" else "没绑手机"
                binding.rbMail.text = if (ways.contains("mail"))
                    "用绑定邮箱收验证码（${r.optString("mail")}）" else "没绑邮箱"

                // The radio group and code row stay hidden here; only the next button comes back
                // so another account can be tried.
                if (ways.isEmpty()) {
                    say("这个账号没有能收验证码的手机或邮箱，只能用原密码登录")
                    binding.nextBtn.isEnabled = true
                    return@launch
                }

                binding.wayGroup.visibility = android.view.View.VISIBLE
                binding.codeRow.visibility = android.view.View.VISIBLE
                // 有手机先选手机，否则选邮箱
                binding.wayGroup.check(
                    if (ways.contains("phone")) binding.rbPhone.id else binding.rbMail.id
                )
                binding.tipText.text = "第二步，选一种收码方式，点获取验证码"
                say("账号找到了，选一种方式收验证码")
                binding.nextBtn.isEnabled = true
            } catch (e: Exception) {
                // Rethrown so a scope cancelled on destroy is not reported as a network error.
                if (e is CancellationException) throw e
                // API errors show their userMessage text; any other exception shows a generic network
                // hint.
                say(if (e is PanApi.ApiException) e.userMessage else "查不到，检查网络")
                binding.nextBtn.isEnabled = true
            }
        }
    }

    private fun refreshWay() {
        binding.tipText.text = if (binding.rbPhone.isChecked)
            "验证码会发到绑定的手机" else "验证码会发到绑定的邮箱"
    }

    /** 第二步：发验证码 */
    private fun sendCode() {
        val account = account()
        if (account.isEmpty()) { say("账号要先填"); return }
        binding.sendBtn.isEnabled = false
        binding.tipText.text = "正在发验证码"
        lifecycleScope.launch {
            try {
                val r = PanApi.forgotSend(account, by())
                // Reads the field named after the selected channel, e.g. with "mail" checked it
                // shows r["mail"].
                val to = r.optString(if (by() == "phone") "phone" else "mail")
                say("验证码已发到 $to，收到后填下面，再填两次新密码")
                // On success sendBtn stays disabled; only the countdown re-enables it.
                startCountdown()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "发不出去，检查网络")
                binding.sendBtn.isEnabled = true
            }
        }
    }

    fun startCountdown() {
        countdown?.cancel()
        countdown = lifecycleScope.launch {
            var left = 60
            while (left > 0) {
                binding.sendBtn.text = "${left} 秒"
                // Set on every tick, so the button stays locked for the whole run.
                binding.sendBtn.isEnabled = false
                // Sixty one-second ticks: the label shows 60 down to 1 before the button is
                // restored.
                delay(1000)
                left--
            }
            binding.sendBtn.text = "获取验证码"
            binding.sendBtn.isEnabled = true
        }
    }

    /** 第三步：重设 */
    private fun resetPwd() {
        val account = account()
        val code = binding.codeInput.text?.toString()?.trim().orEmpty()
        val pwd = binding.pwdInput.text?.toString().orEmpty()
        val pwd2 = binding.pwd2Input.text?.toString().orEmpty()

        if (account.isEmpty()) { say("账号要先填"); return }
        // Code needs at least 4 characters after trimming, e.g. "123" is rejected and "1234"
        // passes.
        if (code.length < 4) { say("验证码还没填"); binding.codeInput.requestFocus(); return }
        // Passwords are not trimmed, so spaces count toward the 8 characters and must match
        // exactly.
        if (pwd.length < 8) { say("密码至少 8 位"); binding.pwdInput.requestFocus(); return }
        if (pwd != pwd2) { say("两次填的密码不一样"); binding.pwd2Input.requestFocus(); return }

        binding.resetBtn.isEnabled = false
        binding.tipText.text = "正在重设密码"
        lifecycleScope.launch {
            try {
                // The channel is whatever is checked at submit time, sent with this device's id
                // from PanSession.
                PanApi.forgotReset(
                    account,
                    by(),
                    code,
                    pwd,
                    PanSession.deviceId(this@ForgotActivity)
                )
                say("密码改好了，用新密码登录")
                finish()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "没改成，检查网络")
                binding.resetBtn.isEnabled = true
            }
        }
    }

    /**
     * Every message also replaces the tip text, so the latest result stays on screen after the
     * toast fades.
     */
    fun say(t: String) {
        binding.tipText.text = t
        Toast.makeText(this, t, Toast.LENGTH_SHORT).show()
    }
}
