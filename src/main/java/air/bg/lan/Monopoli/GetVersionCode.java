/*
 * Prints a fixed version string to standard output when run.
 */
package air.bg.lan.Monopoli;

public class GetVersionCode {
    public static void main(String[] args) {
        System.out.println("2.8.3");
    }
}
