// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package k1;

import java.io.Serializable;

public class a_2 {
    public Target b;

    public interface Target {
        void h(int index, Serializable value);
    }
}
