// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer;

import androidx.media3.common.util.i_2;

import b0.O_2;

import java.util.ArrayList;
import java.util.List;

/** The player. */
public class I_2 {
    public int E;
    public int F;
    public boolean G;
    public g0_2 a0;
    public int b0_3;
    public long c0;
    public final List<H_2> p = new ArrayList<>();
    public final O_2 o = new O_2();
    public h0.c_2 r;
    public Events m;

    /** Takes playbackInfo as the current playback info. */
    public void N(g0_2 playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityStartPositionUs, int oldMediaItemIndex,
            boolean repeatCurrentMediaItem) {
        this.a0 = playbackInfo;
    }

    public interface Events {
        void e(int eventFlag, i_2 event);
    }
}
