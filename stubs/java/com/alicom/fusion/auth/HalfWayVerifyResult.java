/* Stand-in for the carrier one-tap sign-in SDK: a part-way verification result. */
package com.alicom.fusion.auth;

public class HalfWayVerifyResult {}
