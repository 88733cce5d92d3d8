/*
 * Shows a human-verification dialog that loads a challenge, presents it as an audio clip or as an
 * on-screen code behind a countdown, and sends the typed answer back. show() opens the dialog and
 * calls loadChallenge, which clears the shared state (challengeId, challengeType, countdownDone,
 * media, audioFile, countJob) and picks setupAudio or setupCountdown from the "type" field.
 * submit() posts the answer. On success it sets passed before dismissing, then calls onPass with
 * the returned string. Every close goes through the dismiss listener, which stops the timer,
 * deletes the temporary audio and reports onFail unless passed is set.
 */
package com.zalnetor.pan.ui

import android.app.Dialog
import android.graphics.Color
import android.media.MediaPlayer
import android.text.InputType
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

// 无障碍人机验证对话框。
// 题型：语音(WAV base64，听后输入数字) / 倒计时(看屏幕大字，倒计时结束后输入并提交)。
// 全程语音播报 + 大字号。
class AccessibleCaptchaDialog(
    private val activity: AppCompatActivity,
    private val purpose: String,
    private val onPass: (cap: String) -> Unit,
    private val onFail: (msg: String) -> Unit
) {
    private val dialog = Dialog(activity)
    private val root = LinearLayout(activity)
    private val titleView = TextView(activity)
    private val promptView = TextView(activity)
    private val codeView = TextView(activity)
    private val countView = TextView(activity)
    private val input = EditText(activity)
    private val playBtn = Button(activity)
    private val submitBtn = Button(activity)
    private val refreshBtn = Button(activity)
    private val cancelBtn = Button(activity)

    /**
     * An empty id means no challenge is loaded, and submit refuses to send anything until
     * loadChallenge fills it.
     */
    private var challengeId = ""
    private var challengeType = ""
    /**
     * Taken from the server response, where strict forces it to false. A load failure sets it back
     * to true so the user can always retry.
     */
    private var allowRefresh = true
    /**
     * Defaults to true so only countdown challenges hold back submission. setupCountdown clears it
     * until its timer ends.
     */
    private var countdownDone = true
    private var media: MediaPlayer? = null
    private var audioFile: File? = null
    private var countJob: Job? = null
    /**
     * Set only after a successful answer and just before dismiss, so the dismiss listener can tell
     * a pass from a cancel.
     */
    private var passed = false

    /**
     * Converts density-independent units to pixels and truncates, so 22 at density 2.0 gives 44.
     */
    private fun dp(v: Int) = (v * activity.resources.displayMetrics.density).toInt()
    private fun lp() = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Announcements are best-effort, and any exception is swallowed so a speech failure never
     * interrupts the flow.
     */
    private fun say(t: String) {
        try { promptView.announceForAccessibility(t) } catch (_: Throwable) {}
    }

    /**
     * Views are added to root in screen and focus order: title, close, prompt, code, countdown,
     * play, input, submit, refresh.
     */
    init {
        root.orientation = LinearLayout.VERTICAL
        val pad = dp(22)
        root.setPadding(pad, pad, pad, pad)
        root.setBackgroundColor(Color.WHITE)

        titleView.text = "人机验证"
        titleView.textSize = 22f
        titleView.setTextColor(Color.BLACK)
        titleView.gravity = Gravity.CENTER
        root.addView(titleView, lp())

        cancelBtn.text = "关闭验证"
        cancelBtn.textSize = 18f
        cancelBtn.contentDescription = "关闭验证，不想验证可以点这里"
        cancelBtn.setOnClickListener { dialog.dismiss() }
        root.addView(cancelBtn, lp())

        promptView.textSize = 18f
        promptView.setTextColor(Color.BLACK)
        promptView.setPadding(0, dp(12), 0, dp(12))
        root.addView(promptView, lp())

        codeView.textSize = 36f
        codeView.setTextColor(Color.BLACK)
        codeView.gravity = Gravity.CENTER
        codeView.setPadding(0, dp(6), 0, dp(6))
        codeView.visibility = View.GONE
        root.addView(codeView, lp())

        countView.textSize = 18f
        countView.setTextColor(Color.DKGRAY)
        countView.gravity = Gravity.CENTER
        countView.setPadding(0, 0, 0, dp(8))
        root.addView(countView, lp())

        playBtn.text = "播放语音验证码"
        playBtn.textSize = 18f
        playBtn.contentDescription = "播放语音验证码"
        playBtn.setOnClickListener { playAudio() }
        playBtn.visibility = View.GONE
        root.addView(playBtn, lp())

        input.hint = "填 6 位数字"
        input.inputType = InputType.TYPE_CLASS_NUMBER
        input.textSize = 20f
        input.contentDescription = "验证码输入框，填 6 位数字"
        root.addView(input, lp())

        submitBtn.text = "提交验证"
        submitBtn.textSize = 18f
        submitBtn.setOnClickListener { submit() }
        root.addView(submitBtn, lp())

        refreshBtn.text = "换一题"
        refreshBtn.textSize = 18f
        refreshBtn.setOnClickListener {
            if (allowRefresh) loadChallenge() else say("刷新次数太多，完成当前验证就行")
        }
        root.addView(refreshBtn, lp())

        dialog.setContentView(root)
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false)
        // Runs on every close, including after a pass. It cancels the countdown, releases the
        // player and deletes the file so nothing outlives the dialog. onFail fires only while
        // passed is still false.
        dialog.setOnDismissListener {
            countJob?.cancel()
            releaseAudio()
            if (!passed) onFail("已取消人机验证")
        }
    }

    fun show() {
        dialog.show()
        // Makes the window full screen width and as tall as its content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        try { dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) } catch (_: Throwable) {}
        loadChallenge()
    }

    fun dismiss() { try { dialog.dismiss() } catch (_: Throwable) {} }

    /**
     * Clears the previous challenge before the request so stale audio, timers or ids never mix
     * with the new one. Submit stays disabled until a setup method enables it.
     */
    private fun loadChallenge() {
        countJob?.cancel()
        releaseAudio()
        challengeId = ""
        challengeType = ""
        countdownDone = true
        submitBtn.isEnabled = false
        playBtn.visibility = View.GONE
        codeView.visibility = View.GONE
        countView.text = ""
        input.setText("")
        promptView.text = "正在加载验证..."
        say("正在加载人机验证")
        activity.lifecycleScope.launch {
            try {
                val r = PanApi.capChallenge(purpose, PanSession.deviceId(activity), true)
                // The dialog may have been closed during the request, and in that case its views
                // are left untouched.
                if (!dialog.isShowing) return@launch
                challengeId = r.optString("id")
                challengeType = r.optString("type")
                val strict = r.optBoolean("strict", false)
                // A strict challenge never allows refresh. With neither field present, refresh is
                // allowed.
                allowRefresh = !strict && r.optBoolean("allowRefresh", true)
                refreshBtn.visibility = if (allowRefresh) View.VISIBLE else View.GONE
                when (challengeType) {
                    "audio" -> setupAudio(r)
                    "countdown" -> setupCountdown(r)
                    else -> {
                        // 不支持的题型，提示用户换一题
                        promptView.text = "当前验证方式用不了，请点换一题"
                        say("当前验证方式用不了，请点换一题")
                        refreshBtn.visibility = if (allowRefresh) View.VISIBLE else View.GONE
                    }
                }
            } catch (e: Exception) {
                // Rethrown so coroutine cancellation is not shown to the user as a load error.
                if (e is CancellationException) throw e
                if (!dialog.isShowing) return@launch
                val msg = if (e is PanApi.ApiException) e.userMessage else "验证加载失败，检查网络"
                promptView.text = msg
                say(msg)
                // After a load failure, refresh is offered even for strict challenges, since there
                // is no challenge left to answer.
                refreshBtn.visibility = View.VISIBLE
                allowRefresh = true
            }
        }
    }

    private fun setupAudio(r: JSONObject) {
        challengeType = "audio"
        // Audio answers have no waiting period, so submit is enabled at once.
        countdownDone = true
        submitBtn.isEnabled = true
        submitBtn.text = "提交验证"
        val prompt = r.optString("prompt").ifBlank { "请听语音，输入听到的 6 位数字" }
        promptView.text = prompt
        codeView.visibility = View.GONE
        playBtn.visibility = View.VISIBLE
        playBtn.text = "播放语音验证码"
        input.hint = "填听到的 6 位数字"
        input.contentDescription = "验证码输入框，填听到的 6 位数字"
        // Accepts either a data URL or bare base64: "data:audio/wav;base64,XXXX" becomes "XXXX".
        val b64 = r.optString("audio").let { if (it.contains("base64,")) it.substringAfter("base64,") else it }
        try {
            releaseAudio()
            val bytes = Base64.decode(b64, Base64.DEFAULT)
            // Gets a timestamped name in the cache dir. releaseAudio deletes the file on reload or
            // dismiss.
            val f = File(activity.cacheDir, "mt_cap_${System.currentTimeMillis()}.wav")
            f.writeBytes(bytes)
            audioFile = f
            media = MediaPlayer().apply {
                // Held at once, so the catch below releases a player that fails to load.
                media = this
                setDataSource(f.absolutePath)
                // prepare() is synchronous, so the player is ready when playAudio runs below.
                prepare()
                setOnCompletionListener {
                    playBtn.text = "重新播放语音验证码"
                    say("语音播放完了，请输入听到的 6 位数字")
                }
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                setOnErrorListener { _, _, _ ->
                    say("语音播放失败，点播放再试")
                    true
                }
            }
            say(prompt)
            playAudio()
        } catch (e: Exception) {
            releaseAudio()
            promptView.text = "语音加载失败，可以点换一题"
            say("语音加载失败，可以点换一题")
            playBtn.visibility = View.GONE
        }
    }

    private fun playAudio() {
        // Null means no clip has been prepared, whether it is still loading or its load failed.
        val m = media ?: run { say("语音还在加载，稍等一下"); return }
        try {
            // Pausing, seeking to 0 and starting means each press replays the clip from the
            // beginning.
            if (m.isPlaying) { m.pause() }
            m.seekTo(0)
            m.start()
            playBtn.text = "正在播放语音验证码"
            say("正在播放语音验证码")
        } catch (e: Exception) {
            say("语音播放失败，点播放再试")
        }
    }

    private fun setupCountdown(r: JSONObject) {
        challengeType = "countdown"
        val code = r.optString("code")
        // Defaults to 30 and is clamped, so 2 becomes 5 and 300 becomes 120.
        val waitSeconds = r.optInt("wait", 30).coerceIn(5, 120)
        val prompt = r.optString("prompt").ifBlank { "倒计时结束后输入屏幕上的 6 位数字" }
        promptView.text = prompt
        playBtn.visibility = View.GONE
        codeView.visibility = View.VISIBLE
        codeView.text = code
        // Spaces the digits so screen readers read them one at a time: "123456" becomes "1 2 3 4 5
        // 6".
        codeView.contentDescription = "验证码是 ${code.toCharArray().joinToString(" ")}"
        input.hint = "倒计时结束后填上面的数字"
        input.contentDescription = "验证码输入框，填屏幕上的 6 位数字"
        countdownDone = false
        submitBtn.isEnabled = false
        say(prompt + "。" + "验证码是 " + code.toCharArray().joinToString(" "))

        // Cancels any earlier timer so two loops never race to enable submit.
        countJob?.cancel()
        countJob = activity.lifecycleScope.launch {
            var left = waitSeconds
            // Ticks once a second and stops early if the dialog closes. A wait of 5 shows 5, 4, 3,
            // 2, 1 and then finishes.
            while (left > 0 && dialog.isShowing) {
                countView.text = "还请等待 $left 秒"
                delay(1000)
                left--
            }
            // Exits early if the dialog was closed during the countdown, leaving its views and
            // state untouched.
            if (!dialog.isShowing) return@launch
            countdownDone = true
            countView.text = "倒计时结束，可以提交"
            submitBtn.isEnabled = true
            say("倒计时结束，现在可以输入验证码并提交")
        }
    }

    private fun submit() {
        if (challengeId.isEmpty()) { say("验证还没加载好，稍等一下"); return }
        // Repeats the disabled-button rule, so an early tap cannot slip a countdown answer
        // through.
        if (challengeType == "countdown" && !countdownDone) {
            say("倒计时还没结束，再等一会儿")
            return
        }
        val ans = input.text?.toString()?.trim().orEmpty()
        // Checks only for a minimum of four characters, not six. Shorter input is refused locally
        // without a request.
        if (ans.length < 4) { say("验证码还没填完整"); input.requestFocus(); return }
        // Disabled while the request runs to prevent duplicate submissions.
        submitBtn.isEnabled = false
        promptView.text = "正在校验"
        activity.lifecycleScope.launch {
            try {
                val cap = PanApi.capAnswer(challengeId, ans)
                if (!dialog.isShowing) return@launch
                // passed is set before dismiss so the listener skips onFail. onPass then runs with
                // the dialog already closed.
                passed = true
                dialog.dismiss()
                onPass(cap)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (!dialog.isShowing) return@launch
                val msg = if (e is PanApi.ApiException) e.userMessage else "验证没通过，再试一次"
                promptView.text = msg
                say(msg)
                // On a wrong answer the same challenge stays. The input is cleared, and submit
                // comes back unless a countdown is still running.
                input.setText("")
                input.requestFocus()
                submitBtn.isEnabled = !(challengeType == "countdown" && !countdownDone)
            }
        }
    }

    /**
     * Nulls both references after releasing them, so repeated calls do nothing further.
     */
    private fun releaseAudio() {
        try { media?.release() } catch (_: Throwable) {}
        media = null
        try { audioFile?.delete() } catch (_: Throwable) {}
        audioFile = null
    }
}
