/*
 * Holds one permission-name string constant, reachable as Manifest.permission.JPUSH_MESSAGE.
 */
package com.tordarex.muyi;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.tordarex.cqlm.permission.JPUSH_MESSAGE";
    }
}
