// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package g;

/** A registered result callback. */
public class e_2 {
    public Callback a;

    public interface Callback {
        void a(Object result);
    }
}
