/*
 * Runs a singleton queue of uploads and downloads, each as its own coroutine on an IO scope with a
 * SupervisorJob, so one failed task does not cancel the others. Task snapshots live in an
 * immutable list inside a StateFlow, and every change goes through update, which replaces the
 * whole list. The enqueue methods append a WAITING task and call start, which records the Job by
 * id so pause and cancel can find it. runTask marks the task RUNNING and dispatches to runUpload
 * or runDownload. It turns exceptions into FAILED and posts VIP or block callbacks to the main
 * thread.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import okhttp3.Request

/** 传输管理器：上传/下载队列，单例，协程驱动。 */
object TransferManager {

    /** 分片上传阈值：8MB。 */
    private const val PART_MIN = 8L shl 20

    /** 可并发：多个上传/下载同时进行，互不串行。 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Enqueue, resume and retry set WAITING. runTask sets RUNNING, pause sets PAUSED, and the run
     * methods end in DONE or FAILED.
     */
    enum class Kind { UPLOAD, DOWNLOAD }
    enum class State { WAITING, RUNNING, PAUSED, DONE, FAILED }

    /**
     * Snapshots are immutable and change only through copy inside update. doneBytes is what
     * runDownload checks before resuming a partial file.
     */
    data class Task(
        val id: String,
        val name: String,
        val dir: String,            // 上传=目标目录；下载=远端文件路径
        val size: Long,
        val kind: Kind,
        val state: State,
        val progress: Int,          // 0-100
        val speed: Long,            // B/s
        val note: String,
        val local: File?,           // 上传源文件；下载时为本地落盘文件
        val uri: Uri? = null,       // 上传源内容 Uri
        val doneBytes: Long = 0     // 已落盘字节，用于下载断点续传
    )

    /**
     * Collectors see a new list on each write, because update and the enqueue methods assign a
     * fresh list rather than mutating one. They write through the flow's update, which retries if
     * another transfer's thread wrote in between, so neither write is lost.
     */
    internal val _tasks = MutableStateFlow<List<Task>>(emptyList())
    val tasks: StateFlow<List<Task>> = _tasks

    /**
     * Maps a task id to its running coroutine. Entries leave through pause, cancel or the job's
     * completion handler, which runs on an IO thread.
     */
    internal val jobs = ConcurrentHashMap<String, Job>()

    /** 账号被封禁/限制时的回调（主线程调用）。 */
    @Volatile var onBlocked: ((String) -> Unit)? = null

    /** 需要开通 VIP 时的回调（主线程调用）。 */
    @Volatile var onVipNeed: ((String) -> Unit)? = null

    /** 服务需要开通/续费的码（总额度不足或总流量上限）。 */
    private val VIP_CODES = setOf("too_large", "quota", "free_flow", "flow")

    /** 账号硬性限制（内容被封禁或账号受限）。 */
    internal val HARD_CODES = setOf("content_blocked", "restricted", "banned_perm", "banned_temp")

    // ---------- enqueue ----------

    /** 加入上传 */
    fun enqueue(context: Context, file: File, dir: String, uploadName: String = "") {
        val app = context.applicationContext
        // A blank uploadName, such as "  ", falls back to the file's own name.
        val name = if (uploadName.isBlank()) file.name else uploadName
        // The size is read from the file once, at enqueue time.
        val task = Task(UUID.randomUUID().toString(), name, dir, file.length(), Kind.UPLOAD,
            State.WAITING, 0, 0, "等待上传", file)
        _tasks.update { it + task }
        start(app, task.id)
    }

    /** 加入上传（Uri 内容，直接读取不拷贝）。 */
    fun enqueueUri(context: Context, uri: Uri, name: String, size: Long, dir: String) {
        val app = context.applicationContext
        val task = Task(UUID.randomUUID().toString(), name, dir, size, Kind.UPLOAD,
            State.WAITING, 0, 0, "等待上传", null, uri = uri)
        _tasks.update { it + task }
        start(app, task.id)
    }

    /** 加入下载 */
    fun enqueueDownload(context: Context, path: String, name: String, size: Long) {
        val app = context.applicationContext
        val task = Task(UUID.randomUUID().toString(), name, path, size, Kind.DOWNLOAD,
            State.WAITING, 0, 0, "等待下载", null)
        _tasks.update { it + task }
        start(app, task.id)
    }

