package com.weldania.fi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.weldania.fi.permission.MAPS_RECEIVE";
    }
}
