// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package O2;

import java.util.Map;

public interface d_2 {
    void e(Map map);
}