    private fun start(app: Context, id: String) {
        // A task that already has a job is not launched again, so resume or retry on a running
        // task starts no second coroutine.
        if (jobs.containsKey(id)) return
        val job = scope.launch { startTransferJob(app, id) }
        jobs[id] = job
        // Runs however the job ends (done, failed or cancelled), so the map only holds live jobs.
        job.invokeOnCompletion(RemoveJobOnFinish(id, job))
    }

    // ---------- controls ----------

    fun pause(id: String) {
        // The cancelled coroutine rethrows CancellationException in runTask, so the PAUSED state
        // set below is not overwritten with FAILED.
        jobs[id]?.cancel()
        jobs.remove(id)
        update(id, PauseUpdate)
    }

    fun resume(context: Context, id: String) {
        val task = _tasks.value.firstOrNull { it.id == id } ?: return
        // doneBytes is kept, so a resumed download can continue from its partial file.
        update(id, ResumeUpdate)
        start(context.applicationContext, task.id)
    }

    fun cancel(id: String) {
        jobs[id]?.cancel()
        jobs.remove(id)
        val t = _tasks.value.firstOrNull { it.id == id }
        if (t != null) {
            if (t.kind == Kind.DOWNLOAD) {
                // Only downloads delete the file, because for an upload local is the user's source
                // file.
                t.local?.delete() // 取消下载时删除本地文件
            }
        }
        _tasks.update { list -> list.filter { it.id != id } }
    }

    fun retry(context: Context, id: String) {
        // Progress resets to 0 but doneBytes stays, so a retried download may still resume.
        update(id, RetryUpdate)
        start(context.applicationContext, id)
    }

    fun clearFinished() {
        // Only DONE tasks are removed, while FAILED and PAUSED ones stay listed.
        _tasks.update { list -> list.filter { it.state != State.DONE } }
    }

    // ---------- core ----------

    internal suspend fun runTask(app: Context, id: String) {
        // A task removed by cancel before the coroutine ran is simply skipped.
        val task = _tasks.value.firstOrNull { it.id == id } ?: return
        // 已完成项不再处理
        if (task.state == State.DONE) return
        update(id, RunTaskPreparing(task))
        try {
            if (task.kind == Kind.UPLOAD) runUpload(app, id) else runDownload(app, id)
        } catch (e: CancellationException) {
            // Rethrown so that pausing or cancelling is not reported as a failure.
            throw e
        } catch (e: Exception) {
            // ApiException 携带友好文案，非 API 异常统一通用提示
            val msg = (e as? PanApi.ApiException)?.userMessage ?: "传输失败，检查网络后重试"
            update(id, RunTaskFailed(msg))
            // 服务需开通/续费或达流量上限：引导开通（主线程）
            if (e is PanApi.ApiException && e.code in VIP_CODES) {
                // Callbacks are posted to the main looper because this code runs on an IO thread.
                // The two code sets share no member, so at most one callback fires.
                onVipNeed?.let { cb -> Handler(Looper.getMainLooper()).post { cb(msg) } }
            }
            // 账号被封禁/限制：通知界面（主线程）
            if (e is PanApi.ApiException && e.code in HARD_CODES) {
                onBlocked?.let { cb -> Handler(Looper.getMainLooper()).post { cb(msg) } }
            }
        }
    }

