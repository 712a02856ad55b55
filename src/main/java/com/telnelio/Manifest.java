/*
 * Holds the permission name for C2D_MESSAGE as a compile-time constant.
 */
package com.telnelio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telnelio.permission.C2D_MESSAGE";
    }
}
