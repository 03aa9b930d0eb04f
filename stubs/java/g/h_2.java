// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package g;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An activity result registry. */
public class h_2 {
    /** Request code to key. */
    public final Map<Integer, String> a = new HashMap<>();
    /** Keys launched and waiting for their result. */
    public final List<String> d = new ArrayList<>();
    /** Key to its callback. */
    public final Map<String, e_2> e = new HashMap<>();
    /** Results kept for keys with no callback yet. */
    public final Map<String, Object> f = new HashMap<>();
    /** Result intents kept for keys with no callback yet. */
    public final Bundle g = new Bundle();

    /**
     * Hands data to the callback waiting on requestCode's key, or keeps it in g; false when
     * requestCode is not registered.
     */
    public final boolean a(int requestCode, int resultCode, Intent data) {
        String key = a.get(requestCode);
        if (key == null) {
            return false;
        }
        e_2 entry = e.get(key);
        if (entry != null && entry.a != null && d.remove(key)) {
            entry.a.a(data);
        } else {
            f.remove(key);
            g.putParcelable(key, data);
        }
        return true;
    }
}
