package com.torrino.dubbing.sdk.util;

import m3.i_2;

/**
 * Stateless factory; the shared INSTANCE is enough, and each invoke() builds a new AuthUtil.
 */
final class AuthUtil$Companion$mInstance$2 extends i_2 implements l3.a_2 {
    public static final AuthUtil$Companion$mInstance$2 INSTANCE = new AuthUtil$Companion$mInstance$2();

    public AuthUtil$Companion$mInstance$2() {
        super(0);
    }

    @Override
    public final AuthUtil invoke() {
        return new AuthUtil(null);
    }
}
