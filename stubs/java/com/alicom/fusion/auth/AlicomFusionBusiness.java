/*
 * Stand-in for the carrier one-tap sign-in SDK, a sign-in service that is not rebuilt here. It
 * takes the token and callback, and on opening a scene reports that no carrier number can be had,
 * so the app falls back to its SMS sign-in.
 */
package com.alicom.fusion.auth;

import android.content.Context;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public class AlicomFusionBusiness {
    private AlicomFusionAuthCallBack callBack;

    public static void useSDKSupplyUMSDK(boolean use, String channel) {}

    public void initWithToken(Context context, String schemeCode, AlicomFusionAuthToken token) {}

    public void setAlicomFusionAuthCallBack(AlicomFusionAuthCallBack callBack) {
        this.callBack = callBack;
    }

    public void startSceneWithTemplateId(Context context, String templateId) {
        if (callBack != null) {
            callBack.onVerifyFailed(new AlicomFusionEvent("600000", "本机号码一键登录不可用"), null);
        }
    }

    public void stopSceneWithTemplateId(String templateId) {}

    public void destory() {
        callBack = null;
    }
}
