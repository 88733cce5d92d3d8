package com.zalnetor.pan

import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.ui.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Needs the stubs/ server on 127.0.0.1:8765 (the README's test command starts it). */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun newAccount(): Pair<String, String> = runBlocking {
        val phone = "139" + (10000000..99999999).random()
        val code = PanApi.sendCode(phone, "dev1", "").optString("devCode")
        val r = PanApi.register("nick", "pw123456", phone, code, false, "", 0, "", "dev1")
        r.optString("accId") to r.optString("token")
    }

    @Test fun startWithoutSessionOpensLogin() {
        PanSession.clear(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test fun signedInStartShowsFiles() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, "139")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        assertTrue(!main.isFinishing)
        assertTrue(main.supportFragmentManager.findFragmentByTag("files") != null)
    }

    @Test fun emptyFolderHidesLoadingAndShowsPlaceholder() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, "139")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val v = main.supportFragmentManager.findFragmentByTag("files")!!.requireView()
        val until = System.currentTimeMillis() + 5000
        while (v.findViewById<View>(R.id.loading).visibility == View.VISIBLE && System.currentTimeMillis() < until) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, v.findViewById<View>(R.id.loading).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.emptyText).visibility)
    }

    @Test fun everyScreenOpensSignedIn() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, "139")
        val screens = listOf(AccountActivity::class.java, AdActivity::class.java, AppealActivity::class.java,
            DevicesActivity::class.java, DonateListActivity::class.java, ForgotActivity::class.java, FreezeActivity::class.java,
            LoginHistoryActivity::class.java, MessagesActivity::class.java, PayActivity::class.java, RecycleActivity::class.java,
            ReportActivity::class.java, SecurityActivity::class.java, SettingsActivity::class.java, ShareActivity::class.java,
            WelfareActivity::class.java)
        for (c in screens) assertTrue(c.simpleName, !Robolectric.buildActivity(c, Intent(app, c)).setup().get().isFinishing)
    }

    @Test fun folderTreeMoveTrashAndRestore() = runBlocking {
        val (acc, tok) = newAccount()
        PanApi.mkdir(acc, tok, "/", "a"); PanApi.mkdir(acc, tok, "/", "b")
        PanApi.uploadBytes(acc, tok, "/a", "x.txt", "hello".toByteArray())
        PanApi.move(acc, tok, "/a", "x.txt", false, "/b")
        assertEquals("x.txt", PanApi.list(acc, tok, "/b").getJSONArray("files").getJSONObject(0).getString("name"))
        PanApi.delete(acc, tok, "/", "b", true)
        assertEquals(listOf("a"), PanApi.list(acc, tok, "/").getJSONArray("dirs").let { a -> (0 until a.length()).map { a.getString(it) } })
        val id = PanApi.trashList(acc, tok).getJSONArray("items").getJSONObject(0).getString("id")
        PanApi.trashRestore(acc, tok, id)
        assertEquals(5L, PanApi.list(acc, tok, "/b").getJSONArray("files").getJSONObject(0).getLong("size"))
    }

    @Test fun apiErrorsCarryServerCode() = runBlocking {
        val (acc, tok) = newAccount()
        try { PanApi.mkdir(acc, tok, "/", "a"); PanApi.mkdir(acc, tok, "/", "a"); fail() }
        catch (e: PanApi.ApiException) { assertEquals("exists", e.code) }
        try { PanApi.loginPwd("nobody", "x", "dev1", ""); fail() }
        catch (e: PanApi.ApiException) { assertEquals("pwd_wrong", e.code) }
    }
}
