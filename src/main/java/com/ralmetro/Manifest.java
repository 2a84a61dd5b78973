/*
 * Holds the name of one custom app permission.
 */
package com.ralmetro;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.ralmetro.permission.MAPS_RECEIVE";
    }
}
