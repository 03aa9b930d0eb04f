// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package androidx.fragment.app;

/** A fragment activity. */
public class G_2 extends e.k_2 {}
