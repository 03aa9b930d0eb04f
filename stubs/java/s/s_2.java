// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package s;

import android.os.Bundle;

/** A custom-tabs callback. */
public interface s_2 {
    void onGreatestScrollPercentageIncreased(int scrollPercentage, Bundle extras);
}
