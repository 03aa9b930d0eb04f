// Stand-in for a bundled Flutter plugin's internals under their shortened names.
package W2;

public class k_2 {}
