/*
 * Lists the welfare offers that welfareList returns, each with its description and rule.
 */
package com.zalnetor.pan.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.databinding.ActivityWelfareBinding
import kotlinx.coroutines.launch

class WelfareActivity : AppCompatActivity() {
    private lateinit var b: ActivityWelfareBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityWelfareBinding.inflate(layoutInflater); setContentView(b.root)
        b.titleText.text = "福利中心"
        b.subText.text = "完成活动领取空间和会员时长"
        b.backBtn.setOnClickListener { finish() }
        b.refreshBtn.setOnClickListener { load() }
        load()
    }

    private fun load() = lifecycleScope.launch {
        b.tipText.text = "正在读取福利…"
        try {
            val arr = PanApi.welfareList(PanSession.accId(this@WelfareActivity), PanSession.token(this@WelfareActivity)).optJSONArray("list")
            b.contentBox.removeAllViews()
            val n = arr?.length() ?: 0
            b.tipText.text = if (n == 0) "现在没有可以领的福利" else "共 $n 个福利"
            for (i in 0 until n) {
                val o = arr!!.optJSONObject(i) ?: continue
                b.contentBox.addView(UiKit.card(this@WelfareActivity).apply {
                    addView(UiKit.text(context, o.optString("title"), 16f, title = true))
                    if (o.optString("desc").isNotBlank()) addView(UiKit.text(context, o.optString("desc")))
                    if (o.optString("rule").isNotBlank()) addView(UiKit.text(context, "规则：" + o.optString("rule"), muted = true))
                })
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            b.tipText.text = if (e is PanApi.ApiException) e.userMessage else "没读到福利，检查网络"
        }
    }
}
