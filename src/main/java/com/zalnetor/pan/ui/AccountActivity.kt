/*
 * Shows and edits the signed-in account: three coroutines on lifecycleScope load settings, storage
 * and balance info, and recent orders, each writing its own views. The load results fill the nick,
 * phone, mail, hasPwd, needRelogin, sysId and punish fields, and render() copies those fields into
 * the binding. Every edit is a chain of dialogs: an optional identity check (password, SMS after a
 * captcha, or mail code), then a PanApi call, then the changed field is updated and render() runs
 * again. The same fields also decide which verification options are offered and which dialog a row
 * opens. The account id and token are read from PanSession again on each call.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityAccountBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 账号设置页 —— 纵向列表，每项一行过去。
 */
class AccountActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or coroutine can touch it; every other method
     * assumes it is set.
     */
    private lateinit var b: ActivityAccountBinding
    /**
     * Account fields start empty and stay so until load() succeeds, so rows clicked earlier see
     * blank values (for example, the mail row then opens the bind dialog).
     */
    private var nick = ""
    private var phone = ""
    internal var mail = ""
    /**
     * Written by both load() and loadSysId(), which race; whichever finishes later with a
     * non-blank value wins.
     */
    private var sysId = ""
    /**
     * Decides whether changePwd shows the first-time set dialog or the change dialog, and whether
     * askVerify offers the password option.
     */
    internal var hasPwd = false
    /**
     * Server flag; when set, the phone row shows a re-login hint instead of "未绑定", and load()
     * shows a toast.
     */
    private var needRelogin = false
    /**
     * Raw punish object from accSettings; null means no punishment and renderPunish hides the row.
     */
    private var punish: JSONObject? = null

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(b.root)

        b.nickRow.setOnClickListener { editNick() }
        b.phoneRow.setOnClickListener { changePhone() }
        b.pwdRow.setOnClickListener { changePwd() }
        b.forgotRow.setOnClickListener { startActivity(Intent(this, ForgotActivity::class.java)) }
        // Both the row and its action button go through the same branch, so an account with no
        // mail binds one, and an account that has one gets the change/unbind menu.
        b.mailRow.setOnClickListener { if (mail.isBlank()) bindMail() else askMailAction() }
        b.mailAction.setOnClickListener { if (mail.isBlank()) bindMail() else askMailAction() }
        b.deleteBtn.setOnClickListener { confirmDelete() }
        b.sysIdRow.setOnClickListener {
            if (sysId.isNotBlank()) {
                // Splitting on "" yields empty strings at both ends, so "AB12" joins to " A B 1 2
                // " and trim gives "A B 1 2", one character at a time for reading aloud.
                say("账号 ID 是 ${sysId.split("").joinToString(" ").trim()}，改不了")
            }
        }
        // 余额一排：点账号余额进充值
        b.balanceValue.setOnClickListener {
            // The "mode" extra picks the balance view in ReportActivity.
            startActivity(Intent(this, ReportActivity::class.java)
                .putExtra("mode", "balance"))
        }

        // The three loads run at the same time and do not wait for each other; a failure in one
        // leaves the others' views intact.
        load()
        loadSysId()
        loadOrders()
    }

    /** 字节 → "1.33GB" 这种读法（<1G 一位小数，≥1G 两位）。*/
    private fun fmtBytes(v: Long): String {
        // Any negative size is shown as unlimited, for example a negative quota.
        if (v < 0) return "不限"
        // Uses 1024-based units; 1.5 × 1024³ bytes gives gb = 1.5 and "1.50GB", and 512 × 1024²
        // bytes gives gb = 0.5, which falls through to "512.0MB".
        val gb = v / 1024.0 / 1024.0 / 1024.0
        return when {
            gb >= 1024 -> String.format(Locale.CHINA, "%.2fTB", gb / 1024)
            gb >= 1 -> String.format(Locale.CHINA, "%.2fGB", gb)
            // The threshold 1/1024 GB equals 1 MB; anything smaller, zero included, is printed in
            // KB, so 0 becomes "0.0KB".
            gb >= 1.0 / 1024 -> String.format(Locale.CHINA, "%.1fMB", gb * 1024)
            else -> String.format(Locale.CHINA, "%.1fKB", gb * 1024 * 1024)
        }
    }

    /** 订单记录 —— 只读最近 10 条，每条：时间 套餐 金额 状态。*/
    private fun loadOrders() = lifecycleScope.launch {
        // Any failure, including a missing items array in a reply that did arrive, ends in one of
        // the two fixed texts and never a toast.
        try {
            val d = PanApi.orderMine(acc(), tok())
            val items = d.optJSONArray("items")
            if (items == null || items.length() == 0) {
                b.orderText.text = "订单记录：还没有订单"
                return@launch
            }
            val sb = StringBuilder("订单记录")
            // Caps the list at 10 rows; entries that are not objects are skipped but still count
            // toward the 10.
            for (i in 0 until minOf(items.length(), 10)) {
                val o = items.optJSONObject(i) ?: continue
                val status = o.optString("status")
                val by = o.optString("by")
                val type = o.optString("type")
                // Order matters: a finished top-up (type balance) is checked before a purchase
                // paid from balance (by balance), and any status other than "done" shows as
                // waiting.
                val sText = when {
                    status == "done" && type == "balance" -> "余额已到账"
                    status == "done" && by == "balance" -> "余额支付，已开通"
                    status == "done" -> "已开通"
                    else -> "等核对"
                }
                sb.append("\n")
                    .append(o.optString("created")).append("　")
                    .append(o.optString("pack")).append("　")
                    .append(String.format(Locale.CHINA, "%.2f", o.optDouble("amount", 0.0)))
                    .append(" 元").append("　").append(sText)
            }
            b.orderText.text = sb.toString()
        } catch (e: Exception) {
            // Cancellation is rethrown so that a coroutine stopped with the activity ends normally
            // instead of showing an error text; the same pattern repeats in every launch below.
            if (e is kotlinx.coroutines.CancellationException) throw e
            b.orderText.text = "订单记录暂时取不到"
        }
    }

    private fun loadSysId() = lifecycleScope.launch {
        try {
            // Failures are swallowed with no message, so the sysId row keeps "读取中…" and the quota
            // and balance views keep their layout defaults.
            val d = PanApi.panInfo(acc(), tok())
            // renderSysId runs right away, so the id can appear before load() has finished.
            sysId = d.optString("sysId"); renderSysId()
            // 权益到期 + 存储空间 + 账户余额
            val vipEnd = d.optLong("vipEnd", 0)
            val now = System.currentTimeMillis() / 1000
            // Any leftover part of a day counts as a whole day: with 1.5 days left, 129600 / 86400
            // = 1, plus 1 gives 2; an expired or missing vipEnd gives 0.
            val days = if (vipEnd > now) (vipEnd - now) / 86400 + 1 else 0
            val vipText = if (vipEnd > now) "权益到期：${fmtUntil(vipEnd)}（还剩 $days 天）"
                          else "权益到期：未开通体验或扩容权益"
            val used = d.optLong("usedBytes", 0); val quota = d.optLong("quotaBytes", 0)
            val storageText = "存储空间：已用 ${fmtBytes(used)}，共 ${fmtBytes(quota)}，" +
                "剩余 ${fmtBytes(if (quota < 0) quota else maxOf(0, quota - used))}"
            b.vipValue.text = "$vipText\n$storageText"
            // A missing balance shows as 0.00.
            val bal = d.optDouble("balance", 0.0)
            b.balanceValue.text = "账户余额：${String.format(Locale.CHINA, "%.2f", bal)} 元　点这里去充值"
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
        }
    }

    /**
     * A blank id shows the loading text; otherwise the spoken description spaces the id out
     * character by character, dropping the empty ends that split("") produces.
     */
    private fun renderSysId() {
        b.sysIdValue.text = if (sysId.isBlank()) "读取中…" else sysId
        b.sysIdValue.contentDescription =
            if (sysId.isBlank()) "账号 ID 读取中"
            else "账号 ID " + sysId.split("").filter { it.isNotBlank() }.joinToString(" ")
    }

    // 秒级时间戳 → 日期时间
    private fun fmtUntil(sec: Long): String {
        // Zero or a negative time gives an empty string, so a temp or limit level with no until
        // ends in a bare label.
        if (sec <= 0) return ""
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(sec * 1000))
    }

    // 处罚说明 —— 按 level 分四种，其他 level 按正常显示
    private fun renderPunish() {
        // Copied to a local so the null check and the reads below see one value.
        val p = punish
        if (p == null || p == JSONObject.NULL) {
            b.punishValue.visibility = android.view.View.GONE
            b.punishValue.text = "账号状态：正常"
            return
        }
        val level = p.optString("level")
        val until = p.optLong("until", 0)
        val reason = p.optString("reason")
        val tail = if (reason.isNotBlank()) "，原因：$reason" else ""
        // An unknown level still makes the row visible, showing the normal-status text.
        val text = when (level) {
            "perm" -> "账号状态：永久封禁" + tail
            "temp" -> "账号状态：封禁至 ${fmtUntil(until)}" + tail
            "limit" -> {
                val feats = p.optJSONArray("features")
                val names = mutableListOf<String>()
                // Only "upload" and "share" get names; other feature codes are ignored, and if
                // none are recognised the text falls back to "部分功能".
                if (feats != null) for (i in 0 until feats.length()) when (feats.optString(i)) {
                    "upload" -> names += "上传文件"
                    "share" -> names += "分享传播"
                }
                val list = names.joinToString("、").ifBlank { "部分功能" }
                "账号限制：限制${list}，解除时间：${fmtUntil(until)}" + tail
            }
            "warn" -> "账号警告" + (if (until > 0) "，有效期至 ${fmtUntil(until)}" else "") + tail
            else -> "账号状态：正常"
        }
        // The spoken description is set to the same text so screen readers read the whole status.
        b.punishValue.visibility = android.view.View.VISIBLE
        b.punishValue.text = text
        b.punishValue.contentDescription = text
    }

    /**
     * Short toast; used for every result and error message in this activity.
     */
    internal fun say(t: String) = Toast.makeText(this, t, Toast.LENGTH_SHORT).show()
    internal fun acc() = PanSession.accId(this)
    internal fun tok() = PanSession.token(this)

    // ------------------------- 读 -------------------------

    private fun load() = lifecycleScope.launch {
        // On success every field is overwritten from the reply; a missing key becomes "" or false.
        try {
            val d = PanApi.accSettings(acc(), tok())
            nick = d.optString("nick")
            phone = d.optString("phone")
            mail = d.optString("mail")
            hasPwd = d.optBoolean("hasPwd")
            needRelogin = d.optBoolean("needRelogin")
            // A blank sysId here does not erase one that loadSysId already set.
            d.optString("sysId").takeIf { it.isNotBlank() }?.let { sysId = it }
            punish = d.optJSONObject("punish")
            render()
            if (needRelogin) say("这台账号是老版本登录的，手机号没记全，退出重新登录一次就好了")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            // Server errors show their own userMessage; anything else is treated as a network
            // problem.
            say(if (e is PanApi.ApiException) e.userMessage else "资料取不到，检查网络")
        }
    }

    /**
     * Reads only the fields, so it can be called after any single field changes; it also refreshes
     * the id and punish rows.
     */
    internal fun render() {
        b.accHead.text = (if (nick.isBlank()) "账号" else nick) +
            (if (phone.isBlank()) "" else " · $phone")
        // 立即落字段
        b.nickValue.text = nick
        // A missing phone is shown as "重新登录后显示" only when needRelogin is set, otherwise as "未绑定".
        b.phoneValue.text = when {
            phone.isNotBlank() -> phone
            needRelogin -> "重新登录后显示"
            else -> "未绑定"
        }
        b.pwdValue.text = if (hasPwd) "已设置，点击修改" else "未设置，点击设置"
        b.mailValue.text = if (mail.isNotBlank()) mail else "未绑定"
        b.mailAction.text = if (mail.isBlank()) "绑定" else "管理"

        b.nickValue.contentDescription = "账号名 $nick"
        b.pwdValue.contentDescription = if (hasPwd) "已设置密码" else "还没设置密码"
        // The sysId and punish rows are refreshed each time with the rest of the fields.
        renderSysId(); renderPunish()
    }

    // ------------------------- 改昵称 -------------------------

    private fun editNick() {
        // The box always starts empty instead of holding the current nick.
        val edit = EditText(this).apply {
            setText(""); inputType = InputType.TYPE_CLASS_TEXT
            hint = "请输入昵称"
            contentDescription = "新昵称输入框，请输入昵称"
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("改账号名")
            .setMessage("请输入昵称。账号名每年只能修改一次，不能用空格或特殊符号；不要用手机号、身份证号、银行卡号或真实姓名。")
            .setView(edit)
            .setPositiveButton("保存") { _, _ ->
                val v = edit.text.toString().trim()
                // Input is trimmed first, so whitespace alone counts as empty.
                if (v.isEmpty()) { say("昵称不能空着"); return@setPositiveButton }
                // 先在本地检查格式
                val localErr = NickSafety.formatError(v)
                // NickSafety.formatError returns an empty string when it finds no format problem;
                // any other text is shown and nothing is sent.
                if (localErr.isNotEmpty()) { say(localErr); return@setPositiveButton }
                submitNick(v)
            }
            .setNegativeButton("取消", null).show()
    }

    /** 扔去服务端（敏感词规则 + 隐私警告二次提交）。*/
    internal fun submitNick(
        v: String,
        warnAck: Boolean = false,
        warnedAt: String = "",
        warnMs: Long = 0
    ): kotlinx.coroutines.Job = lifecycleScope.launch {
        try {
            // warnAck, warnedAt and warnMs keep their defaults on the first try and are only
            // filled on the resend after the warning.
            val d = PanApi.accNick(acc(), tok(), v, warnAck, warnedAt, warnMs)
            nick = d.optString("nick"); render(); say("改好了")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            // Only a first attempt can open the warning; once warnAck is true, a second
            // "nick_sensitive" falls through to the plain toast, so the retry cannot loop.
            if (e is PanApi.ApiException && e.code == "nick_sensitive" && !warnAck) {
                // 违禁词 / PII：弹窗警告，确认后带 ack 再提
                val kind = e.data?.optString("kind") ?: ""
                // The callback passes the warning's time values back unchanged, and the same nick
                // is resent with warnAck set.
                NickSafety.warn(this@AccountActivity, kind,
                    "账号名可能泄露隐私", "继续修改"
                ) { warnedAtStr, warnMsVal ->
                    submitNick(v, warnAck = true, warnedAt = warnedAtStr, warnMs = warnMsVal)
                }
                return@launch
            }
            say(if (e is PanApi.ApiException) e.userMessage else "没改成，稍后再试")
        }
    }

    // ------------------------- 改密码（需短信验证）-------------------------

    private fun changePwd() {
        // A first-time set sends by "code" with an empty old password and then marks hasPwd; the
        // change path below sends by "pwd" with the old one, and both need an SMS code.
        if (!hasPwd) {
            // 首次设置也要收一条短信验证码
            val edit = pwdField("新密码，8 到 32 位", "新密码")
            MaterialAlertDialogBuilder(this)
                .setTitle("设置登录密码")
                .setMessage("首次设置要用绑定手机收一条验证码。设好以后，登录、换手机、改密码都能用密码。")
                .setView(edit)
                .setPositiveButton("下一步") { _, _ ->
                    val pw = edit.text.toString()
                    if (pw.length < 8) { say("密码至少 8 位"); return@setPositiveButton }
                    // The SMS step runs only after the length check passes; the dialog closes
                    // either way.
                    sendSmsThen("设置密码", AccountActivityChangePwd(this, pw))
                }
                .setNegativeButton("取消", null).show()
            return
        }
        // Three stacked password boxes; pwdField sets the password input type and theme colours.
        val old = pwdField("现在的密码", "现在的密码")
        val new1 = pwdField("新密码，8 到 32 位", "新密码")
        val new2 = pwdField("再填一次新密码", "再填一次新密码")
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL
            addView(old); addView(new1); addView(new2) }
        MaterialAlertDialogBuilder(this)
            .setTitle("修改密码")
            .setMessage("要先验原密码，再收一条手机验证码。忘了原密码就点下面的找回密码。")
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                val o = old.text.toString(); val n1 = new1.text.toString(); val n2 = new2.text.toString()
                if (o.isBlank()) { say("原密码还没填"); return@setPositiveButton }
                if (n1.length < 8) { say("新密码至少 8 位"); return@setPositiveButton }
                if (n1 != n2) { say("两次新密码不一样"); return@setPositiveButton }
                // The new password goes out only after the old one is non-blank, the new one has
                // at least 8 characters, and both copies match.
                sendSmsThen("修改密码") { code -> setPwdWithVerify(n1, "pwd", o, code) }
            }
            .setNeutralButton("忘记密码") { _, _ ->
                startActivity(Intent(this, ForgotActivity::class.java))
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * TYPE_TEXT_VARIATION_PASSWORD takes effect only together with TYPE_CLASS_TEXT, hence the or.
     */
    private fun pwdField(hint: String, desc: String) = EditText(this).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        this.hint = hint; contentDescription = desc
        setTextColor(ContextCompat.getColor(context, R.color.text_main))
        setHintTextColor(ContextCompat.getColor(context, R.color.text_sub))
    }

    /**
     * The by argument says which proof goes with it: "sms" with an empty pw, or "pwd" with the old
     * password; code is the SMS code in both cases.
     */
    private fun setPwdWithVerify(newPwd: String, by: String, pw: String, code: String) = lifecycleScope.launch {
        try {
            PanApi.accPwdSet(acc(), tok(), newPwd, by, pw, code)
            say("密码改好了")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            say(if (e is PanApi.ApiException) e.userMessage else "没改成，稍后再试")
        }
    }

    // ------------------------- 验证本人：过一遍验证再改密/改绑 -------------------------

    /** 弹出验证路子：有密码先列密码，再短信，绑了邮箱再加邮箱；只有短信就直接走短信。callback(by, pw, code) */
    private fun askVerify(title: String, onOk: (by: String, pw: String, code: String) -> Unit) {
        // The SMS option is always added, so the list holds 1 to 3 entries depending on hasPwd and
        // mail.
        val opts = mutableListOf<String>()
        if (hasPwd) opts += "用密码验证"
        opts += "用短信验证码验证"
        if (mail.isNotBlank()) opts += "用邮箱验证码验证"
        // With no password and no mail, SMS is the only choice, so the picker is skipped and the
        // captcha starts right away.
        if (opts.size == 1 && opts[0].startsWith("用短信")) {
            sendSmsThen(title) { code -> onOk("sms", "", code) }
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("$title：先验证是本人")
            .setItems(opts.toTypedArray()) { _, i ->
                when {
                    // Options are matched by their text prefix, so the three labels must keep
                    // their different openings.
                    opts[i].startsWith("用密码") -> {
                        val e = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD; hint = "输入登录密码"; contentDescription = "登录密码" }
                        MaterialAlertDialogBuilder(this).setTitle("输入密码").setView(e)
                            .setPositiveButton("确定") { _, _ ->
                                val pw = e.text.toString()
                                if (pw.isBlank()) { say("密码还没填"); return@setPositiveButton }
                                onOk("pwd", pw, "")
                            }.setNegativeButton("取消", null).show()
                    }
                    opts[i].startsWith("用短信") -> sendSmsThen(title) { code -> onOk("sms", "", code) }
                    else -> sendMailThen(title) { code -> onOk("mail", "", code) }
                }
            }.setNegativeButton("取消", null).show()
    }

    /** 发邮箱验证码，弹框收。成功回调 onCode(code)。*/
    private fun sendMailThen(title: String, onCode: (String) -> Unit) = lifecycleScope.launch {
        // The server reply gives the mail address the code went to, and the toast and dialog show
        // that address.
        try {
            val d = PanApi.accMailCode(acc(), tok())
            val mailAddr = d.optString("mail")
            say("验证码已发到 $mailAddr")
            val e = EditText(this@AccountActivity).apply {
                inputType = InputType.TYPE_CLASS_NUMBER; hint = "邮箱里收到的 6 位码"; contentDescription = "邮箱验证码"
            }
            MaterialAlertDialogBuilder(this@AccountActivity)
                .setTitle("$title：填邮箱验证码")
                .setMessage("验证码发到 $mailAddr，十分钟内有效")
                .setView(e)
                .setPositiveButton("确定") { _, _ ->
                    val code = e.text.toString().trim()
                    // Only checks for at least 4 characters; the server judges whether the code is
                    // right.
                    if (code.length < 4) { say("验证码还没填"); return@setPositiveButton }
                    onCode(code)
                }.setNegativeButton("取消", null).show()
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            say(if (e is PanApi.ApiException) e.userMessage else "邮件没发出去，稍后再试")
        }
    }

    /** 发短信验证码（先人机），弹框收码，成功回调 onCode(code) */
    private fun sendSmsThen(title: String, onCode: (String) -> Unit) {
        // Nothing is sent until the captcha passes; the cap token from onOk goes with the SMS
        // request.
        say("先完成人机验证")
        // Captcha errors come back as text through onErr and are shown as a toast.
        CaptchaRouter.show(this, "sms",
            onOk = { cap ->
                lifecycleScope.launch {
                    try {
                        // The phone number shown comes from the server reply, not from the local
                        // phone field.
                        val d = PanApi.accSmsCode(acc(), tok(), cap)
                        val p = d.optString("phone")
                        say("验证码已发到 $p")
                        val e = EditText(this@AccountActivity).apply {
                            inputType = InputType.TYPE_CLASS_NUMBER; hint = "手机收到的 6 位码"; contentDescription = "短信验证码"
                        }
                        MaterialAlertDialogBuilder(this@AccountActivity)
                            .setTitle("$title：填短信验证码")
                            .setMessage("验证码发到 $p，十分钟内有效")
                            .setView(e)
                            .setPositiveButton("确定") { _, _ ->
                                val code = e.text.toString().trim()
                                // Codes shorter than 4 characters stop here and onCode is not
                                // called.
                                if (code.length < 4) { say("验证码还没填"); return@setPositiveButton }
                                onCode(code)
                            }.setNegativeButton("取消", null).show()
                    } catch (ex: Exception) {
                        if (ex is kotlinx.coroutines.CancellationException) throw ex
                        say(if (ex is PanApi.ApiException) ex.userMessage else "验证码没发出去，稍后再试")
                    }
                }
            },
            onErr = { say(it) }
        )
    }

    // ------------------------- 换绑手机 -------------------------

    private fun changePhone() = askVerify("换绑手机") { by, pw, code ->
        lifecycleScope.launch {
            // The identity check gives back a ticket; a blank ticket stops the flow before a new
            // number is asked for.
            try {
                val d = PanApi.accPhoneNew(acc(), tok(), by, pw, code)
                val ticket = d.optString("ticket")
                // A blank ticket counts as a failed check even though no error was thrown.
                if (ticket.isBlank()) { say("没验证上，重来一次"); return@launch }
                askNewPhone(ticket)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "没验证上，稍后再试")
            }
        }
    }

    /**
     * The ticket from changePhone is sent on both later calls, the new-number code and the final
     * switch.
     */
    internal fun askNewPhone(ticket: String) {
        val e = EditText(this).apply { inputType = InputType.TYPE_CLASS_PHONE; hint = "新的手机号"; contentDescription = "新的手机号" }
        MaterialAlertDialogBuilder(this)
            .setTitle("填新的手机号")
            .setMessage("换好以后，登录和收验证码都用新号，旧号立刻不能用。")
            .setView(e)
            .setPositiveButton("发验证码") { _, _ ->
                val newPhone = e.text.toString().trim()
                // 新号收码
                lifecycleScope.launch {
                    try {
                        // The new number is sent as typed after trimming, with no format check on
                        // the client.
                        val d = PanApi.accPhoneCode(acc(), tok(), ticket, newPhone)
                        val p = d.optString("phone")
                        say("验证码已发到 $p")
                        val c = EditText(this@AccountActivity).apply { inputType = InputType.TYPE_CLASS_NUMBER; hint = "新号收到的 6 位码"; contentDescription = "短信验证码" }
                        MaterialAlertDialogBuilder(this@AccountActivity)
                            .setTitle("确认换绑").setView(c)
                            .setPositiveButton("确定") { _, _ ->
                                val code = c.text.toString().trim()
                                if (code.length < 4) { say("验证码还没填"); return@setPositiveButton }
                                // The ticket, new number and code are passed on unchanged to the
                                // final call.
                                doPhoneDone(ticket, newPhone, code)
                            }.setNegativeButton("取消", null).show()
                    } catch (ex: Exception) {
                        if (ex is kotlinx.coroutines.CancellationException) throw ex
                        say(if (ex is PanApi.ApiException) ex.userMessage else "验证码没发出去，稍后再试")
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * The phone field takes the number the server returns, not the typed one.
     */
    internal fun doPhoneDone(ticket: String, newPhone: String, code: String) = lifecycleScope.launch {
        try {
            val d = PanApi.accPhoneDone(acc(), tok(), ticket, newPhone, code)
            // render() refreshes the header and phone row with the new number.
            phone = d.optString("phone"); render(); say("换好了，以后用新号登录")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            say(if (e is PanApi.ApiException) e.userMessage else "没换成功，稍后再试")
        }
    }

    // ------------------------- 绑/换/解绑邮箱 -------------------------

    private fun askMailAction() {
        // Index 0 changes the mail address (bindMail) and index 1 unbinds it, matching the array
        // order.
        MaterialAlertDialogBuilder(this)
            .setTitle(mail)
            .setItems(arrayOf("更换邮箱", "解绑邮箱")) { _, i ->
                if (i == 0) bindMail() else unbindMail()
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Binding and changing share this dialog; only the title depends on whether a mail is already
     * bound.
     */
    private fun bindMail() {
        val e = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; hint = "比如 name@qq.com"; contentDescription = "邮箱地址"
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(if (mail.isBlank()) "绑定邮箱" else "更换邮箱")
            .setMessage("邮箱用来找回账号、收安全提醒，不对外显示。")
            .setView(e)
            .setPositiveButton("发验证码") { _, _ ->
                val newMail = e.text.toString().trim()
                lifecycleScope.launch {
                    try {
                        // The address is sent to the server here; doMailBind later sends only the
                        // code.
                        PanApi.accMailBindCode(acc(), tok(), newMail)
                        say("验证码已发到 $newMail")
                        val c = EditText(this@AccountActivity).apply { inputType = InputType.TYPE_CLASS_NUMBER; hint = "邮箱收到的 6 位数"; contentDescription = "邮箱验证码" }
                        MaterialAlertDialogBuilder(this@AccountActivity)
                            .setTitle("确认绑定").setView(c)
                            .setPositiveButton("确定") { _, _ ->
                                val code = c.text.toString().trim()
                                if (code.length < 4) { say("验证码还没填"); return@setPositiveButton }
                                // The code is passed on without the address; the mail shown
                                // afterwards comes from the server reply.
                                doMailBind(code)
                            }.setNegativeButton("取消", null).show()
                    } catch (ex: Exception) {
                        if (ex is kotlinx.coroutines.CancellationException) throw ex
                        say(if (ex is PanApi.ApiException) ex.userMessage else "邮件没发出去，稍后再试")
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * On success the mail field takes the server's value, and render() flips the mail action
     * button to "管理".
     */
    internal fun doMailBind(code: String) = lifecycleScope.launch {
        try {
            val d = PanApi.accMailBind(acc(), tok(), code)
            mail = d.optString("mail"); render(); say("邮箱绑好了")
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            say(if (e is PanApi.ApiException) e.userMessage else "没绑上，稍后再试")
        }
    }

    /**
     * Unbinding needs an identity check first; mail is still bound at that point, so the mail-code
     * option is offered too.
     */
    private fun unbindMail() = askVerify("解绑邮箱") { by, pw, code ->
        lifecycleScope.launch {
            try {
                PanApi.accMailUnbind(acc(), tok(), by, pw, code)
                // Cleared locally after the call succeeds, so the rows show "未绑定" again without a
                // reload.
                mail = ""; render(); say("邮箱解绑了")
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                say(if (e is PanApi.ApiException) e.userMessage else "没解上，稍后再试")
            }
        }
    }

    // ------------------------- 注销账号（两步确认 + 验证）-------------------------

    private fun confirmDelete() {
        // Horizontal padding keeps the checkbox in line with the dialog text.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 0, 48, 0)
        }
        val cb = CheckBox(this).apply {
            text = "我知道后果，确认注销"; contentDescription = "勾选表示知道后果"
        }
        layout.addView(cb)
        // Two gates before the server call: the checkbox must be ticked, then askVerify must pass.
        MaterialAlertDialogBuilder(this)
            .setTitle("注销账号")
            .setMessage(
                "注销以后会发生这些事：\n\n" +
                "1. 这个账号所有文件都会被删掉，包括回收站，删了找不回来。\n" +
                "2. 你发出去的分享链接全部失效。\n" +
                "3. 这个手机号以后可以重新注册，但以前的文件不会回来。\n" +
                "4. 注销记录会留一份用于安全审计，不含文件内容。\n" +
                "5. 账号正在被举报、有争议未处理，或者已经受到处罚（限制功能、短期封禁、永久封禁）的，不能注销。\n\n" +
                "想清楚再继续。"
            )
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                if (!cb.isChecked) { say("要先勾选知道后果"); return@setPositiveButton }
                // If the box is not ticked the dialog still closes, and the user has to start
                // again.
                askVerify("注销账号") { by, pw, code -> doDelete(by, pw, code) }
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * On success, the toast, clearing the session, closing the task and opening login happen in
     * that order.
     */
    internal fun doDelete(by: String, pw: String, code: String) = lifecycleScope.launch {
        try {
            PanApi.accDelete(acc(), tok(), by, pw, code)
            say("账号已注销")
            // The session is cleared before the screens close, so no screen is left holding the
            // deleted account's token.
            PanSession.clear(this@AccountActivity)
            // finishAffinity closes this activity and every one below it in the task;
            // LoginActivity is then started on its own.
            finishAffinity()
            startActivity(Intent(this@AccountActivity, LoginActivity::class.java))
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            say(if (e is PanApi.ApiException) e.userMessage else "没注销成，稍后再试")
        }
    }
}
