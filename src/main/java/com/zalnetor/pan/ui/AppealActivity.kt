/*
 * The appeal centre: tells a restricted or banned account how to appeal, and, with "queryOnly",
 * only how to look up an appeal already made.
 */
package com.zalnetor.pan.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalnetor.pan.data.PanSession

class AppealActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = UiKit.page(this, "申诉中心")
        setContentView(page.root)
        val queryOnly = intent.getBooleanExtra("queryOnly", false)
        page.content.addView(UiKit.text(this,
            if (queryOnly) "申诉结果会发到你的消息中心；账号不能登录时，用注册手机号联系客服查询。"
            else "觉得处罚有误？说明情况后客服会在 3 个工作日内处理，结果发到消息中心。", 15f, true))
        if (!queryOnly && PanSession.loggedIn(this)) page.content.addView(UiKit.button(this, "打开消息中心", true).apply {
            setOnClickListener { startActivity(Intent(this@AppealActivity, MessagesActivity::class.java)) }
        })
    }
}
