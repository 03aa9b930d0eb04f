// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package E2;

public class c_2 {
    public Z_2 a;
}
