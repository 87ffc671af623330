/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package ru.telnemex.followers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.telnemex.followers.permission.C2D_MESSAGE";
    }
}
