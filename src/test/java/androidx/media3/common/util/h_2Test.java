/*
 * Checks that h_2 delivers a result for request code 7, which the registry maps to key "scan".
 * When a callback waits under that key, the result goes to the callback exactly once. When no
 * callback waits, the result is stored in registry.f and the pending entry in registry.g is
 * removed.
 */
package androidx.media3.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class h_2Test {
    @Test
    public void resultReachesTheWaitingCallbackOnce() {
        e.j registry = new e.j();
        registry.a.put(7, "scan");
        registry.d.add("scan");
        List<Object> results = new ArrayList<>();
        g.e_2 entry = new g.e_2();
        entry.a = results::add;
        registry.e.put("scan", entry);
        h.a_2 result = new h.a_2();
        result.a = "done";
        h_2 task = new h_2(registry, 7, result, 1);

        task.run();
        // A second run must not deliver again; the one-element list shows that the repeat run adds
        // nothing.
        task.run();

        assertEquals(List.of("done"), results);
    }

    @Test
    public void resultWithoutCallbackIsKept() {
        e.j registry = new e.j();
        registry.a.put(7, "scan");
        registry.g.putString("scan", "pending");
        h.a_2 result = new h.a_2();
        result.a = "done";

        new h_2(registry, 7, result, 1).run();

        assertEquals("done", registry.f.get("scan"));
        assertFalse(registry.g.containsKey("scan"));
    }
}
