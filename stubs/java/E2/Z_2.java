// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package E2;

import io.flutter.plugin.common.BinaryMessenger;

public class Z_2 {
    public BinaryMessenger a;
}
