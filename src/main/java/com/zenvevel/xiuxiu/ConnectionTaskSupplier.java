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
    public final Object Object_owner;
    public final Object Object_argument;
    public final int Object_type;

    public ConnectionTaskSupplier(int type, Object owner, Object argument) {
        this.Object_type = type;
        Object_owner = owner;
        Object_argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.Object_type) {
            case 0:
                return VoiceChannelPlugin.cleanupRecordingSegments((VoiceChannelPlugin) Object_owner, (MethodChannel.Result) Object_argument);
            case 1:
                Http2Stream stream = (Http2Stream) this.Object_argument;
                return Http2Connection.ReaderRunnable.e((Http2Connection) Object_owner, stream);
            default:
                Ref.ObjectRef argument = (Ref.ObjectRef) Object_argument;
                return Http2Connection.ReaderRunnable.c((Http2Connection) Object_owner, argument);
        }
    }
}
