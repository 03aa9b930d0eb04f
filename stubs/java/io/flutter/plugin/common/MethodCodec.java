// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Encodes method calls and their result envelopes; decodeEnvelope throws FlutterException for an error. */
public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    Object decodeEnvelope(ByteBuffer envelope);
}
