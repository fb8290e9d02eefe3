/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package net.talveren.unitywebview;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.bririnix.sephi.permission.C2D_MESSAGE";
    }
}
