// Stand-in for okhttp internals (bundled library).
package okhttp3.internal.http2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/**
 * Each of these static helpers ignores its arguments and returns Unit.INSTANCE, so no connection,
 * stream, header or settings work happens here.
 */
public class Http2Connection {
    public static Unit a(Http2Connection connection, int streamId, List requestHeaders) {
        return Unit.INSTANCE;
    }

    public static class ReaderRunnable {
        public static Unit e(Http2Connection connection, Http2Stream stream) {
            return Unit.INSTANCE;
        }

        public static Unit c(Http2Connection connection, Ref.ObjectRef settings) {
            return Unit.INSTANCE;
        }
    }
}
