/*
 * Exposes one permission name, C2D_MESSAGE, as a string constant.
 */
package com.telnelio.pearson;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telnelio.pearson_demo.permission.C2D_MESSAGE";
    }
}
