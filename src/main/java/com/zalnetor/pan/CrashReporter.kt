/*
 * Captures uncaught exceptions into local text files and uploads them to the backend on a later
 * launch. The installed handler writes the stack trace with a version, model and Android release
 * header to a file named by millisecond timestamp, then passes the exception on to whatever
 * handler was installed before. At startup a background thread sends pending files oldest first
 * through PanApi.crash, reading the header back from the file's first lines.
 */
package com.zalnetor.pan

import android.app.Application
import android.content.Context
import android.os.Build

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

import kotlinx.coroutines.runBlocking

/**
 * 轻量崩溃日志：未捕获异常 → 写本地文件 →（下次启动时）上传后端。
 */
object CrashReporter {

    private const val DIR = "crash"

    fun install(app: Application) {
        val prev = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching { save(app, e) }   // 单独 catch，绝不在崩溃里再崩一次
            // Chaining keeps the earlier handler's behaviour once the file is written.
            prev?.uncaughtException(t, e)
        }
        // 进程启动时尝试上传之前未传的崩溃
        Thread { runCatching { uploadPending(app) } }.start()
    }

    private fun dir(ctx: Context) = File(ctx.filesDir, DIR).apply { if (!exists()) mkdirs() }

    private fun save(ctx: Context, e: Throwable) {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        val info = "ver=${versionName(ctx)}\nmodel=${Build.MODEL}\nandroid=${Build.VERSION.RELEASE}\n\n"
        // The names hold same-length millisecond timestamps, so sorting by name uploads them in
        // time order.
        File(dir(ctx), "c-" + System.currentTimeMillis() + ".txt")
            .writeText(info + sw.toString().take(7800))
    }

    private fun versionName(ctx: Context): String =
        try { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "?" }
        catch (_: Exception) { "?" }

    /** 上传并成功后删除本地文件 */
    fun uploadPending(ctx: Context) {
        val files = dir(ctx).listFiles() ?: return
        for (f in files.sortedBy { it.name }) {
            val txt = try { f.readText() } catch (_: Exception) { continue }
            var ver = ""; var model = ""; var android = ""
            // The header is three key lines plus a blank line, so four lines are enough. Any key
            // that is missing is sent as an empty string.
            txt.lineSequence().take(4).forEach {
                when {
                    it.startsWith("ver=")     -> ver = it.removePrefix("ver=")
                    it.startsWith("model=")   -> model = it.removePrefix("model=")
                    it.startsWith("android=") -> android = it.removePrefix("android=")
                }
            }
            // runBlocking blocks the calling thread, which is why install calls this on its own
            // thread. A thrown exception counts as failure.
            val ok = try {
                runBlocking {
                    PanApi.crash(PanSession.accId(ctx), ver, model, android, txt.take(7800))
                }
            } catch (_: Exception) { false }
            // A failed upload leaves the file in place so a later launch retries it.
            if (ok) f.delete()
        }
    }
}