    private suspend fun runUpload(app: Context, id: String) {
        val task = _tasks.value.firstOrNull { it.id == id } ?: return
        val localFile = task.local
        val uri = task.uri
        // 没有可读的上传源
        if (localFile == null && uri == null) return

        // The account id and token are read once per run and used for both the upload request and
        // the scan.
        val accId = PanSession.accId(app); val token = PanSession.token(app)

        // 取上传地址
        val data = PanApi.requestUpload(accId, token, task.dir, task.name, task.size)
        val putUrl = data.optString("putUrl")

        update(id, UploadingStart)
        val started = System.currentTimeMillis()
        // 分片上传需要 Uri：本地大文件转为 file Uri
        val srcUri = uri ?: if (localFile != null && task.size >= PART_MIN) Uri.fromFile(localFile) else null

        // 不足一个分片或无可用 Uri：整文件单次 PUT
        if (srcUri == null || task.size < PART_MIN) {
            // ① 单次PUT：流式，带进度
            val onProgress = ProgressTick(started, task, id)
            // The uri is preferred. localFile!! cannot be null here because the earlier return
            // covers the case where both are null. The progress speed is
            // size*pct/100*1000/elapsed: 4,000,000 bytes at 50% after 2000 ms gives 1,000,000 B/s.
            val ok = if (uri != null) PanApi.putUri(app, putUrl, uri, task.size, onProgress)
            else PanApi.putFile(putUrl, localFile!!, onProgress)
            // A rejected PUT fails the task directly without throwing, so no VIP or block callback
            // fires.
            if (!ok) {
                update(id, UploadFailed)
                return
            }
            // 通知服务端扫描入库；仅账号硬性限制上抛，其余错误忽略
            try { PanApi.uploadScan(accId, token, task.dir, task.name) }
            catch (e: PanApi.ApiException) { if (e.code in HARD_CODES) throw e }
            // Scan errors outside HARD_CODES were swallowed above, so the task still ends DONE.
            update(id, UploadDone)
            return
        }

        // ② 分片上传（≥ PART_MIN）
        if (runParts(app, id, srcUri, task.size)) {
            update(id, UploadDone)
        } else {
            update(id, UploadFailed)
        }
    }

    /** 分片上传，全部成功时返回 true。 */
    private suspend fun runParts(app: Context, id: String, uri: Uri, size: Long): Boolean = coroutineScope {
        // Passes size before id, following uploadParts' parameter order, and its Boolean becomes
        // the caller's success flag.
        uploadParts(app, size, id, uri)
    }

