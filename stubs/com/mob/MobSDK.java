package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (not on Maven Central): keeps the context and the user's answer to the
 * privacy policy, which ShareSDK's real counterpart needs before it shares.
 */
public final class MobSDK {
    private static Context context;
    private static boolean policyGranted;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }
}
