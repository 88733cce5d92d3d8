/*
 * Lets a signed-in user register a payment they made, either for a package taken from the server
 * list or as an account balance top-up, and can also pay for a package from balance. onCreate
 * wires the views and starts three separate coroutine loads: account info, package list and the
 * user's own orders. Each load writes straight into its own text view and turns any
 * non-cancellation error into a retry hint. loadPacks and selectPack fill the shared packs list
 * and picked index, which submit reads. The two checkboxes are kept mutually exclusive and drive
 * updateModeText. submit checks the input, calls balanceNew or orderNew, then reloads orders and
 * info.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityReportBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray

class ReportActivity : AppCompatActivity() {
    private lateinit var b: ActivityReportBinding
    /**
     * Position in this list is also the item index in the pickPack dialog and the value kept in
     * picked; the price is the server's text, unparsed.
     */
    private val packs = ArrayList<Triple<String, String, String>>()   // name, price, desc
    /**
     * -1 means nothing chosen; submit refuses a package order while this is negative.
     */
    private var picked = -1
    /**
     * Only read here in onCreate to preselect top-up mode and change the title; after that the
     * checkbox alone decides the mode.
     */
    private var isBalanceMode = false

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        b = ActivityReportBinding.inflate(layoutInflater)
        setContentView(b.root)
        title = "登记付款"

        // The checkbox is set before its listener is attached further down, so no listener runs
        // here; the explicit updateModeText call at the end of onCreate covers this.
        isBalanceMode = intent.getStringExtra("mode") == "balance"
        if (isBalanceMode) {
            b.balanceRechargeChk.isChecked = true
            title = "余额充值"
        }
        // Prefills the current time as month-day and 24-hour time, with no year.
        b.timeEdit.setText(SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date()))

        b.packBtn.setOnClickListener { pickPack() }
        b.submitBtn.setOnClickListener { submit() }
        b.refreshBtn.setOnClickListener {
            loadMine()
            loadInfo()
        }
        // Checking one box unchecks the other, which fires that box's listener with false; nothing
        // cascades, because only a true value clears the partner.
        b.balanceRechargeChk.setOnCheckedChangeListener { _, checked ->
            if (checked) b.useBalanceChk.isChecked = false
            updateModeText()
        }
        b.useBalanceChk.setOnCheckedChangeListener { _, checked ->
            if (checked) b.balanceRechargeChk.isChecked = false
            updateModeText()
        }

        loadInfo()
        loadPacks()
        loadMine()
        updateModeText()
    }

    /**
     * In top-up mode the pick button is hidden. Otherwise the text says nothing is picked, or
     * selectPack writes the picked package's "已选" line again.
     */
    private fun updateModeText() {
        if (b.balanceRechargeChk.isChecked) {
            b.packText.text = "余额充值：不用选套餐，直接填充值金额"
            b.packBtn.visibility = View.GONE
            return
        }
        b.packBtn.visibility = View.VISIBLE
        if (picked < 0) {
            b.packText.text = "还没选"
        } else selectPack(picked)
    }

    private fun loadInfo() {
        lifecycleScope.launch {
            try {
                val o = PanApi.panInfo(PanSession.accId(this@ReportActivity), PanSession.token(this@ReportActivity))
                val sys = o.optString("sysId")
                val nick = o.optString("nick")
                b.sysText.text = "系统 ID：$sys" + if (nick.isNullOrBlank()) "" else "\n账号名：$nick"
                // Two decimals, so 12.5 shows as 12.50; a missing balance shows 0.00.
                val balance = "%.2f".format(Locale.CHINA, o.optDouble("balance", 0.0))
                b.balanceText.text = "当前余额：$balance 元"
                b.balanceText.contentDescription = "当前余额 $balance 元"
            } catch (e: Exception) {
                // Cancellation is rethrown so a scope cancelled with the activity is not reported
                // as a failed load.
                if (e is CancellationException) throw e
                b.sysText.text = "系统 ID 取不到，点刷新再试"
            }
        }
    }

    private fun loadPacks() {
        lifecycleScope.launch {
            try {
                val o = PanApi.vipInfo(PanSession.accId(this@ReportActivity), PanSession.token(this@ReportActivity))
                // The list may arrive under "shop" or "packs"; if neither is present the loop runs
                // zero times and the empty-list message is shown.
                val arr = o.optJSONArray("shop") ?: o.optJSONArray("packs") ?: JSONArray()
                packs.clear()
                for (i in 0 until arr.length()) {
                    val p = arr.optJSONObject(i) ?: continue
                    // A blank name falls back to the day count, e.g. days 30 gives "30 天".
                    val name = p.optString("name").ifBlank { "${p.optInt("days")} 天" }
                    val price = p.optString("price")
                    // The type defaults to "vip"; an unknown type gets no description apart from
                    // the price suffix.
                    val type = p.optString("type", "vip")
                    val gb = p.optDouble("gb", 0.0)
                    val flow = p.optDouble("flow", 0.0)
                    val days = p.optInt("days", 0)
                    val desc = StringBuilder()
                    when (type) {
                        "cap" -> desc.append("永久加 ").append(fmtGb(gb)).append(" 空间")
                        "bigfile" -> desc.append("单文件最大传到 ").append(fmtGb(gb))
                        "vip" -> {
                            // Example: gb 100, flow 0, days 30, price "9.9" gives "100GB 空间，30
                            // 天，9.9 元".
                            if (gb > 0) desc.append(fmtGb(gb)).append(" 空间")
                            if (flow > 0) { if (desc.isNotEmpty()) desc.append("，"); desc.append(fmtGb(flow)).append(" 下载流量") }
                            if (days > 0) desc.append("，").append(days).append(" 天")
                        }
                        "flow" -> desc.append("一次性 ").append(fmtGb(flow)).append(" 下载流量，不过期")
                        "recycle" -> desc.append("删除的东西多留 ").append(days).append(" 天")
                    }
                    if (price.isNotBlank()) desc.append("，").append(price).append(" 元")
                    packs.add(Triple(name, price, desc.toString()))
                }
                // Top-up needs no package, so its hint and amount are left as they are.
                if (b.balanceRechargeChk.isChecked) return@launch
                if (packs.isEmpty()) {
                    b.packText.text = "套餐没取到，进用户群问管理员价格。"
                } else if (packs.size == 1) {
                    selectPack(0)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                b.packText.text = "套餐没取到，从扩容页看价格，自己填金额就行。"
            }
        }
    }

    /**
     * Values of 1024 and above are shown in TB with no decimals, so 2048 gives "2TB" and 500 gives
     * "500GB".
     */
    private fun fmtGb(v: Double): String =
        if (v >= 1024) "%.0fTB".format(Locale.CHINA, v / 1024) else "%.0fGB".format(Locale.CHINA, v)

    private fun pickPack() {
        if (packs.isEmpty()) {
            Toast.makeText(this, "套餐没取到，金额可以自己填", Toast.LENGTH_SHORT).show()
            return
        }
        val items = packs.map { "${it.first}　${it.third}" }.toTypedArray()
        MaterialAlertDialogBuilder(this)
            .setTitle("买哪个套餐")
            .setItems(items) { _, which -> selectPack(which) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun selectPack(which: Int) {
        // Ignores any index outside the current list.
        if (which !in packs.indices) return
        picked = which
        val p = packs[which]
        b.packText.text = "已选：${p.first}　${p.third}"
        // Fills in the package price only when the field is empty, so an amount the user already
        // typed is kept.
        if (p.second.isNotBlank() && b.amountEdit.text.isNullOrBlank()) {
            b.amountEdit.setText(p.second)
        }
    }

    private fun submit() {
        val amount = b.amountEdit.text.toString().trim()
        val time = b.timeEdit.text.toString().trim()
        // Any state other than payAli checked is sent as "wx".
        val by = if (b.payAli.isChecked) "ali" else "wx"
        val balanceRecharge = b.balanceRechargeChk.isChecked
        val useBalance = b.useBalanceChk.isChecked
        // The checks run in order (package choice, then amount, then time), and each stops at the
        // first problem.
        if (!balanceRecharge && picked < 0) {
            Toast.makeText(this, "先点上面选个套餐，或者勾选账户余额充值", Toast.LENGTH_LONG).show()
            return
        }
        if (amount.isBlank()) {
            b.amountEdit.requestFocus()
            b.amountEdit.error = if (balanceRecharge) "填充值金额" else "填付了多少钱"
            return
        }
        // Time is optional only when paying from balance.
        if (time.isBlank() && !useBalance) {
            b.timeEdit.requestFocus()
            b.timeEdit.error = "填个大概时间"
            return
        }
        // Disabled while the request is in flight to stop double submits; the finally block
        // re-enables it.
        b.submitBtn.isEnabled = false
        b.resultText.text = "正在提交…"
        lifecycleScope.launch {
            try {
                val accId = PanSession.accId(this@ReportActivity)
                val token = PanSession.token(this@ReportActivity)
                if (balanceRecharge) {
                    val o = PanApi.balanceNew(accId, token, amount, "", time, by)
                    val oid = o.optString("id")
                    b.resultText.text = "充值登记好了，单号 $oid。\n核对到账后余额自动到账，余额可以用来直接买套餐。"
                    Toast.makeText(this@ReportActivity, "登记好了，单号 $oid", Toast.LENGTH_LONG).show()
                } else {
                    // Only the package name is sent to the server; picked is known to be
                    // non-negative here because of the earlier check.
                    val packName = packs[picked].first
                    val o = PanApi.orderNew(accId, token, packName, amount, "", time, by, useBalance)
                    val oid = o.optString("id")
                    // A balance payment counts as done only when the server reports paid;
                    // otherwise it is shown like a manual order waiting to be checked.
                    if (useBalance && o.optBoolean("paid")) {
                        val message = o.optString("message", "已从余额扣款并开通")
                        val balance = "%.2f".format(Locale.CHINA, o.optDouble("balance", 0.0))
                        b.resultText.text = "$message\n单号 $oid，当前余额 $balance 元"
                        Toast.makeText(this@ReportActivity, message, Toast.LENGTH_LONG).show()
                    } else {
                        b.resultText.text = "登记好了，单号 $oid。\n我核对到账就给你开，一般当天办好。"
                        Toast.makeText(this@ReportActivity, "登记好了，单号 $oid", Toast.LENGTH_LONG).show()
                    }
                }
                // Reloads the order list and balance so the new order and any deduction appear.
                loadMine()
                loadInfo()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // For API errors, userMessage is preferred, then the exception message; other errors
                // fall back to a network hint.
                val msg = if (e is PanApi.ApiException) e.userMessage.ifBlank { e.message ?: "没提交成功" }
                         else e.message ?: "没提交成功，网络问题，再试一次"
                b.resultText.text = msg
                if (e is PanApi.ApiException && e.code == "balance_low") {
                    // A missing data object or field counts as 0.0.
                    val need = e.data?.optDouble("need", 0.0) ?: 0.0
                    val have = e.data?.optDouble("balance", 0.0) ?: 0.0
                    MaterialAlertDialogBuilder(this@ReportActivity)
                        .setTitle("余额不足")
                        .setMessage("$msg\n当前余额 ${"%.2f".format(Locale.CHINA, have)} 元，还差 ${"%.2f".format(Locale.CHINA, need)} 元。")
                        .setPositiveButton("去充值") { _, _ ->
                            b.balanceRechargeChk.isChecked = true
                            // Checking top-up fires its listener, which unchecks use-balance and
                            // hides the pick button; the amount is overwritten with the shortfall,
                            // e.g. need 3.5 becomes "3.50".
                            b.amountEdit.setText("%.2f".format(Locale.CHINA, need))
                        }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    Toast.makeText(this@ReportActivity, msg, Toast.LENGTH_LONG).show()
                }
            } finally {
                // This also runs when the coroutine is cancelled.
                b.submitBtn.isEnabled = true
            }
        }
    }

    private fun loadMine() {
        lifecycleScope.launch {
            try {
                val arr = PanApi.orderMine(PanSession.accId(this@ReportActivity), PanSession.token(this@ReportActivity))
                    .optJSONArray("items") ?: JSONArray()
                if (arr.length() == 0) {
                    b.orderText.text = "还没登记过。"
                    // This leaves only this coroutine, with the empty-state text shown.
                    return@launch
                }
                val sb = StringBuilder()
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    if (sb.isNotEmpty()) sb.append("\n\n")
                    val st = o.optString("status")
                    val orderType = o.optString("type")
                    val by = o.optString("by")
                    // Order matters: a finished top-up gets the top-up label even if paid by
                    // balance, and any status other than "done" counts as waiting.
                    val stLabel = when {
                        st == "done" && orderType == "balance" -> "余额已到账"
                        st == "done" && by == "balance" -> "余额支付，已开通"
                        st == "done" -> "已开通"
                        else -> "等核对"
                    }
                    sb.append("单号 ").append(o.optString("id"))
                    sb.append("　").append(o.optString("pack"))
                    // The amount is always shown with two decimals; if missing it shows 0.00.
                    sb.append("　").append("%.2f".format(Locale.CHINA, o.optDouble("amount", 0.0))).append(" 元")
                    sb.append("\n").append(stLabel)
                    val created = o.optString("created")
                    if (created.isNotBlank()) sb.append("　登记于 ").append(created)
                }
                b.orderText.text = sb.toString()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                b.orderText.text = "查不到，稍后点刷新。"
            }
        }
    }
}
