// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package e;

/** A back-press callback. */
public class t_2 {}
