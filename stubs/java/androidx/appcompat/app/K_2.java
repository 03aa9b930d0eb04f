// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package androidx.appcompat.app;

public interface K_2 {
    void a();
}
