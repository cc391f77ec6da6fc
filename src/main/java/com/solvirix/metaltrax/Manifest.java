/*
 * Holds this app's own permission name strings as constants, read as Manifest.permission.NAME;
 * same-package code writes android.Manifest in full for platform permissions.
 */
package com.solvirix.metaltrax;

public final class Manifest {
    public static final class permission {

        public static final String MAPS_RECEIVE =
                "com.solvirix.metaltrax.permission.MAPS_RECEIVE";
        /**
         * Permission to receive remote push notifications
         */
        public static final String C2D_MESSAGE =
                "com.solvirix.metaltrax.permission.C2D_MESSAGE";

    }
}
