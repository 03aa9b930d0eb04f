// Stand-in for androidx activity/fragment/appcompat internals under their shortened names (bundled library).
package h;

/** A result known without launching anything. */
public class a_2 {
    public Object a;
}
