// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package h0;

/** An event time. */
public class a_2 {}
