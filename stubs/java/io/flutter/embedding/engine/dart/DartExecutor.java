// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCodec;
import io.flutter.plugin.common.StandardMethodCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's messenger. Messages are handed over in-process and synchronously, on the calling
 * thread, as bytes through the channels' codecs. There is no Dart VM: whoever plays the Dart side
 * (the start driver, the tests) uses setDartHandler and invokePlatformMethod, which real Flutter
 * does not have.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodCodec> methodCodecs = new HashMap<>();
    private DartHandler dartHandler;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /**
     * A message from the platform to Dart. With no Dart handler it is dropped and callback gets
     * null (a method call's caller sees notImplemented).
     */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback != null ? callback : ignored -> { };
        if (dartHandler == null) {
            reply.reply(null);
            return;
        }
        MethodCodec codec = methodCodecs.get(channel);
        if (codec == null) {
            dartHandler.onBasicMessage(channel, message, reply);
            return;
        }
        dartHandler.onPlatformMessage(channel, codec.decodeMethodCall(message), MethodChannel.replyTo(codec, reply));
    }

    /** Registers the platform's handler for messages from Dart on channel; null removes it. */
    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** Stand-in only: MethodChannel names the channels that carry method calls, and their codec. */
    public void setMethodCodec(String channel, MethodCodec codec) {
        methodCodecs.put(channel, codec);
    }

    /** Dart side (not in real Flutter): receives every message the platform sends to Dart. */
    public void setDartHandler(DartHandler handler) {
        this.dartHandler = handler;
    }

    /**
     * Dart side (not in real Flutter): as if Dart called invokeMethod on channel. The call is
     * encoded with the channel's codec (StandardMethodCodec by default) and handed to the platform
     * handler; its reply is decoded into result. No handler, or an empty reply: notImplemented.
     */
    public void invokePlatformMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        MethodCodec codec = methodCodecs.getOrDefault(channel, StandardMethodCodec.INSTANCE);
        handler.onMessage(codec.encodeMethodCall(new MethodCall(method, arguments)), MethodChannel.answerTo(codec, result));
    }

    /** The Dart side of every channel (not in real Flutter). */
    public interface DartHandler {
        /** A platform invokeMethod, decoded; reply answers it (success, error or notImplemented). */
        void onPlatformMessage(String channel, MethodCall call, MethodChannel.Result reply);

        /** A platform message that is not a method call (BasicMessageChannel.send); by default answered null. */
        default void onBasicMessage(String channel, ByteBuffer message, BinaryReply reply) {
            reply.reply(null);
        }
    }
}
