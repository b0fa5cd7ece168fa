package com.dallelor.janoslib.system;

/**
 * An application's identity. Its subclass fills these fields in a static block.
 */
public class AssemblyBase {
    public static String NAME;
    public static String VERSION;
    public static String BUILD_TIME;
    public static ReleaseInfo[] RELEASE_NOTES;
}
