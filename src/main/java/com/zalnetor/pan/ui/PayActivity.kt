/*
 * Shows a payment page in one of two modes picked by the launching intent: "vip" sells storage and
 * traffic packs, and anything else shows a tip page. onCreate fills the shared views through
 * setupVip or setupReward and wires the save buttons. In vip mode, loadVip fetches account data in
 * a coroutine and renders the pack list, the usage summary and a tip. The save buttons write the
 * bundled QR image into the media store, then offer to launch a payment app through askContact and
 * openApp.
 */
package com.zalnetor.pan.ui

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityPayBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray

class PayActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPayBinding
    /**
     * Read again by the save listener and by askContact at click time, so both follow whatever
     * onCreate stored here.
     */
    private var mode = "reward"

    override fun onCreate(s: Bundle?) {
        super.onCreate(s)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only the exact string "vip" selects the pack page; a missing or any other extra falls
        // back to the tip layout.
        mode = intent.getStringExtra("mode") ?: "reward"
        if (mode == "vip") setupVip() else setupReward()
        // The WeChat resource is chosen per mode because the vip and tip pages show different
        // codes; the Alipay code is shared.
        binding.wxSaveBtn.setOnClickListener { save(if (mode == "vip") R.drawable.qr_wx_pay else R.drawable.qr_wx_reward, "微信码") }
        binding.aliSaveBtn.setOnClickListener { save(R.drawable.qr_alipay, "支付宝码") }
        binding.reportBtn.setOnClickListener { startActivity(Intent(this, ReportActivity::class.java)) }
    }

    private fun setupReward() {
        binding.titleText.text = "赞赏支持"
        binding.subText.text = "觉得好用就打个赏，钱直接到我个人账户"
        binding.descText.text = "如果你觉得这个软件帮助了你，可以打赏，让我做得更好，谢谢。\n多少随意，钱不经过任何平台，直接进我个人微信或支付宝。"
        binding.wxLabel.text = "微信赞赏码"
        binding.wxImage.setImageResource(R.drawable.qr_wx_reward)
        binding.wxImage.contentDescription = "微信赞赏码"
        binding.wxSaveBtn.text = "保存微信赞赏码到相册"
        binding.aliLabel.text = "支付宝收款码"
        binding.aliImage.setImageResource(R.drawable.qr_alipay)
        binding.aliImage.contentDescription = "支付宝收款码"
        binding.aliSaveBtn.text = "保存支付宝码到相册"
        // The tip page hides every vip-only block, including the report button whose listener
        // onCreate still wires.
        binding.packsBox.visibility = View.GONE
        binding.usageBox.visibility = View.GONE
        binding.reportBtn.visibility = View.GONE
        binding.noteText.text =
            "打赏不用写备注，也不用填任何信息。\n\n" +
            "若您打赏后想让我知道，可以把截图发到我的 QQ。\n" +
            "希望留名的，请告诉我你想留的网名，我会记到赞赏名单里；\n" +
            "不想留名的，就记成匿名；\n" +
            "不想公开任何记录的，跟我说一声，名单里不出现，只我自己知道。\n" +
            "名单按打赏时间先后排，最新打赏的排最前面，不按钱多少排。"
    }

    private fun setupVip() {
        binding.titleText.text = "扩容 / 流量包"
        binding.subText.text = "扫码转账，备注写好信息，我核实后开通"
        binding.descText.text =
            "请先保存下面的收款码，用微信或支付宝向本人转账。" +
            "付款完成后在备注里写清楚：你的系统 ID、账号名、买的是什么。也可以付完点最下面的“我已经付了，去登记开通”填一遍。\n" +
            "看到后就给你开通，一般当天办好。"
        binding.wxLabel.text = "微信收款码"
        binding.wxImage.setImageResource(R.drawable.qr_wx_pay)
        binding.wxImage.contentDescription = "微信收款码"
        binding.wxSaveBtn.text = "保存微信收款码到相册"
        binding.aliLabel.text = "支付宝收款码"
        binding.aliImage.setImageResource(R.drawable.qr_alipay)
        binding.aliImage.contentDescription = "支付宝收款码"
        binding.aliSaveBtn.text = "保存支付宝码到相册"
        binding.packsBox.visibility = View.VISIBLE
        binding.usageBox.visibility = View.VISIBLE
        binding.reportBtn.visibility = View.VISIBLE
        // This listener is attached only in vip mode, which is the only mode where its container
        // is visible.
        binding.rechargeBtn.setOnClickListener {
            startActivity(Intent(this, ReportActivity::class.java).putExtra("mode", "balance"))
        }
        binding.packsText.text = "正在取套餐…"
        binding.noteText.text =
            "微信支付完成以后，请在微信输入备注，备注内容提供：\n" +
            "你的账号系统 ID + 账号名 + 你购买的扩容包或流量包类型即可。\n" +
            "系统 ID 是系统随机给你的 6 到 8 位数字，改不了，进这个页面就能看到，写它最准。\n\n" +
            "也可购买完成后点击下方的“我已经付了，去登记开通”，填写相关信息，我看到后会登记。\n\n" +
            "完成后请通过“设置 → 关于我们 → 联系 QQ”把付款截图发我，谢谢。"
        // Called after the vip views are made visible, so the placeholder text shows until the
        // request finishes.
        loadVip()
    }

    private fun loadVip() {
        // Tied to the activity lifecycle, so the request is cancelled when the activity is
        // destroyed and never updates dead views.
        lifecycleScope.launch {
            try {
                val o = PanApi.vipInfo(PanSession.accId(this@PayActivity), PanSession.token(this@PayActivity))
                // A response without these arrays is treated as empty, which leads to the "not
                // configured" text instead of a crash.
                val packs = o.optJSONArray("packs") ?: JSONArray()
                val shop = o.optJSONArray("shop") ?: JSONArray()
                if (packs.length() == 0) {
                    binding.packsText.text = "套餐还没配好，进用户群问管理员要当前价格。"
                } else {
                    val sb = StringBuilder()
                    for (i in 0 until packs.length()) {
                        // Entries that are not JSON objects are skipped without leaving a blank
                        // line.
                        val p = packs.optJSONObject(i) ?: continue
                        val name = p.optString("name")
                        val days = p.optInt("days")
                        val gb = p.optDouble("gb", 0.0)
                        val price = p.optString("price")
                        if (sb.isNotEmpty()) sb.append("\n")
                        sb.append(if (name.isNotBlank()) name else "$days 天")
                        val flow = p.optDouble("flow", 0.0)
                        sb.append("：").append(if (gb > 0) "${fmtGb(gb)} 空间" else "")
                        if (flow > 0) sb.append(" + ").append("${fmtGb(flow)} 下载流量")
                        sb.append("　").append(if (price.isBlank()) "价格问群" else "$price 元")
                        val note = p.optString("note")
                        if (note.isNotBlank()) sb.append("　").append(note)
                    }
                    // 流量/其它规格另卖项，和扩容包体系不冲突，给用户看见
                    val onSale = StringBuilder()
                    for (i in 0 until shop.length()) {
                        val item = shop.optJSONObject(i) ?: continue
                        // An item without a type counts as "vip" and is skipped, so this section
                        // lists only items with another explicit type.
                        if (item.optString("type", "vip") == "vip") continue
                        val name = item.optString("name")
                        val price = item.optString("price")
                        val note = item.optString("note")
                        if (name.isNotBlank()) {
                            if (onSale.isNotEmpty()) onSale.append("\n")
                            onSale.append(name)
                            if (price.isNotBlank()) onSale.append("　").append(price).append(" 元")
                            if (note.isNotBlank()) onSale.append("　").append(note)
                        }
                    }
                    if (onSale.isNotEmpty()) sb.append("\n\n另卖这些，跟扩容包不冲突：\n").append(onSale)
                    binding.packsText.text = sb.toString()
                }
                // 系统 ID
                binding.sysText.visibility = View.VISIBLE
                binding.sysText.text = "你的系统 ID：" + o.optString("sysId")
                val vipEnd = o.optLong("vipEnd")
                val vipGB = o.optDouble("vipGB", 0.0)
                val freeMB = o.optDouble("freeMB", 300.0)
                val freeDayMB = o.optDouble("freeDayMB", 100.0)
                val freeSpeedKB = o.optInt("freeSpeedKB", 600)
                // vipEnd is compared in seconds, matching fmtDate, which multiplies by 1000.
                val now = System.currentTimeMillis() / 1000
                val usedB = o.optLong("usedBytes", 0)
                val quotaB = o.optLong("quotaBytes", 0)
                // Clamped so a used value above the quota shows zero remaining rather than a
                // negative size.
                val remainB = maxOf(0L, quotaB - usedB)
                val flowBaseB = o.optLong("flowBaseBytes", 0)
                val flowUsedB = o.optLong("flowUsedBytes", 0)
                val flowBaseLeft = o.optLong("flowBaseLeftBytes", 0)
                val bonusFlowB = o.optLong("bonusFlowBytes", 0)
                val dlExtraB = o.optLong("dlExtraBytes", 0)
                // 下载流量剩余 = 基础包剩余 + 福利额 + 额外流量包；不限则为负
                val flowLeft = if (flowBaseLeft < 0) -1L else (flowBaseLeft + bonusFlowB + dlExtraB)
                val speed = o.optInt("speedKB", freeSpeedKB)
                // Both an unexpired end time and a positive GB grant are needed; an unexpired
                // grant of 0GB still counts as free.
                val hasVip = vipEnd > now && vipGB > 0

                val usage = StringBuilder()
                val bal = o.optDouble("balance", 0.0)
                usage.append("当前余额：").append(String.format(Locale.CHINA, "%.2f", bal)).append(" 元\n")
                // Integer division plus one counts a partial day as a whole day: 1.5 days left
                // shows 2, and exactly 86400 seconds also shows 2.
                val expire = if (vipEnd > now) fmtDate(vipEnd) + "（还剩 ${((vipEnd - now) / 86400) + 1} 天）" else "未开通体验或扩容权益"
                usage.append("权益到期：").append(expire).append("\n")
                usage.append("存储空间：已用 ").append(fmtB(usedB)).append("，共 ").append(fmtB(quotaB)).append("，剩余 ").append(fmtB(remainB)).append("\n")
                // 下载流量：免费用户是「今天额度」；VIP 是「本月额度」
                val flowLabel = if (hasVip) "本月下载流量：" else "今日免费下载流量："
                // A non-positive base total is shown as unlimited, independent of the
                // remaining-flow check on the next line.
                usage.append(flowLabel).append("已用 ").append(fmtB(flowUsedB)).append("，共 ")
                    .append(if (flowBaseB > 0) fmtB(flowBaseB) else "不限量").append("，剩余 ")
                    .append(if (flowLeft >= 0) fmtB(flowLeft) else "不限量").append("\n")
                // 把拼在下载流量里的几项另列，用户看得清
                usage.append("其中福利流量剩余 ").append(fmtB(bonusFlowB))
                    .append("，一次性流量包剩余 ").append(fmtB(dlExtraB)).append("\n")
                usage.append("单文件上限：").append(o.optInt("singleMB", 50)).append("MB，下载速度：")
                    .append(if (speed <= 0) "不限速" else "限速 $speed" + "KB/s")
                    .append("，回收站：").append(o.optInt("recycleDays", 7)).append(" 天")
                binding.usageText.text = usage.toString()
                // 扩容包底部说明：拿当前额度换算成人话
                binding.tipText.text = if (hasVip) {
                    "你现在的体验/扩容权益：空间 ${fmtMb(usedB / 1024.0 / 1024.0)} 已用 / ${fmtMb(quotaB / 1024.0 / 1024.0)}，到期 ${fmtDate(vipEnd)}。\n钱直接到本人微信或支付宝，不经过任何平台。"
                } else {
                    "你现在的额度：空间 ${fmtMb(freeMB)}，每天最多下载 ${fmtMb(freeDayMB)}，下载速度限制在 ${freeSpeedKB}KB/s 左右，单个文件最大 ${o.optInt("singleMB", 50)}MB。\n扩容包和流量包可以扩空间、加下载流量、解除限速、放大单文件上限；新用户还可以先去福利中心领 4 天体验福利。\n钱直接到本人微信或支付宝，不经过任何平台。"
                }
            } catch (e: Exception) {
                // Cancellation must propagate for the coroutine to stop; any other failure only
                // replaces the pack text, leaving the usage and tip views as they were.
                if (e is CancellationException) throw e
                binding.packsText.text = "套餐暂时取不到，进用户群问管理员。"
            }
        }
    }

    /** 字节数换算成可读的 KB / MB / GB / TB，负数表示不限量 */
    private fun fmtB(v: Long): String {
        // Thresholds are checked from the largest down: 1536 bytes gives "1.5KB", 1048576 gives
        // "1.0MB" because gb equals exactly 1/1024, and 2^30 gives "1.00GB".
        if (v < 0) return "不限量"
        val mb = v / 1024.0 / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1024 -> String.format(Locale.CHINA, "%.2fTB", gb / 1024)
            gb >= 1 -> String.format(Locale.CHINA, "%.2fGB", gb)
            gb >= 1.0 / 1024 -> String.format(Locale.CHINA, "%.1fMB", mb)
            else -> String.format(Locale.CHINA, "%.1fKB", v / 1024.0)
        }
    }

    /**
     * Takes GB and rounds to whole units, so 1.5 becomes "2GB" and 2048 becomes "2TB".
     */
    private fun fmtGb(v: Double): String =
        if (v >= 1024) String.format(Locale.CHINA, "%.0fTB", v / 1024) else String.format(Locale.CHINA, "%.0fGB", v)
    /**
     * Takes MB; 300 gives "300MB", 2048 gives "2GB" and 1048576 gives "1TB", all rounded to whole
     * units.
     */
    private fun fmtMb(mb: Double): String =
        if (mb >= 1024 * 1024) String.format(Locale.CHINA, "%.0fTB", mb / 1024 / 1024)
        else if (mb >= 1024) String.format(Locale.CHINA, "%.0fGB", mb / 1024)
        else String.format(Locale.CHINA, "%.0fMB", mb)
    /**
     * Expects epoch seconds and formats in the device's default time zone.
     */
    private fun fmtDate(sec: Long): String =
        SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Date(sec * 1000))

    /**
     * Decodes the drawable, inserts a media store row, and writes a full-quality PNG into it; any
     * failure along the way ends in the toast.
     */
    private fun save(resId: Int, label: String) {
        try {
            val bmp = BitmapFactory.decodeResource(resources, resId)
                ?: throw IllegalStateException("图读不出来")
            // The millisecond timestamp keeps repeated saves from reusing the same display name.
            val name = "zalnetor-pay-${System.currentTimeMillis()}.png"
            val v = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                // RELATIVE_PATH exists only from Android Q, so older versions save to the default
                // pictures location without the subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/ZalnetorPan")
                }
            }
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v)
                ?: throw IllegalStateException("相册写不进去")
            contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            askContact("$label 已存到相册（相册里的 ZalnetorPan 文件夹）")
        } catch (e: Exception) {
            // Every exception, including a failed decode or insert, is reported the same way, and
            // the message suggests a screenshot instead.
            Toast.makeText(this, "存不进去，可能是没给相册权限。可以截屏保存。", Toast.LENGTH_LONG).show()
        }
    }

    private fun askContact(msg: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle("已经存好了")
            .setMessage(msg + "。\n\n要加我微信或支付宝确认一下吗？" +
                if (mode == "vip") "转账备注写好了再发我，我好快点开通。" else "")
            .setPositiveButton("打开微信") { _, _ -> openApp("com.tencent.mm", "微信") }
            .setNeutralButton("打开支付宝") { _, _ -> openApp("com.eg.android.AlipayGphone", "支付宝") }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun openApp(pkg: String, label: String) {
        // Returns null when the package is not installed or has no launcher activity, which leads
        // to the fallback toast.
        val intent = packageManager.getLaunchIntentForPackage(pkg)
        if (intent != null) {
            startActivity(intent)
            Toast.makeText(this, "打开$label，扫一扫里选相册那张码", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "没装$label，自己打开扫相册里的码就行", Toast.LENGTH_LONG).show()
        }
    }
}
