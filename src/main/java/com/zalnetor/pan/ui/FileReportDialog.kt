/*
 * Shows a report dialog for a shared file, turns the checked radio button into a reason code and
 * sends it with the session credentials through PanApi in the activity's lifecycle scope. The
 * submit button gets its own listener after show(), so the dialog stays open during the request.
 * The button is disabled while the request runs and enabled again on failure; on success the
 * dialog closes and a toast shows the returned id.
 */
package com.zalnetor.pan.ui

import android.content.Context
import android.text.InputFilter
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalnetor.pan.R
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** 文件举报：弹窗 → 选原因（单选）→ 补说明 → 提交。 */
object FileReportDialog {
    private val REASONS = arrayOf("诈骗", "违法违规", "色情低俗", "恶意文件", "其他")
    /**
     * Indexed by the position chosen in the click handler, so its order must match the radio
     * mapping there (0 gives fraud, 4 gives other).
     */
    private val CODES = arrayOf("fraud", "illegal", "porn", "malware", "other")

    /** [path] 分享文件路径，[name] 文件名，[shareLink] 若来自分享链接则附带 */
    fun show(ctx: Context, path: String, name: String, shareLink: String = "") {
        // lifecycleScope needs an AppCompatActivity, so any other context shows nothing.
        if (ctx !is AppCompatActivity) return
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_file_report, null, false)
        val reasonGroup = view.findViewById<RadioGroup>(R.id.reasonGroup)
        val descEdit = view.findViewById<EditText>(R.id.descEdit)
        view.findViewById<TextView>(R.id.fileName).text = "要举报的文件：$name"
        descEdit.filters = arrayOf(InputFilter.LengthFilter(200))

        val dlg = MaterialAlertDialogBuilder(ctx)
            .setTitle("举报这个文件")
            .setView(view)
            .setPositiveButton("提交举报", null)
            .setNegativeButton("取消", null)
            .create()
        dlg.show()
        // getButton only returns the button once show() has run; this listener replaces the
        // default one that would close the dialog.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val reason = when (reasonGroup.checkedRadioButtonId) {
                // With no button checked, or an unknown id, the reason falls to 4, which is other.
                R.id.rFraud -> 0; R.id.rIllegal -> 1; R.id.rPorn -> 2; R.id.rMalware -> 3; else -> 4
            }
            val desc = descEdit.text?.toString()?.trim() ?: ""
            it.isEnabled = false
            ctx.lifecycleScope.launch {
                try {
                    val resp = PanApi.reportFile(
                        PanSession.accId(ctx), PanSession.token(ctx),
                        path, name, CODES[reason], desc, shareLink)
                    val rid = resp.optString("id")
                    dlg.dismiss()
                    Toast.makeText(ctx, "举报已提交，编号 $rid，核实后会处理", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    // Cancellation is rethrown so the coroutine ends when the activity's scope is
                    // cancelled.
                    if (e is CancellationException) throw e
                    it.isEnabled = true
                    val msg = if (e is PanApi.ApiException) e.userMessage else "提交失败，检查网络后再试"
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
                }
            }
        }
        // 首个单选默认选中 + 读屏提示
        view.findViewById<android.widget.RadioButton>(R.id.rFraud).isChecked = true
        view.findViewById<android.widget.RadioButton>(R.id.rFraud)
            .announceForAccessibility("请选择举报原因，默认诈骗，共五项")
    }
}
