/*
 * Checks at start that this is the app as published: install stops a copy running under another
 * package name; checkRemote asks the server for the signing certificates it accepts and clears
 * the session of a build signed by any other.
 */
package com.zalnetor.pan

import android.app.Application
import android.content.pm.PackageManager
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.security.MessageDigest

object IntegrityGuard {
    const val PACKAGE = "com.zalnetor.pan"

    fun install(app: Application) {
        if (app.packageName != PACKAGE) throw SecurityException("repackaged: ${app.packageName}")
    }

    @Suppress("DEPRECATION")
    fun signatures(app: Application): Set<String> = try {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty()
            .map { s -> MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) } }.toSet()
    } catch (e: Exception) { emptySet() }

    fun checkRemote(app: Application) {
        CoroutineScope(Dispatchers.IO).launch {
            val allowed = try { PanApi.appConfig().optJSONArray("signatures") } catch (e: Exception) { null } ?: return@launch
            val ok = (0 until allowed.length()).map { allowed.optString(it).lowercase() }.toSet()
            if (ok.isNotEmpty() && signatures(app).none { it in ok }) {
                PanSession.clear(app)
                PanApi.onBanned?.invoke("安装包校验失败，请从官方渠道重新安装")
            }
        }
    }
}
