// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package io.flutter.plugins.webviewflutter;

public class JavaScriptChannel {
    public static void a(JavaScriptChannel channel, String message) {}
}
