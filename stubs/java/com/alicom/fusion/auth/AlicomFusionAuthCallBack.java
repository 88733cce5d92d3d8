/* Stand-in for the carrier one-tap sign-in SDK: the callback the app hands to it. */
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;

public interface AlicomFusionAuthCallBack {
    AlicomFusionAuthToken onSDKTokenUpdate();
    void onSDKTokenAuthSuccess();
    void onSDKTokenAuthFailure(AlicomFusionAuthToken token, AlicomFusionEvent event);
    void onVerifySuccess(String verifyToken, String template, AlicomFusionEvent event);
    void onHalfWayVerifySuccess(String businessId, String token, AlicomFusionEvent event, HalfWayVerifyResult result);
    void onVerifyFailed(AlicomFusionEvent event, String verifyToken);
    void onTemplateFinish(AlicomFusionEvent event);
    String onGetPhoneNumberForVerification(String node, AlicomFusionEvent event);
    void onVerifyInterrupt(AlicomFusionEvent event);
    void onAuthEvent(AlicomFusionEvent event);
}
