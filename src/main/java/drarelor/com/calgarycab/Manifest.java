/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package drarelor.com.calgarycab;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="drarelor.com.calgarycab.permission.C2D_MESSAGE";
    }
}
