// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package dev.fluttercommunity.plus.connectivity;

import java.util.List;

public class ConnectivityBroadcastReceiver {
    public static void b(ConnectivityBroadcastReceiver receiver, List connectivity) {}
}
