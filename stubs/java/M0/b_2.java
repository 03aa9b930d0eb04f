// Stand-in for media3/ExoPlayer internals under their shortened names (bundled library).
package M0;

public class b_2 {}
