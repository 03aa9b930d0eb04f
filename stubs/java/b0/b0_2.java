// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package b0;

/** A video size. */
public class b0_2 {}
