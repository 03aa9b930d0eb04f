package com.torrino.dubbing.sdk.util;

import kotlin.jvm.internal.Lambda;

/**
 * Stateless factory; the shared INSTANCE is enough, and each invoke() builds a new AuthUtil.
 */
final class AuthUtil$Companion$mInstance$2 extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final AuthUtil$Companion$mInstance$2 INSTANCE = new AuthUtil$Companion$mInstance$2();

    public AuthUtil$Companion$mInstance$2() {
        super(0);
    }

    @Override
    public final AuthUtil invoke() {
        return new AuthUtil(null);
    }
}
