/*
 * Packages a key, an AuthUtil, a Handler and a callback for deferred execution, with taskId
 * recording which constructor built it. The (String, AuthUtil, ...) form sets 0 and runs
 * AuthUtil.runAuthTask0, while the (AuthUtil, String, ...) form sets 1 and runs runAuthTask1.
 */
package com.torrino.dubbing.sdk.util;

import android.os.Handler;

public final class AuthTask implements Runnable {
    public final AuthCallback callback;

    public final AuthUtil authUtil;

    public final Handler handler;

    public final String key;

    public final int taskId;

    public AuthTask(String key, AuthUtil authUtil, Handler handler, AuthCallback callback) {
        taskId = 0;
        this.key = key;
        this.authUtil = authUtil;
        this.handler = handler;
        this.callback = callback;
    }

    /**
     * This constructor differs from the other only in the order of its first two parameters, so
     * swapping them at a call site changes which routine runs.
     */
    public AuthTask(AuthUtil authUtil, String key, Handler handler, AuthCallback callback) {
        taskId = 1;
        this.authUtil = authUtil;
        this.key = key;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                AuthUtil.runAuthTask0(authUtil, key, handler, callback);
                return;
            default:
                AuthUtil.runAuthTask1(authUtil, key, handler, callback);
        }
    }
}
