/*
 * Holds permission name strings as constants in a nested permission class, so code can refer to
 * them by name.
 */
package com.meldelix.livepoker;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.meldelix.MeldelixPoker.permission.C2D_MESSAGE";

        public static final java.lang.String RECEIVE_ADM_MESSAGE = "com.meldelix.livepoker.permission.RECEIVE_ADM_MESSAGE";
    }
}
