/* Stand-in for the carrier one-tap sign-in SDK: the auth token the app passes in. */
package com.alicom.fusion.auth.token;

public class AlicomFusionAuthToken {
    private String authToken;

    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
}
