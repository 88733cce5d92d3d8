/*
 * Robolectric tests that register a fresh account, save its session, and then send random bytes up
 * through TransferManager and back down again. They check listed sizes, byte equality, failure
 * notes and pause behaviour. Each step polls TransferManager.tasks for its newest entry until that
 * task reaches DONE or FAILED. So the task being checked must be the last one enqueued when settle
 * runs.
 */
package com.zalnetor.pan

import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import com.zalnetor.pan.data.TransferManager
import com.zalnetor.pan.data.TransferManager.State
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Uploads and downloads through TransferManager against the stubs/ server. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var acc: String
    private lateinit var tok: String

    /**
     * Appending a random eight-digit number to 138 gives an 11-digit phone number, so each test
     * gets a new account. The devCode returned by sendCode is passed straight into register as the
     * verification code.
     */
    @Before fun signIn() = runBlocking {
        val phone = "138" + (10000000..99999999).random()
        val code = PanApi.sendCode(phone, "dev1", "").optString("devCode")
        val r = PanApi.register("nick", "pw123456", phone, code, false, "", 0, "", "dev1")
        acc = r.optString("accId"); tok = r.optString("token")
        PanSession.save(app, acc, tok, phone)
    }

    /**
     * Polls every 50 ms for up to 60 seconds. A task still in any other state when time runs out
     * fails the test.
     */
    private fun settle(): TransferManager.Task {
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            val t = TransferManager.tasks.value.last()
            if (t.state == State.DONE || t.state == State.FAILED) return t
            Thread.sleep(50)
        }
        error("transfer did not finish")
    }

    private fun uploadThenDownload(size: Int) {
        val bytes = Random.nextBytes(size)
        val src = File(app.cacheDir, "src.bin").apply { writeBytes(bytes) }
        TransferManager.enqueue(app, src, "/", "up.bin")
        assertEquals(State.DONE, settle().state)
        // The first entry of the root listing is taken as up.bin, which holds because the fresh
        // account has only this one upload.
        val listed = runBlocking { PanApi.list(acc, tok, "/").getJSONArray("files").getJSONObject(0) }
        assertEquals(size.toLong(), listed.getLong("size"))
        TransferManager.enqueueDownload(app, "/", "up.bin", size.toLong())
        val down = settle()
        assertEquals(State.DONE, down.state)
        assertArrayEquals(bytes, down.local!!.readBytes())
    }

    @Test fun smallFileGoesUpInOnePutAndComesBack() = uploadThenDownload(100_000)

    /**
     * 8 shl 20 is 8,388,608 bytes, and adding 12,345 gives 8,400,953, a size that does not land on
     * a round boundary.
     */
    @Test fun largeFileGoesUpInPartsAndComesBack() = uploadThenDownload((8 shl 20) + 12_345)

    @Test fun missingRemoteFileFailsWithServerMessage() {
        TransferManager.enqueueDownload(app, "/", "none.bin", 10)
        val t = settle()
        assertEquals(State.FAILED, t.state)
        assertEquals("文件不存在", t.note)
    }

    @Test fun pausedDownloadHoldsAndResumes() {
        val bytes = Random.nextBytes(2_000_000)
        TransferManager.enqueue(app, File(app.cacheDir, "src.bin").apply { writeBytes(bytes) }, "/", "up.bin")
        assertEquals(State.DONE, settle().state)
        TransferManager.enqueueDownload(app, "/", "up.bin", bytes.size.toLong())
        val id = TransferManager.tasks.value.last().id
        fun task() = TransferManager.tasks.value.first { it.id == id }
        // Waits until the download has written some bytes, or has failed, so the pauses below land
        // mid-transfer. This loop has no deadline.
        while (task().doneBytes == 0L && task().state != State.FAILED) Thread.sleep(20)
        // Resumed at once, while the first run is still reading: the pause below stops the new run.
        TransferManager.pause(id); TransferManager.resume(app, id)
        Thread.sleep(800)
        TransferManager.pause(id)
        Thread.sleep(700)
        // The file length is read 700 ms after the pause. It must stay the same over the next
        // second while the state reads PAUSED.
        val held = task().local!!.length()
        Thread.sleep(1000)
        assertEquals(State.PAUSED, task().state)
        assertEquals(held, task().local!!.length())
        TransferManager.resume(app, id)
        // After the final resume, the finished local file must match the uploaded bytes exactly.
        assertArrayEquals(bytes, settle().local!!.readBytes())
    }
}