    private suspend fun runDownload(app: Context, id: String) {
        val task = _tasks.value.firstOrNull { it.id == id } ?: return
        val accId = PanSession.accId(app); val token = PanSession.token(app)
        // Any error while fetching the link is handled here, so ApiException codes on this path
        // never reach runTask's VIP or block callbacks.
        val obj = try {
            PanApi.downloadUrlObj(accId, token, task.dir, task.name)
        } catch (e: Exception) {
            update(id, DownloadUrlFailedUpdate(e))
            return
        }
        val url = obj.optString("url")
        // speedKB is in KB/s, so 512 becomes 524,288 B/s. A value of 0 skips throttling, because
        // the loop checks bps > 0.
        val bps = obj.optInt("speedKB", 0).toLong() * 1024 // 0 = 不限速

        // 落到 app 外部目录（无需存储权限）
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir
        if (!dir.exists()) dir.mkdirs()

        // 已有部分文件且未超过总大小时断点续传
        val outFile = File(dir, task.name)
        // Rejects names whose canonical path leaves dir. For example, "../x" resolves outside dir
        // and fails here.
        if (!outFile.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            update(id) { it.copy(state = State.FAILED, note = "下载失败: 文件名无效") }
            return
        }
        val existing = if (outFile.exists()) outFile.length() else 0L
        var resumeFrom = 0L
        // Resumes only when earlier progress was recorded, the file is at least that long, and it
        // is not yet complete. With doneBytes 3MB, an existing 3.2MB file and size 10MB,
        // resumeFrom is 3.2MB. A fresh task overwrites any same-named file.
        if (task.doneBytes > 0 && existing >= task.doneBytes && (task.size <= 0 || existing < task.size)) {
            resumeFrom = existing
        }

        // Recording local here lets cancel delete a partial file.
        update(id) { it.copy(local = outFile, doneBytes = resumeFrom, note = "正在下载…") }

        val builder = Request.Builder().url(url).header("User-Agent", "ZalnetorPan/0.2 (Android)")
        if (resumeFrom > 0) builder.header("Range", "bytes=$resumeFrom-")

        val started = System.currentTimeMillis()
        var got = resumeFrom
        // Starts from the listed size and may be replaced below by the response's Content-Length.
        var total = if (task.size > 0) task.size else 0L

        // This is a blocking call, and use closes the response on every exit.
        PanApi.http.newCall(builder.build()).execute().use { resp ->
            if (!resp.isSuccessful) {
                update(id, DownloadFailedUpdate(resp))
                return
            }
            val body = resp.body
            if (body == null) { update(id, DownloadEmptyUpdate); return }
            // 206 = 续传生效（resumeFrom 计入总量）；200 = 不识 Range（从头流，resumeFrom 归 0）
            val ctLen = body.contentLength()
            // With resumeFrom 3,000,000 and a 206 carrying 7,000,000 bytes, total becomes
            // 10,000,000.
            if (ctLen > 0) total = if (resp.code == 206) resumeFrom + ctLen else ctLen
            // When the server ignores Range, counting restarts and the file is opened without
            // append, so it is truncated.
            if (resp.code != 206 && resumeFrom > 0) { resumeFrom = 0L; got = 0L }
            body.byteStream().use { ins ->
                FileOutputStream(outFile, resumeFrom > 0).use { fos ->
                    val buf = ByteArray(65536)
                    var lastUi = System.currentTimeMillis()
                    // 限速：按本次下载字节数均摊到目标速率
                    var fromPos = 0L
                    val resumeWall = System.currentTimeMillis()
                    while (true) {
                        val n = ins.read(buf)
                        // A pause or cancel ends the job here, after the read and before the write
                        // or DONE, so neither the file nor the PAUSED state is touched again.
                        currentCoroutineContext().ensureActive()
                        if (n <= 0) break
                        fos.write(buf, 0, n)
                        got += n
                        if (bps > 0) {
                            fromPos += n.toLong()
                            // With bps 1,048,576 and 2,097,152 bytes read, the target is 2000 ms.
                            // If only 1500 ms have passed, the loop sleeps 500 ms.
                            val target = (1000L * fromPos) / bps   // 相对起点的目标耗时ms
                            val ahead = target - (System.currentTimeMillis() - resumeWall)
                            // Each sleep is capped at 500 ms per chunk. An interrupt restores the
                            // thread's flag instead of being lost.
                            if (ahead > 0) try { Thread.sleep(ahead.coerceAtMost(500)) } catch (_: InterruptedException) {
                                Thread.currentThread().interrupt()  // 恢复中断标志
                            }
                        }
                        val now = System.currentTimeMillis()
                        // UI writes are limited to one every 400 ms, so the StateFlow is not
                        // flooded per 64KB chunk.
                        if (now - lastUi >= 400) {
                            val elapsed = (now - started).coerceAtLeast(1)
                            // Speed counts only this session's bytes. The percentage uses got,
                            // which includes resumed bytes, and eta is in seconds.
                            val speed = (got - resumeFrom) * 1000 / elapsed // 本次会话均速
                            val pct = if (total > 0) (got * 100 / total).toInt().coerceIn(0, 100) else 0
                            val eta = if (speed > 0 && total > got) (total - got) / speed else 0L
                            update(id) {
                                it.copy(progress = pct, speed = speed, doneBytes = got, note = buildString {
                                    append("下载 $pct%")
                                    if (speed > 0) append(" · ${fmtSpeed(speed)}")
                                    if (eta > 0) append(" · 预计 ${fmtTime(eta)}")
                                })
                            }
                            lastUi = now
                        }
                    }
                }
            }
        }

        // Reached after the stream reports end of data.
        update(id, DownloadDoneUpdate(outFile))
    }

    internal fun update(id: String, f: (Task) -> Task) {
        // Only the matching task is transformed. An unknown id leaves the list's contents
        // unchanged.
        _tasks.update { list -> list.map { if (it.id == id) f(it) else it } }
    }

    /**
     * Binary units with thresholds at 1024: 1536 gives "1.5 KB" and 500 gives "500 B".
     */
    fun fmtSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format("%.1f KB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format("%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format("%.2f GB", bytes / (1024.0 * 1024 * 1024))
    }

    internal fun fmtSpeed(bps: Long): String = fmtSize(bps) + "/s"

    /**
     * Integer division truncates, so 125 s shows as 2 minutes and 7199 s as 1 hour.
     */
    internal fun fmtTime(sec: Long): String = when {
        sec < 60 -> "$sec 秒"
        sec < 3600 -> "${sec / 60} 分钟"
        else -> "${sec / 3600} 小时"
    }
}
