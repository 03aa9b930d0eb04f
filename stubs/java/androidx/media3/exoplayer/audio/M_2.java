// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package androidx.media3.exoplayer.audio;

/** An audio event. */
public class M_2 {}
