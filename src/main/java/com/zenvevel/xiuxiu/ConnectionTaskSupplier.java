package com.zenvevel.xiuxiu;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

/**
 * The caller supplies the type. Type 0 expects a VoiceChannelPlugin owner and a Result. Type 1
 * expects an Http2Connection and an Http2Stream, and any other type an Http2Connection and a Ref.ObjectRef.
 * A mismatched pair fails with ClassCastException in invoke.
 */
public final class ConnectionTaskSupplier implements kotlin.jvm.functions.Function0 {
    public final Object owner;
    public final Object argument;
    public final int type;

    public ConnectionTaskSupplier(int type, Object owner, Object argument) {
        this.type = type;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return VoiceChannelPlugin.cleanupRecordingSegments((VoiceChannelPlugin) owner, (MethodChannel.Result) argument);
            case 1:
                return Http2Connection.ReaderRunnable.e((Http2Connection) owner, (Http2Stream) argument);
            default:
                return Http2Connection.ReaderRunnable.c((Http2Connection) owner, (Ref.ObjectRef) argument);
        }
    }
}
