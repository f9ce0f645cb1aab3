package com.dradero.builders;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom C2D_MESSAGE permission string declared for this application id.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.dradero.builders.permission.C2D_MESSAGE";
    }
}
