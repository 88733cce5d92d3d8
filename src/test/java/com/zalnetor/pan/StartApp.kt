/*
 * Robolectric test that starts MainActivity, follows the first activity it launches if there is
 * one, and renders that window into a 1080 by 1920 ARGB bitmap saved as target/screen.png. Native
 * graphics mode on the class lets the draw call produce real pixels.
 */
package com.zalnetor.pan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.zalnetor.pan.ui.LoginActivity
import com.zalnetor.pan.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a launcher tap does and writes what it shows to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without a session the launcher screen hands on to the login screen.
        val next = shadowOf(main).nextStartedActivity
        // The intent is always built into LoginActivity, whatever class it names. If MainActivity
        // started nothing, its own window is drawn instead.
        val shown = if (next != null) Robolectric.buildActivity(LoginActivity::class.java, next).setup().get() else main
        val root: View = shown.window.decorView
        // Exact measure specs pin the view to the bitmap's 1080 by 1920 size, so the layout covers
        // the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screen.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // This checks only that a non-empty file was written. The image content is never compared.
        assertTrue(out.length() > 0)
    }
}
