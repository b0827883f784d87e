/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a constant.
 */
package com.belvavik.application;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.belvavik.application.permission.JPUSH_MESSAGE";
    }
}
