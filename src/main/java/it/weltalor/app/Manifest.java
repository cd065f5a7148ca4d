package it.weltalor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, prefixed with the app package it.weltalor.app.
         */
        public static final String C2D_MESSAGE="it.weltalor.app.permission.C2D_MESSAGE";
    }
}
