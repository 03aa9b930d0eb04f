// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package e;

/** The activity's result registry. */
public class j extends g.h_2 {}
