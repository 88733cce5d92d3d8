/*
 * Client of the pan server. Each call posts its arguments as one JSON object to base + the
 * call's name and returns the answer; an answer with ok false becomes an ApiException carrying
 * the server's code, message and data. The base URL is the "pan.base" system property, which
 * defaults to the server on this machine.
 */
package com.zalnetor.pan.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * All calls share one client, one base URL and one onBanned handler held in this object. The
 * wrappers below differ only in the call name they pass and the keys they send. Each returns the
 * server's whole JSON answer unless it picks one field from it.
 */
object PanApi {
    /**
     * Thrown by call when an answer's ok is not true, and by uploadBytes when storage refuses the
     * PUT. code is the server's code string and userMessage its msg. data is the answer's optional
     * data object, null when the answer has none.
     */
    class ApiException(val code: String, val userMessage: String, val data: JSONObject? = null) :
        Exception("$code: $userMessage")

    var base: String = System.getProperty("pan.base") ?: "http://127.0.0.1:8765/api/"
    /**
     * One client serves both the JSON calls and the storage PUTs. A connection gets 15 seconds to
     * open, and each read may wait up to 60 seconds.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
    /** Called with the server's message when an answer says the account is banned. */
    var onBanned: ((String) -> Unit)? = null

    /**
     * Content type of every call body; the storage PUTs send application/octet-stream instead.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Suspends while the blocking request runs on the IO dispatcher, so callers may invoke it from
     * the main thread.
     */
    private suspend fun call(name: String, vararg args: Pair<String, Any?>): JSONObject =
        withContext(Dispatchers.IO) {
            // Null arguments are stored as JSONObject.NULL because org.json's put with a null
            // value removes the key. This way a null argument still reaches the server as an
            // explicit JSON null.
            val body = JSONObject().apply { args.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
            // Every call is a POST, whether it reads or changes data.
            val req = Request.Builder().url(base + name).post(body.toString().toRequestBody(JSON)).build()
            // The HTTP status is not looked at; only the body decides success. A missing body
            // becomes an empty string, which makes JSONObject throw JSONException, and that
            // reaches the caller instead of ApiException.
            val text = http.newCall(req).execute().use { it.body?.string().orEmpty() }
            val o = JSONObject(text)
            // optBoolean gives false when "ok" is absent or not a boolean, so an answer without it
            // counts as a failure.
            if (!o.optBoolean("ok")) {
                val code = o.optString("code"); val msg = o.optString("msg")
                // Any code beginning with "banned" passes the message to onBanned before the
                // throw, so the handler runs even when the caller catches the exception. With no
                // handler set, nothing happens here.
                if (code.startsWith("banned")) onBanned?.invoke(msg)
                // The data object rides along so callers can read the details of a refusal.
                throw ApiException(code, msg, o.optJSONObject("data"))
            }
            // On success the whole answer, ok field included, is handed back.
            o
        }

    /**
     * Blocks the calling thread until storage answers, and returns true only for a 2xx status. It
     * is not a suspend function, so its suspend callers wrap it in Dispatchers.IO.
     */
    private fun put(url: String, body: RequestBody): Boolean =
        http.newCall(Request.Builder().url(url).put(body).build()).execute().use { it.isSuccessful }

    /** Streams length bytes from open() and reports each whole percent sent. */
    private fun stream(length: Long, open: () -> InputStream, onProgress: (Int) -> Unit) = object : RequestBody() {
        override fun contentType() = "application/octet-stream".toMediaType()
        // Declaring the length up front lets OkHttp send a Content-Length header rather than a
        // chunked body.
        override fun contentLength() = length
        // open is called anew on each writeTo, so if OkHttp writes the body a second time it reads
        // from a fresh stream rather than a spent one.
        override fun writeTo(sink: BufferedSink) {
            open().use { input ->
                val buf = ByteArray(64 * 1024); var sent = 0L; var left = length; var pct = -1
                // Reads no more than length bytes even when the stream holds more. A stream that
                // ends early stops the loop on -1, leaving fewer bytes than contentLength
                // declared.
                while (left > 0) {
                    // Each read asks for at most 64 KiB or whatever is left, whichever is smaller.
                    val n = input.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                    if (n < 0) break
                    sink.write(buf, 0, n); sent += n; left -= n
                    // Percent of length sent so far, rounded down, with the divisor kept at least
                    // 1. For length 200000: after 65536 bytes p is 32, after 131072 it is 65,
                    // after 196608 it is 98, and after 200000 it is 100.
                    val p = (sent * 100 / length.coerceAtLeast(1)).toInt()
                    // pct starts at -1, so the first chunk always reports. Several chunks inside
                    // one percent give a single callback, and a length of 0 gives none at all.
                    if (p != pct) { pct = p; onProgress(p) }
                }
            }
        }
    }

    // 账号：注册、登录、验证
    suspend fun sendCode(phone: String, dev: String, cap: String) = call("sendCode", "phone" to phone, "dev" to dev, "cap" to cap)
    /**
     * Each argument goes under a key of the same name; warnAck travels as a JSON boolean and
     * warnMs as a number, not as strings.
     */
    suspend fun register(nick: String, pwd: String, phone: String, code: String, warnAck: Boolean, warnedAt: String, warnMs: Long, invite: String, dev: String) =
        call("register", "nick" to nick, "pwd" to pwd, "phone" to phone, "code" to code, "warnAck" to warnAck, "warnedAt" to warnedAt, "warnMs" to warnMs, "invite" to invite, "dev" to dev)
    suspend fun login(phone: String, code: String, dev: String) = call("login", "phone" to phone, "code" to code, "dev" to dev)
    suspend fun loginPwd(user: String, pwd: String, dev: String, cap: String) = call("loginPwd", "user" to user, "pwd" to pwd, "dev" to dev, "cap" to cap)
    suspend fun loginVerifySend(ticket: String, method: String) = call("loginVerifySend", "ticket" to ticket, "method" to method)
    suspend fun loginVerifyDone(ticket: String, method: String, code: String, pwd: String) = call("loginVerifyDone", "ticket" to ticket, "method" to method, "code" to code, "pwd" to pwd)
    suspend fun forgotStart(account: String) = call("forgotStart", "account" to account)
    suspend fun forgotSend(account: String, by: String) = call("forgotSend", "account" to account, "by" to by)
    suspend fun forgotReset(account: String, by: String, code: String, pwd: String, dev: String) =
        call("forgotReset", "account" to account, "by" to by, "code" to code, "pwd" to pwd, "dev" to dev)
    suspend fun freezeSend(user: String, by: String, accId: String, token: String) = call("freezeSend", "user" to user, "by" to by, "accId" to accId, "token" to token)
    suspend fun freezeDo(freeze: Boolean, user: String, by: String, pwd: String, code: String, accId: String, token: String) =
        call("freezeDo", "freeze" to freeze, "user" to user, "by" to by, "pwd" to pwd, "code" to code, "accId" to accId, "token" to token)
    suspend fun capChallenge(purpose: String, dev: String, accessible: Boolean) = call("capChallenge", "purpose" to purpose, "dev" to dev, "accessible" to accessible)
    /**
     * Returns only the "cap" string of the answer, or an empty string when the answer lacks it.
     */
    suspend fun capAnswer(id: String, answer: String): String = call("capAnswer", "id" to id, "answer" to answer).optString("cap")
    /**
     * Likewise returns only the "token" field, empty when absent.
     */
    suspend fun fusionToken(): String = call("fusionToken").optString("token")
    suspend fun fusionLogin(verifyToken: String, dev: String) = call("fusionLogin", "verifyToken" to verifyToken, "dev" to dev)
    suspend fun consent(scene: String, via: String, agree: Boolean, dev: String, version: String, accId: String) =
        call("consent", "scene" to scene, "via" to via, "agree" to agree, "dev" to dev, "version" to version, "accId" to accId)

    // 账号资料
    suspend fun accSettings(accId: String, token: String) = call("accSettings", "accId" to accId, "token" to token)
    suspend fun accNick(accId: String, token: String, nick: String, warnAck: Boolean, warnedAt: String, warnMs: Long) =
        call("accNick", "accId" to accId, "token" to token, "nick" to nick, "warnAck" to warnAck, "warnedAt" to warnedAt, "warnMs" to warnMs)
    suspend fun accPwdSet(accId: String, token: String, pwd: String, by: String, old: String, code: String) =
        call("accPwdSet", "accId" to accId, "token" to token, "pwd" to pwd, "by" to by, "old" to old, "code" to code)
    suspend fun accSms(accId: String, token: String, cap: String) = call("accSms", "accId" to accId, "token" to token, "cap" to cap)
    suspend fun accSmsCode(accId: String, token: String, cap: String) = call("accSmsCode", "accId" to accId, "token" to token, "cap" to cap)
    suspend fun accMailCode(accId: String, token: String) = call("accMailCode", "accId" to accId, "token" to token)
    suspend fun accMailSend(accId: String, token: String, mail: String) = call("accMailSend", "accId" to accId, "token" to token, "mail" to mail)
    suspend fun accMailBindCode(accId: String, token: String, mail: String) = call("accMailBindCode", "accId" to accId, "token" to token, "mail" to mail)
    suspend fun accMailBind(accId: String, token: String, code: String) = call("accMailBind", "accId" to accId, "token" to token, "code" to code)
    suspend fun accMailUnbind(accId: String, token: String, by: String, pwd: String, code: String) =
        call("accMailUnbind", "accId" to accId, "token" to token, "by" to by, "pwd" to pwd, "code" to code)
    suspend fun accPhoneStart(accId: String, token: String, by: String, pwd: String, code: String) =
        call("accPhoneStart", "accId" to accId, "token" to token, "by" to by, "pwd" to pwd, "code" to code)
    suspend fun accPhoneNew(accId: String, token: String, by: String, pwd: String, code: String) =
        call("accPhoneNew", "accId" to accId, "token" to token, "by" to by, "pwd" to pwd, "code" to code)
    suspend fun accPhoneSend(accId: String, token: String, ticket: String, phone: String) = call("accPhoneSend", "accId" to accId, "token" to token, "ticket" to ticket, "phone" to phone)
    suspend fun accPhoneCode(accId: String, token: String, ticket: String, phone: String) = call("accPhoneCode", "accId" to accId, "token" to token, "ticket" to ticket, "phone" to phone)
    suspend fun accPhoneDone(accId: String, token: String, ticket: String, phone: String, code: String) =
        call("accPhoneDone", "accId" to accId, "token" to token, "ticket" to ticket, "phone" to phone, "code" to code)
    suspend fun accDelete(accId: String, token: String, by: String, pwd: String, code: String) =
        call("accDelete", "accId" to accId, "token" to token, "by" to by, "pwd" to pwd, "code" to code)
    suspend fun devices(accId: String, token: String) = call("devices", "accId" to accId, "token" to token)
    suspend fun deviceKick(accId: String, token: String, dev: String) = call("deviceKick", "accId" to accId, "token" to token, "dev" to dev)
    suspend fun loginHistory(accId: String, token: String) = call("loginHistory", "accId" to accId, "token" to token)
    suspend fun msgList(accId: String, token: String) = call("msgList", "accId" to accId, "token" to token)
    /**
     * id defaults to an empty string, which is still sent as "id": "".
     */
    suspend fun msgRead(accId: String, token: String, id: String = "") = call("msgRead", "accId" to accId, "token" to token, "id" to id)

    // 文件
    suspend fun list(accId: String, token: String, path: String) = call("list", "accId" to accId, "token" to token, "path" to path)
    suspend fun dirList(accId: String, token: String, path: String) = call("dirList", "accId" to accId, "token" to token, "path" to path)
    suspend fun search(accId: String, token: String, q: String) = call("search", "accId" to accId, "token" to token, "q" to q)
    suspend fun recent(accId: String, token: String) = call("recent", "accId" to accId, "token" to token)
    suspend fun panInfo(accId: String, token: String) = call("panInfo", "accId" to accId, "token" to token)
    suspend fun mkdir(accId: String, token: String, path: String, name: String) = call("mkdir", "accId" to accId, "token" to token, "path" to path, "name" to name)
    suspend fun delete(accId: String, token: String, path: String, name: String, isDir: Boolean) =
        call("delete", "accId" to accId, "token" to token, "path" to path, "name" to name, "isDir" to isDir)
    suspend fun move(accId: String, token: String, path: String, name: String, isDir: Boolean, to: String) =
        call("move", "accId" to accId, "token" to token, "path" to path, "name" to name, "isDir" to isDir, "to" to to)
    suspend fun copy(accId: String, token: String, path: String, name: String, isDir: Boolean, to: String) =
        call("copy", "accId" to accId, "token" to token, "path" to path, "name" to name, "isDir" to isDir, "to" to to)
    suspend fun starList(accId: String, token: String) = call("starList", "accId" to accId, "token" to token)
    /**
     * add chooses between the two directions of the change; size is sent as a JSON number along
     * with the path and name.
     */
    suspend fun starSet(accId: String, token: String, add: Boolean, path: String, name: String, isDir: Boolean, size: Long) =
        call("starSet", "accId" to accId, "token" to token, "add" to add, "path" to path, "name" to name, "isDir" to isDir, "size" to size)
    suspend fun trashList(accId: String, token: String) = call("trashList", "accId" to accId, "token" to token)
    suspend fun trashRestore(accId: String, token: String, id: String) = call("trashRestore", "accId" to accId, "token" to token, "id" to id)
    /**
     * The only wrapper with a nullable argument; a null id goes out as JSON null through call.
     */
    suspend fun trashPurge(accId: String, token: String, id: String?) = call("trashPurge", "accId" to accId, "token" to token, "id" to id)
    suspend fun reportFile(accId: String, token: String, path: String, name: String, reason: String, desc: String, shareLink: String) =
        call("reportFile", "accId" to accId, "token" to token, "path" to path, "name" to name, "reason" to reason, "desc" to desc, "shareLink" to shareLink)

    // 上传、下载
    suspend fun requestUpload(accId: String, token: String, dir: String, name: String, size: Long) =
        call("requestUpload", "accId" to accId, "token" to token, "dir" to dir, "name" to name, "size" to size)
    suspend fun uploadScan(accId: String, token: String, dir: String, name: String) = call("uploadScan", "accId" to accId, "token" to token, "dir" to dir, "name" to name)
    suspend fun uploadInit(accId: String, token: String, dir: String, name: String, size: Long) =
        call("uploadInit", "accId" to accId, "token" to token, "dir" to dir, "name" to name, "size" to size)
    suspend fun uploadDone(accId: String, token: String, dir: String, name: String, uploadId: String): Boolean =
        call("uploadDone", "accId" to accId, "token" to token, "dir" to dir, "name" to name, "uploadId" to uploadId).optBoolean("ok")
    suspend fun uploadAbort(accId: String, token: String, dir: String, name: String, uploadId: String) =
        call("uploadAbort", "accId" to accId, "token" to token, "dir" to dir, "name" to name, "uploadId" to uploadId)
    /**
     * Works in three steps, in this order. requestUpload sends the name and byte count and yields
     * the putUrl, the bytes are PUT there, and then uploadScan is asked about the same dir and
     * name. uploadScan's answer is what this returns.
     */
    suspend fun uploadBytes(accId: String, token: String, path: String, name: String, bytes: ByteArray): JSONObject {
        // The size announced is bytes.size, matching exactly the body PUT next.
        val putUrl = requestUpload(accId, token, path, name, bytes.size.toLong()).optString("putUrl")
        val ok = withContext(Dispatchers.IO) { put(putUrl, bytes.toRequestBody("application/octet-stream".toMediaType())) }
        // A refused PUT ends here with code "put_failed", and uploadScan is not called. onBanned
        // is not involved, since this exception is raised locally.
        if (!ok) throw ApiException("put_failed", "上传被存储拒绝")
        return uploadScan(accId, token, path, name)
    }
    /**
     * file.length() is read once, before streaming. onProgress receives whole percents up to 100,
     * as computed in stream.
     */
    suspend fun putFile(putUrl: String, file: File, onProgress: (Int) -> Unit): Boolean = withContext(Dispatchers.IO) {
        put(putUrl, stream(file.length(), { file.inputStream() }, onProgress))
    }
    /**
     * size comes from the caller and caps how many bytes are read from the URI. The stream is
     * opened through the context's content resolver each time the body is written.
     */
    suspend fun putUri(c: Context?, putUrl: String, uri: Uri, size: Long, onProgress: (Int) -> Unit): Boolean = withContext(Dispatchers.IO) {
        put(putUrl, stream(size, { c!!.contentResolver.openInputStream(uri)!! }, onProgress))
    }
    /** PUTs length bytes of uri from start on; onBytes hears each chunk's byte count. */
    fun putUriPart(c: Context, url: String, uri: Uri, start: Long, length: Long, onBytes: (Long) -> Unit): Boolean {
        // Bytes already reported, so each callback passes only the increase. This function is not
        // suspend and blocks its thread for the whole PUT. Counts come from whole percents: for
        // length 1000, percents 32, 65 and 100 give onBytes(320), onBytes(330) and onBytes(350),
        // summing to 1000.
        var sent = 0L
        return put(url, stream(length, {
            // skip may skip fewer bytes than asked, so the loop repeats until the whole start
            // offset is consumed before streaming begins.
            c.contentResolver.openInputStream(uri)!!.also { var s = start; while (s > 0) s -= it.skip(s) }
        }) { pct -> val now = length * pct / 100; onBytes(now - sent); sent = now })
    }
    /**
     * Posts to the "downloadUrl" call and returns its whole answer rather than one field.
     */
    suspend fun downloadUrlObj(accId: String, token: String, dir: String, name: String) =
        call("downloadUrl", "accId" to accId, "token" to token, "dir" to dir, "name" to name)

    // 分享、直链
    suspend fun shareCreate(accId: String, token: String, path: String, name: String, isDir: Boolean, days: Int, pwd: String, limit: Int) =
        call("shareCreate", "accId" to accId, "token" to token, "path" to path, "name" to name, "isDir" to isDir, "days" to days, "pwd" to pwd, "limit" to limit)
    suspend fun shareList(accId: String, token: String) = call("shareList", "accId" to accId, "token" to token)
    suspend fun shareDel(accId: String, token: String, code: String) = call("shareDel", "accId" to accId, "token" to token, "code" to code)
    suspend fun save(accId: String, token: String, code: String, pwd: String, to: String) = call("save", "accId" to accId, "token" to token, "code" to code, "pwd" to pwd, "to" to to)
    suspend fun directList(accId: String, token: String) = call("directList", "accId" to accId, "token" to token)
    suspend fun directFiles(accId: String, token: String) = call("directFiles", "accId" to accId, "token" to token)
    suspend fun directCreate(accId: String, token: String, path: String, name: String, days: Int) =
        call("directCreate", "accId" to accId, "token" to token, "path" to path, "name" to name, "days" to days)
    suspend fun directDel(accId: String, token: String, code: String) = call("directDel", "accId" to accId, "token" to token, "code" to code)

    // 会员、订单、广告、配置
    suspend fun vipInfo(accId: String, token: String) = call("vipInfo", "accId" to accId, "token" to token)
    /**
     * amount and time are sent as the strings passed in, not as numbers; useBalance goes as a
     * boolean.
     */
    suspend fun orderNew(accId: String, token: String, pack: String, amount: String, note: String, time: String, by: String, useBalance: Boolean) =
        call("orderNew", "accId" to accId, "token" to token, "pack" to pack, "amount" to amount, "note" to note, "time" to time, "by" to by, "useBalance" to useBalance)
    suspend fun balanceNew(accId: String, token: String, amount: String, note: String, time: String, by: String) =
        call("balanceNew", "accId" to accId, "token" to token, "amount" to amount, "note" to note, "time" to time, "by" to by)
    suspend fun orderMine(accId: String, token: String) = call("orderMine", "accId" to accId, "token" to token)
    suspend fun adList(accId: String, token: String) = call("adList", "accId" to accId, "token" to token)
    suspend fun welfareList(accId: String, token: String) = call("welfareList", "accId" to accId, "token" to token)
    suspend fun donateList(accId: String, token: String) = call("donateList", "accId" to accId, "token" to token)
    /**
     * Sends an empty JSON object. IntegrityGuard.checkRemote reads the "signatures" array from
     * this answer.
     */
    suspend fun appConfig() = call("appConfig")
    suspend fun crash(accId: String, ver: String, model: String, android: String, text: String): Boolean =
        call("crash", "accId" to accId, "ver" to ver, "model" to model, "android" to android, "text" to text).optBoolean("ok")
}
