/*
 * Zero-argument Kotlin function whose shared INSTANCE builds a new AuthUtil, passing null, each
 * time invoke is called.
 */
package com.torrino.dubbing.sdk.util;

import kotlin.jvm.internal.Lambda;

final class AuthUtilFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final AuthUtilFactory INSTANCE = new AuthUtilFactory();

    public AuthUtilFactory() {
        super(0);
    }

    @Override
    public final AuthUtil invoke() {
        return new AuthUtil(null);
    }
}
