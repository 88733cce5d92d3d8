/*
 * Runs a one-tap phone login: it fetches an auth token from PanApi, initializes
 * AlicomFusionBusiness with it, and opens the login template scene once the SDK reports that the
 * token passed auth. The verify token from the SDK callbacks is exchanged through
 * PanApi.fusionLogin for an account id, a session token and a phone number, which PanSession
 * saves. Each step reports its state through onTip. Paths that cannot continue fall back to
 * onNeedSms or to LoginActivity screens. start must run before any callback can fire, and stop
 * tears down the SDK instance at the start of every attempt, on success, and on some failures.
 */
package com.zalnetor.pan.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.alicom.fusion.auth.AlicomFusionAuthCallBack
import com.alicom.fusion.auth.AlicomFusionBusiness
import com.alicom.fusion.auth.HalfWayVerifyResult
import com.alicom.fusion.auth.error.AlicomFusionEvent
import com.alicom.fusion.auth.token.AlicomFusionAuthToken
import com.zalnetor.pan.data.PanApi
import com.zalnetor.pan.data.PanSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 阿里云融合认证一键登录。取 authToken → startSceneWithTemplateId 拉起登录页 →
 * 回调拿到凭据走 fusionLogin。各分支都会通过 onTip 给出提示。
 */
class FusionLogin(
    private val activity: ComponentActivity,
    private val onTip: (String) -> Unit,   // 显示一条状态(回调每条都走它)
    private val onNeedSms: () -> Unit      // 需要改用验证码登录时调用
) {

    /**
     * SDK instance for the current attempt; it is null after stop and stays null if initialization
     * throws.
     */
    var business: AlicomFusionBusiness? = null
        private set
    private var gotEvent = false
    /**
     * Guards startScene so that repeated auth-success callbacks open the scene at most once per
     * start call.
     */
    private var sceneStarted = false
    /**
     * Token fetched in start; the same value is handed back whenever the SDK asks for a token
     * update.
     */
    private var token = ""

    private val callback = object : AlicomFusionAuthCallBack {
        private fun mark() { gotEvent = true }
        override fun onSDKTokenUpdate(): AlicomFusionAuthToken =
            AlicomFusionAuthToken().apply { authToken = token }
        override fun onSDKTokenAuthSuccess() {
            mark()
            onTip("鉴权成功，正在打开登录页")
            // Posting to the decor view runs startScene on the main thread after this callback has
            // returned.
            activity.window.decorView.post { startScene() }
        }
        override fun onSDKTokenAuthFailure(authToken: AlicomFusionAuthToken?, event: AlicomFusionEvent?) {
            mark()
            onTip("鉴权被拒：${event?.errorCode ?: ""} ${event?.errorMsg ?: ""}")
        }
        override fun onVerifySuccess(verifyToken: String?, template: String?, event: AlicomFusionEvent?) {
            mark()
            onTip("认证通过，正在换手机号")
            if (!verifyToken.isNullOrEmpty()) finishLogin(verifyToken)
            else onTip("认证通过但没拿到凭据，请用验证码登录")
        }
        override fun onHalfWayVerifySuccess(businessId: String?, t: String?, event: AlicomFusionEvent?, result: HalfWayVerifyResult?) {
            // A half-way success finishes login the same way as a full verify, but it is silently
            // ignored when no token arrives.
            if (!t.isNullOrEmpty()) finishLogin(t)
        }
        override fun onVerifyFailed(event: AlicomFusionEvent?, verifyToken: String?) {
            mark()
            onTip("认证失败：${event?.errorCode ?: ""} ${event?.errorMsg ?: ""}，可改用其他手机号登录")
        }
        override fun onTemplateFinish(event: AlicomFusionEvent?) {
            mark()
            onTip("登录页结束：${event?.errorCode ?: ""} ${event?.errorMsg ?: ""}")
            // The scene is torn down before control switches to the SMS login.
            stop(); onNeedSms()
        }
        // An empty string means no phone number is supplied from this side.
        override fun onGetPhoneNumberForVerification(node: String?, event: AlicomFusionEvent?): String = ""
        override fun onVerifyInterrupt(event: AlicomFusionEvent?) { mark(); onTip("认证中断了，请用手机号验证码登录") }
        override fun onAuthEvent(event: AlicomFusionEvent?) { onTip("认证事件：${event?.errorCode ?: ""}") }
    }

    private fun startScene() {
        if (sceneStarted) return
        try {
            business?.startSceneWithTemplateId(activity, TEMPLATE_ID)
            // The flag is set only when the open call did not throw, so a failed open can be
            // retried by a later auth-success callback.
            sceneStarted = true
            onTip("登录页已打开，勾选同意后点登录")
        } catch (t: Throwable) {
            onTip("登录页打不开：${t.message ?: t.javaClass.simpleName}")
        }
    }

    /** 起一键登录。拿不到 token 直接切验证码。 */
    fun start() {
        // Any previous instance and its flags are cleared so that each tap starts from scratch.
        stop()
        sceneStarted = false
        gotEvent = false
        activity.lifecycleScope.launch {
            onTip("正在准备一键登录")
            // A failed token fetch ends the attempt before the SDK is touched; return@launch
            // leaves the coroutine.
            val t = try { PanApi.fusionToken() } catch (e: Exception) { if (e is CancellationException) throw e
                onTip("取鉴权失败：${e.message ?: "网络不通"}。请用下面手机号验证码登录")
                onNeedSms(); return@launch
            }
            token = t
            try {
                // 设备标识交给 UMSDK 提供
                AlicomFusionBusiness.useSDKSupplyUMSDK(true, "ymeng")
                business = AlicomFusionBusiness().apply {
                    initWithToken(activity.applicationContext, SCHEME_CODE, AlicomFusionAuthToken().apply { authToken = token })
                    setAlicomFusionAuthCallBack(callback)
                }
                // 15 秒后登录页还没打开,提示重试或改用验证码
                activity.window.decorView.postDelayed({
                    if (!sceneStarted) onTip("等了很久都没收到鉴权回调。再点一次一键登录重试，或者直接用下面的验证码登录。")
                }, 15_000)
            } catch (t: Throwable) {
                onTip("SDK 初始化失败：${t.message ?: t.javaClass.simpleName}")
                onNeedSms()
            }
        }
    }

    fun stop() {
        // Teardown errors are swallowed so that business is always reset to null.
        try { business?.stopSceneWithTemplateId(TEMPLATE_ID); business?.destory() } catch (_: Throwable) {}
        business = null
    }

    private fun finishLogin(verifyToken: String) {
        activity.lifecycleScope.launch {
            onTip("正在登录")
            try {
                val o: JSONObject = PanApi.fusionLogin(verifyToken, PanSession.deviceId(activity))
                // optString yields an empty string for a missing key, so a reply without accId or
                // token fails the check below.
                val accId = o.optString("accId"); val tk = o.optString("token"); val ph = o.optString("phone")
                if (accId.isNotEmpty() && tk.isNotEmpty()) {
                    PanSession.save(activity, accId, tk, ph)
                    onTip("登录成功"); stop(); (activity as? LoginActivity)?.goMain()
                } else onTip("登录没成功，请用手机号验证码登录")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val ae = e as? PanApi.ApiException
                // For example, code "verify_failed" gives the unverified-number tip, any other
                // ApiException shows its userMessage, and a non-API exception (ae is null) gives the
                // network hint.
                val m = if (ae?.code == "verify_failed") "本机号码没验证过，请用手机号验证码登录" else (ae?.userMessage ?: "登录失败，检查网络")
                when {
                    // need_verify and the two ban codes stop the SDK and hand the exception to
                    // LoginActivity instead of showing a tip.
                    ae?.code == "need_verify" -> { stop(); (activity as? LoginActivity)?.showLoginVerify(ae) }
                    ae?.code == "banned_perm" || ae?.code == "banned_temp" -> { stop(); (activity as? LoginActivity)?.showBanned(ae.userMessage) }
                    else -> onTip(m)
                }
            }
        }
    }

    companion object {
        private const val SCHEME_CODE = "YOUR_SCHEME_CODE"
        private const val TEMPLATE_ID = "100001"
    }
}
