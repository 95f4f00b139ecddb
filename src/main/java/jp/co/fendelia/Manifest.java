/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package jp.co.fendelia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.fendelia.permission.C2D_MESSAGE";
    }
}
