/*
 * Holds the app's custom C2D_MESSAGE permission name as one string constant.
 */
package ir.lormevel.kasiralebtela;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ir.lormevel.kasiralebtela.permission.C2D_MESSAGE";
    }
}
