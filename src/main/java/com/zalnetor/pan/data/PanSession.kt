/*
 * Keeps the login session (account id, token, phone) and a device identifier built from ANDROID_ID
 * in private SharedPreferences. Missing values read as empty strings, so loggedIn needs both
 * account id and token non-blank. clear wipes every key, then writes the device id back.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.provider.Settings

/** 会话持久化：账号、token、手机号，以及终端标识 deviceId。 */
object PanSession {
    private const val PREFS = "zalnetor_pan"
    private const val K_ACC = "accId"
    private const val K_TOK = "token"
    private const val K_PHONE = "phone"
    private const val K_DEVICE = "device"

    fun accId(c: Context) = sp(c).getString(K_ACC, "") ?: ""
    fun token(c: Context) = sp(c).getString(K_TOK, "") ?: ""
    fun phone(c: Context) = sp(c).getString(K_PHONE, "") ?: ""
    fun loggedIn(c: Context) = accId(c).isNotBlank() && token(c).isNotBlank()

    fun save(c: Context, accId: String, token: String, phone: String) {
        sp(c).edit().putString(K_ACC, accId).putString(K_TOK, token).putString(K_PHONE, phone).apply()
    }

    /** 清会话凭证，device_id 保留。 */
    fun clear(c: Context) {
        // Read before the wipe so the same value is restored afterwards.
        val dev = deviceId(c)
        sp(c).edit().clear().putString(K_DEVICE, dev).apply()
    }

    fun maskedPhone(c: Context): String {
        val s = phone(c)
        // For example, "13812345678" becomes "138****5678". Strings shorter than seven characters
        // are returned unmasked.
        return if (s.length >= 7) s.take(3) + "****" + s.takeLast(4) else s
    }

    /** 终端标识：基于 ANDROID_ID。缓存在 prefs，clear 不清它。 */
    fun deviceId(c: Context): String {
        val cached = sp(c).getString(K_DEVICE, "") ?: ""
        if (cached.isNotBlank()) return cached
        val id = Settings.Secure.getString(c.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // A missing or blank ANDROID_ID gives "and-unknown", which is cached like any other value.
        val made = "and-" + id.ifBlank { "unknown" }
        sp(c).edit().putString(K_DEVICE, made).apply()
        return made
    }

    private fun sp(c: Context) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
