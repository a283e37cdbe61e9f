/*
 * Holds the name string of the app's JPush message permission.
 */
package com.velmevik.meiye;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.velmevik.meiye.permission.JPUSH_MESSAGE";
    }
}
