package com.garrotec.admin.kuibu;

/**
 * Containts declarations of global application identifiers
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garrotec.admin.kuibu.permission.JPUSH_MESSAGE";
    }
}
