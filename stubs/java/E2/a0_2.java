// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package E2;

import io.flutter.plugin.common.StandardMessageCodec;

/** The plugin's message codec. */
public class a0_2 extends StandardMessageCodec {
    public static final a0_2 a = new a0_2();
}
