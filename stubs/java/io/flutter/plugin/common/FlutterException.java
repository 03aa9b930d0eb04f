// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.plugin.common;

/** An error envelope, as thrown by MethodCodec.decodeEnvelope. */
public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
