/*
 * Stand-in for the carrier one-tap sign-in SDK, a sign-in service that is not rebuilt here. A
 * token the app passes in counts as authenticated; opening a scene then reports that this
 * device's number can't be had and ends the scene, so the app falls back to its SMS sign-in.
 */
package com.alicom.fusion.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public class AlicomFusionBusiness {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AlicomFusionAuthCallBack callBack;
    private AlicomFusionAuthToken token;

    public static void useSDKSupplyUMSDK(boolean use, String channel) {}

    public void initWithToken(Context context, String schemeCode, AlicomFusionAuthToken token) {
        this.token = token;
    }

    public void setAlicomFusionAuthCallBack(AlicomFusionAuthCallBack callBack) {
        this.callBack = callBack;
        main.post(() -> {
            if (this.callBack == null) return;
            if (token != null && token.getAuthToken() != null && !token.getAuthToken().isEmpty()) this.callBack.onSDKTokenAuthSuccess();
            else this.callBack.onSDKTokenAuthFailure(token, new AlicomFusionEvent("600001", "没有鉴权凭据"));
        });
    }

    public void startSceneWithTemplateId(Context context, String templateId) {
        main.post(() -> {
            AlicomFusionAuthCallBack cb = callBack;
            if (cb == null) return;
            AlicomFusionEvent event = new AlicomFusionEvent("600000", "本机号码一键登录不可用");
            cb.onVerifyFailed(event, null);
            cb.onTemplateFinish(event);
        });
    }

    public void stopSceneWithTemplateId(String templateId) {}

    public void destory() {
        callBack = null;
    }
}
