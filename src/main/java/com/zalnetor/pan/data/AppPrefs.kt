/*
 * Stores the theme mode as an int in private shared preferences and turns it into an
 * AppCompatDelegate night mode, both at startup and when the user changes it.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate

/** 全局应用偏好（主题模式：全亮/全暗/跟随系统），持久化并即时生效 */
object AppPrefs {
    private const val P = "zalnetor_prefs"
    private const val K_THEME = "theme_mode"

    const val FOLLOW = 0
    const val LIGHT = 1
    const val DARK = 2

    /**
     * If no mode has been saved, FOLLOW is returned.
     */
    fun theme(c: Context): Int = sp(c).getInt(K_THEME, FOLLOW)

    fun setTheme(c: Context, mode: Int) {
        // apply() writes asynchronously, but the night mode on the next line takes effect right
        // away.
        sp(c).edit().putInt(K_THEME, mode).apply()
        AppCompatDelegate.setDefaultNightMode(toNight(mode))
    }

    /** 启动时（PanApp.onCreate）应用一次 */
    fun applyTheme(c: Context) {
        AppCompatDelegate.setDefaultNightMode(toNight(theme(c)))
    }

    /**
     * Any value other than LIGHT or DARK, including FOLLOW, falls back to following the system.
     */
    private fun toNight(mode: Int) = when (mode) {
        LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        DARK -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

    private fun sp(c: Context): SharedPreferences = c.getSharedPreferences(P, Context.MODE_PRIVATE)
}
