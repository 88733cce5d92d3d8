package com.zalnetor.pan

import android.content.Intent
import android.os.Looper
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.time.Duration
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.ui.*
import com.google.android.material.navigation.NavigationBarView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Needs the stubs/ server on 127.0.0.1:8765 (the README's test command starts it). */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private var phone = ""

    private fun newAccount(number: String = "139" + (10000000..99999999).random(), dev: String = "dev1"): Pair<String, String> = runBlocking {
        phone = number
        val code = PanApi.sendCode(phone, dev, "").optString("devCode")
        val r = PanApi.register("nick", "pw123456", phone, code, false, "", 0, "", dev)
        r.optString("accId") to r.optString("token")
    }

    /** [v] and every view below it, depth first. */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View): List<String> = views(v).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Lets the server answer and the main looper's clock run on until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue(done())
    }

    private fun signedIn(c: Class<out AppCompatActivity>, mode: String? = null): AppCompatActivity {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, phone)
        return Robolectric.buildActivity(c, Intent(app, c).putExtra("mode", mode)).setup().get()
    }

    private fun shows(a: AppCompatActivity, text: String) = waitFor { texts(a.window.decorView).any { text in it } }

    private fun says(d: android.app.Dialog, text: String) = texts(d.window!!.decorView).any { text in it }

    private fun dialogShows(text: String) = waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && says(it, text) } }

    private fun row(list: ViewGroup, name: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }

    private fun tap(v: View, text: String): Boolean = views(v).any { (it as? TextView)?.text?.toString() == text && it.performClick() }

    /** The login screen after its first-launch agreement is accepted. */
    private fun agreedLogin(): ActivityController<LoginActivity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return login
    }

    /** Taps [label] in the list of the newest open dialog that offers it. */
    private fun choose(label: String): AlertDialog {
        fun items(d: AlertDialog) = d.listView?.adapter.let { a -> (0 until (a?.count ?: 0)).map { a!!.getItem(it).toString() } }
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && label in items(it) }
        waitFor { dialog() != null }
        val d = dialog()!!
        val i = items(d).indexOf(label)
        d.listView.performItemClick(null, i, i.toLong())
        return d
    }

    /** Answers the human check shown last, first wrongly, then with the code it shows. */
    private fun passHumanCheck() {
        waitFor { ShadowDialog.getShownDialogs().any { it !is AlertDialog && it.isShowing } }
        val root = ShadowDialog.getShownDialogs().last { it !is AlertDialog && it.isShowing }.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val code = root.getChildAt(3) as TextView; val input = root.getChildAt(6) as EditText; val submit = root.getChildAt(7) as Button
        waitFor { code.text.length == 6 && submit.isEnabled }
        input.setText("0000"); submit.performClick()
        waitFor { (root.getChildAt(2) as TextView).text == "验证没通过" }
        input.setText(code.text); submit.performClick()
    }

    /** Types [text] into the newest dialog's field and presses its positive button. */
    private fun answer(text: String) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        views(d.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the positive button of the open dialog that shows [text]. */
    private fun confirm(text: String) {
        val d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing && says(it, text) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends a request with [send] to a socket that holds it, leaves [screen], then hands the request to the server and
     * its answer back, so the answer comes only after the screen is gone; checks that neither a message nor a crash follows.
     */
    private fun leaveDuring(screen: ActivityController<*>, send: () -> Unit) {
        val shown = ShadowToast.shownToastCount()
        val thread = Thread.currentThread(); val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> crash = e }
        val gate = ServerSocket(0).apply { soTimeout = 10_000 }; val base = PanApi.base
        PanApi.base = "http://127.0.0.1:${gate.localPort}/api/"
        try { send(); screen.pause().stop().destroy() } finally { PanApi.base = base }
        gate.use { it.accept() }.use { held -> Socket("127.0.0.1", URI(base).port).use { server ->
            Thread { runCatching { held.getInputStream().copyTo(server.getOutputStream()) } }.start()
            server.getInputStream().copyTo(held.getOutputStream())
        } }
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        thread.uncaughtExceptionHandler = handler
        assertEquals(null, crash)
        assertEquals(ShadowToast.getTextOfLatestToast(), shown, ShadowToast.shownToastCount())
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
        assertEquals(NavigationBarView.LABEL_VISIBILITY_LABELED, main.findViewById<NavigationBarView>(R.id.bottomNav).labelVisibilityMode)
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

    @Test fun loginStartsInPasswordModeAndEachModeShowsItsOwnField() {
        val login = agreedLogin().get()
        val pwd = login.findViewById<android.widget.RadioButton>(R.id.rbPwd)
        assertTrue(pwd.isChecked && pwd.width > 0)
        assertTrue(login.findViewById<View>(R.id.userInput).isShown && !login.findViewById<View>(R.id.phoneInput).isShown)
        login.findViewById<View>(R.id.rbCode).performClick()
        assertTrue(!login.findViewById<View>(R.id.userInput).isShown && login.findViewById<View>(R.id.phoneInput).isShown)
    }

    @Test fun oneTapSignInFallsBackToSmsWithoutSigningIn() {
        val login = agreedLogin().get()
        login.findViewById<android.widget.CheckBox>(R.id.policyCheck).isChecked = true
        login.findViewById<View>(R.id.fusionBtn).performClick()
        waitFor { login.findViewById<android.widget.RadioButton>(R.id.rbCode).isChecked }
        assertTrue(!PanSession.loggedIn(app))
    }

    @Test fun humanCheckCountsDownAndTakesTheCodeAfterAMistake() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        var pass = ""
        CaptchaRouter.show(login, "sms", { pass = it }, {})
        passHumanCheck()
        waitFor { pass.isNotEmpty() }
    }

    @Test fun messagesShowTheWelcomeUnderSystem() {
        shows(signedIn(MessagesActivity::class.java), "注册成功")
    }

    @Test fun kickingAnotherDeviceEndsItsSession() {
        val (acc, mine) = newAccount()
        val other = runBlocking {
            val t = try { PanApi.loginPwd(phone, "pw123456", "dev2", ""); fail(); "" } catch (e: PanApi.ApiException) { e.data!!.getString("ticket") }
            PanApi.loginVerifyDone(t, "sms", PanApi.loginVerifySend(t, "sms").getString("devCode"), "").getString("token")
        }
        PanSession.save(app, acc, mine, phone)
        val devices = Robolectric.buildActivity(DevicesActivity::class.java).setup().get()
        shows(devices, "踢出这台设备")
        shows(devices, "方式：register")
        tap(devices.window.decorView, "踢出这台设备")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { "踢出这台设备" !in texts(devices.window.decorView) && "踢出本机" in texts(devices.window.decorView) }
        try { runBlocking { PanApi.list(acc, other, "") }; fail() } catch (e: PanApi.ApiException) { assertEquals("auth", e.code) }
    }

    @Config(qualifiers = "h800dp")
    @Test fun filesPickerStarsAndSearchSpeakTheAppsPaths() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, phone)
        runBlocking { PanApi.mkdir(acc, tok, "", "a"); PanApi.mkdir(acc, tok, "", "b"); PanApi.uploadBytes(acc, tok, "a", "x.txt", "hi".toByteArray()) }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val list = main.findViewById<ViewGroup>(R.id.list)
        waitFor { list.childCount == 2 }
        row(list, "b").findViewById<View>(R.id.more).performClick()
        choose("收藏")
        waitFor { runBlocking { PanApi.starList(acc, tok) }.getJSONArray("items").length() == 1 }
        main.findViewById<View>(R.id.starBtn).performClick()
        waitFor { "收藏 · 根目录" in texts(list) }
        assertEquals(listOf("📁", "b", "收藏 · 根目录"), texts(list).take(3))
        main.findViewById<View>(R.id.allBtn).performClick()
        waitFor { "a" in texts(list) }
        row(list, "a").performClick()
        waitFor { "x.txt" in texts(list) }
        row(list, "x.txt").findViewById<View>(R.id.more).performClick()
        choose("移动到…")
        val picker = choose("📁 b")
        assertTrue("📁 a" !in picker.listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } })
        choose("✔ 就放这里：b")
        waitFor { "x.txt" !in texts(list) }
        main.findViewById<TextView>(R.id.searchInput).text = "x"
        main.findViewById<View>(R.id.searchBtn).performClick()
        waitFor { texts(list) == listOf("📄", "x.txt", "b", "⋯") }
    }

    @Test fun recycleBinAndVipPageAgreeWithTheServer() {
        val pay = signedIn(PayActivity::class.java, "vip")
        shows(pay, "存储空间：已用 0.0KB，共 10.00GB")
        runBlocking { PanApi.mkdir(PanSession.accId(app), PanSession.token(app), "", "a"); PanApi.delete(PanSession.accId(app), PanSession.token(app), "", "a", true) }
        val bin = Robolectric.buildActivity(RecycleActivity::class.java).setup().get()
        waitFor { texts(bin.window.decorView).any { Regex("还剩 [67] 天").containsMatchIn(it) } }
    }

    @Test fun wrongPasswordsAskForTheHumanCheckThenSignIn() {
        newAccount(dev = PanSession.deviceId(app))
        val login = agreedLogin().get()
        login.findViewById<android.widget.CheckBox>(R.id.policyCheck).isChecked = true
        login.findViewById<EditText>(R.id.userInput).setText(phone)
        login.findViewById<EditText>(R.id.pwdInput).setText("wrong")
        repeat(3) {
            login.findViewById<View>(R.id.loginBtn).performClick()
            waitFor { login.findViewById<View>(R.id.loginBtn).isEnabled }
        }
        login.findViewById<EditText>(R.id.pwdInput).setText("pw123456")
        login.findViewById<View>(R.id.loginBtn).performClick()
        passHumanCheck()
        waitFor { PanSession.loggedIn(app) }
    }

    @Test fun appConfigNoticeAndUpdateFileComeFromTheServer() {
        // A fresh process: popups left open by earlier tests in this JVM no longer hold the flag.
        RemotePopups::class.java.getDeclaredField("showing").apply { isAccessible = true }.setBoolean(null, false)
        val first = agreedLogin()
        dialogShows("本机的测试服务器")
        // Closed (or turned) with the notice open: the next screen shows it again.
        first.pause().stop().destroy()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { ShadowDialog.getShownDialogs().count { says(it, "本机的测试服务器") } == 2 }
        signedIn(SettingsActivity::class.java).findViewById<View>(R.id.checkUpdateBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已经是最新版 1.0" }
        assertTrue(!login.isFinishing)
    }

    @Test fun bannedAccountIsSentToLoginAndWarnedAccountIsTold() {
        val (banned, bannedToken) = newAccount("13800000001")
        PanSession.save(app, banned, bannedToken, phone)
        try { runBlocking { PanApi.list(banned, bannedToken, "") }; fail() }
        catch (e: PanApi.ApiException) { assertEquals("banned_temp", e.code) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("账号因违规被暂时封禁 7 天", shadowOf(app).nextStartedActivity.getStringExtra("ban_msg"))
        assertTrue(!PanSession.loggedIn(app))
        val (warned, warnedToken) = newAccount("13800000003")
        PanSession.save(app, warned, warnedToken, phone)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        dialogShows("分享了违规内容")
        assertTrue(!main.isFinishing)
    }

    @Test fun forgotShowsWaysAndCodeRowOnlyAfterTheLookup() {
        newAccount()
        val forgot = Robolectric.buildActivity(ForgotActivity::class.java).setup().get()
        assertTrue(!forgot.findViewById<View>(R.id.codeRow).isShown && !forgot.findViewById<View>(R.id.wayGroup).isShown)
        forgot.findViewById<EditText>(R.id.accountInput).setText(phone)
        forgot.findViewById<View>(R.id.nextBtn).performClick()
        waitFor { forgot.findViewById<View>(R.id.codeRow).isShown && forgot.findViewById<android.widget.RadioButton>(R.id.rbPhone).isChecked }
    }

    @Test fun savingAShareTakesTheCopiedLinkOrTypedCodeAndItsPassword() {
        val (owner, ownerToken) = newAccount()
        val link = runBlocking {
            PanApi.uploadBytes(owner, ownerToken, "", "x.txt", "hi".toByteArray())
            PanApi.shareCreate(owner, ownerToken, "", "x.txt", false, 7, "ab12", 0)
        }.getString("urlPwd")
        val shares = signedIn(ShareActivity::class.java)
        shares.findViewById<View>(R.id.saveBtn).performClick()
        answer(link); answer("zz99")
        waitFor { ShadowToast.getTextOfLatestToast() == "提取码不对" }
        shares.findViewById<View>(R.id.saveBtn).performClick()
        answer(link.substringAfter("c=").substringBefore("&").lowercase()); answer("ab12")
        waitFor { ShadowToast.getTextOfLatestToast() == "已转存：x.txt，在根目录" }
        assertEquals("x.txt", runBlocking { PanApi.list(PanSession.accId(app), PanSession.token(app), "") }.getJSONArray("files").getJSONObject(0).getString("name"))
    }

    @Test fun payPageListsPacksAndTheReportSendsTheChosenOne() {
        val pay = signedIn(PayActivity::class.java, "vip")
        shows(pay, "月度扩容：100GB 空间 + 50GB 下载流量　9.9 元")
        shows(pay, "下载流量包　5 元　不过期")
        pay.findViewById<View>(R.id.reportBtn).performClick()
        val report = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(pay).nextStartedActivity).setup().get()
        waitFor { report.findViewById<View>(R.id.packBtn).performClick(); ShadowDialog.getShownDialogs().any { it.isShowing } }
        choose("年度扩容　1TB 空间，600GB 下载流量，365 天，99 元")
        assertEquals("99", report.findViewById<EditText>(R.id.amountEdit).text.toString())
        report.findViewById<View>(R.id.submitBtn).performClick()
        shows(report, "没有查到这笔付款")
    }

    @Test fun mineTabReadsUsageAgainWhenShown() {
        val main = signedIn(MainActivity::class.java)
        val nav = main.findViewById<NavigationBarView>(R.id.bottomNav)
        nav.selectedItemId = R.id.nav_mine
        shows(main, "已用 0 B")
        runBlocking { PanApi.uploadBytes(PanSession.accId(app), PanSession.token(app), "", "x.txt", "hello".toByteArray()) }
        nav.selectedItemId = R.id.nav_files; nav.selectedItemId = R.id.nav_mine
        shows(main, "已用 5 B")
    }

    @Config(qualifiers = "h800dp")
    @Test fun pickedSortOrderAppliesAtOnce() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, phone)
        runBlocking { PanApi.uploadBytes(acc, tok, "", "b.txt", ByteArray(10)); PanApi.uploadBytes(acc, tok, "", "a.txt", ByteArray(1)) }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val list = main.findViewById<ViewGroup>(R.id.list)
        waitFor { texts(list).filter { it.endsWith(".txt") } == listOf("a.txt", "b.txt") }
        main.findViewById<View>(R.id.sortBtn).performClick()
        choose("大小")
        waitFor { texts(list).filter { it.endsWith(".txt") } == listOf("b.txt", "a.txt") }
    }

    @Config(qualifiers = "h800dp")
    @Test fun leavingAScreenDuringItsRequestShowsNoFailure() {
        val (acc, tok) = newAccount()
        PanSession.save(app, acc, tok, phone)
        runBlocking {
            PanApi.uploadBytes(acc, tok, "", "x.txt", "hi".toByteArray())
            PanApi.directCreate(acc, tok, "", "x.txt", 7)
            PanApi.shareCreate(acc, tok, "", "x.txt", false, 7, "", 0)
        }
        val shares = Robolectric.buildActivity(ShareActivity::class.java).setup()
        waitFor { views(shares.get().window.decorView).any { it.id == R.id.more && it.isShown } }
        views(shares.get().window.decorView).first { it.id == R.id.more }.performClick()
        leaveDuring(shares) { confirm("链接就打不开了") }
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        main.get().findViewById<NavigationBarView>(R.id.bottomNav).selectedItemId = R.id.nav_direct
        shows(main.get(), "删除直链")
        tap(main.get().window.decorView, "删除直链")
        leaveDuring(main) { confirm("马上失效") }
    }
}
