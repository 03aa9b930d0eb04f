// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package e;

import java.util.ArrayList;
import java.util.List;

/** A component activity. */
public class k_2 {
    private final Lifecycle lifecycle = new Lifecycle();

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public static class Lifecycle {
        public final List<I.l_2> observers = new ArrayList<>();

        /** Adds observer. */
        public void a(I.l_2 observer) {
            observers.add(observer);
        }
    }
}
