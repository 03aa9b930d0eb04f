// Stand-in for okhttp internals (bundled library).
package okhttp3.internal.http2;

public class Http2Stream {}
