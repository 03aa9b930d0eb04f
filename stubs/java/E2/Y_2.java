// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package E2;

import io.flutter.plugin.common.BasicMessageChannel;

/** Reply handler number b for the callback a; the reply is dropped. */
public class Y_2 implements BasicMessageChannel.Reply<Object> {
    public final a_2 a;
    public final int b;

    public Y_2(a_2 a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void reply(Object reply) {}
}
