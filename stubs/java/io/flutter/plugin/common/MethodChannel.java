// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.plugin.common;

import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

/** A named channel of method calls between the platform and Dart, encoded by a MethodCodec. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public MethodChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        if (messenger instanceof DartExecutor) {
            // Stand-in only: tells the Dart side that this channel carries method calls.
            ((DartExecutor) messenger).setMethodCodec(name, codec);
        }
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls method on the Dart side; callback gets its reply, or notImplemented when there is none. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(
                name,
                codec.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : answerTo(codec, callback));
    }

    /** A BinaryReply that decodes an answer with codec for callback; an empty one is notImplemented. */
    public static BinaryMessenger.BinaryReply answerTo(MethodCodec codec, Result callback) {
        return reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            try {
                callback.success(codec.decodeEnvelope(reply));
            } catch (FlutterException e) {
                callback.error(e.code, e.getMessage(), e.details);
            }
        };
    }

    /** A Result that encodes its answer with codec into reply; notImplemented is an empty reply. */
    public static Result replyTo(MethodCodec codec, BinaryMessenger.BinaryReply reply) {
        return new Result() {
            @Override
            public void success(Object result) {
                reply.reply(codec.encodeSuccessEnvelope(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
                reply.reply(null);
            }
        };
    }

    /** Hands calls from Dart to handler; a RuntimeException it throws is replied as an error "error". */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, replyTo(codec, reply));
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
